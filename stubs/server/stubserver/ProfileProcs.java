// Stand-in for the app's backend: the evaluations of a profile behind UserApi.yrqlScoreTagsGet/Set. The evaluations a
// user got are the tags of the scores others gave them (backend.scores, kept by SJYRQLSCORE with its params: myId,
// tarId, score, tags, action; a REPORT is no evaluation), counted as "tagxN" ("超好聊x3,温柔x1"); the user's yrqlTags,
// which the profile shows, are those of them the user chose.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileProcs {
	public static void register(Main server) {
		server.backend.procedure("SJYRQLSCORETAGS", params -> scoreTags(server, params));
	}

	/** myId: {"tags": all my evaluations}; myId and tags ("a,b", no counts): my profile shows those, {"tags": them}. */
	static JSONArray scoreTags(Main server, Map<String, String> params) throws Exception {
		String myId = params.get("myId");
		JSONObject user = server.backend.users.get(myId);
		if (user == null) {
			return new JSONArray().put(new JSONObject().put("result", "N").put("msg", "用户不存在"));
		}
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject score : server.backend.scores.values()) {
			String tag = score.optString("tags");
			if (myId.equals(score.optString("tarId")) && !tag.isEmpty() && !"REPORT".equals(score.optString("action"))) {
				counts.merge(tag, 1, Integer::sum);
			}
		}
		List<String> chosen = params.containsKey("tags") ? Arrays.asList(params.get("tags").split(",")) : null;
		StringBuilder tags = new StringBuilder();
		for (Map.Entry<String, Integer> count : counts.entrySet()) {
			if (chosen == null || chosen.contains(count.getKey())) {
				tags.append(tags.length() == 0 ? "" : ",").append(count.getKey()).append('x').append(count.getValue());
			}
		}
		if (chosen != null) {
			user.put("yrqlTags", tags.toString());
		}
		return new JSONArray().put(new JSONObject().put("result", "Y").put("tags", tags.toString()));
	}
}
