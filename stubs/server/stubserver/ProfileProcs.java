// Stand-in for the app's backend: the evaluations of a profile behind UserApi.yrqlScoreTagsGet/Set. The evaluations a
// user got are the tags of the scores others gave them (backend.scores, kept by SJYRQLSCORE: {"from","to","score",
// "tags","action"}), counted "tagxN", most given first ("超好聊x3,温柔x1"): the user's yrqlTags, which the profile shows.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileProcs {
	public static void register(Main server) {
		server.backend.procedure("SJYRQLSCORETAGS", params -> scoreTags(server, params));
	}

	/**
	 * myId: {"tags": my evaluations}; with tags ("a,b", no counts) the others are deleted from the scores I got (their
	 * stars stay) and {"tags": what is left}.
	 */
	static JSONArray scoreTags(Main server, Map<String, String> params) throws Exception {
		String myId = params.get("myId");
		JSONObject user = server.backend.users.get(String.valueOf(myId));
		if (user == null) {
			return new JSONArray().put(new JSONObject().put("result", "N").put("msg", "用户不存在"));
		}
		List<String> kept = params.containsKey("tags") ? Arrays.asList(params.get("tags").split(",")) : null;
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JSONObject score : server.backend.scores.values()) {
			String tag = score.optString("tags");
			if (myId.equals(score.optString("to")) && !tag.isEmpty()) {
				if (kept != null && !kept.contains(tag)) {
					score.put("tags", "");
				} else {
					counts.merge(tag, 1, Integer::sum);
				}
			}
		}
		List<String> tags = new ArrayList<>(counts.keySet());
		tags.sort((a, b) -> counts.get(b) - counts.get(a));
		StringBuilder text = new StringBuilder();
		for (String tag : tags) {
			text.append(text.length() == 0 ? "" : ",").append(tag).append('x').append(counts.get(tag));
		}
		user.put("yrqlTags", text.toString());
		return new JSONArray().put(new JSONObject().put("result", "Y").put("tags", text.toString()));
	}
}
