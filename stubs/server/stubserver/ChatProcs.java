// Stand-in for the app's backend: the chat side. The helper "guideaoao", a friend of every newly registered user,
// answers SJSYSHELPER through the relay with the dialog asked for (the dialogs with keywords go to the app in the
// login answer as autoReplyKeys); "hxaoao" sends system notices. Couple tasks (SJYRQLTASKREAD, SJYRQLFINISH) run on
// the match records that newMatch makes (backend.matches, by matchId: {"matchId","userA","userB","matchTime" (millis),
// "taskIds" "1,2,...","currentTaskId" ("" when all are done),"userWaiting" (the userId who finished the current task
// first, or "0"),"lockFlag" ("Y" until the app says the couple has chatted enough)}) with the task catalogue
// (backend.tasks, by taskId: {"taskId","step","taskType","taskName","taskText","choice1".."choice4"}). The relay mutes
// a sender who floods one user and tells that user with the CMD message msg_disable_as_too_much.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatProcs {
	public static final String HELPER = "guideaoao";
	public static final String NOTICE = "hxaoao";
	/** The helper's dialogs: number, the keywords that ask for it (none: asked for by number), its answer. */
	public static final String[][] DIALOGS = {
			{ "1001", "", "你好，我是恋爱君小助手，有什么问题都可以问我哦~" },
			{ "1002", "", "点首页的“一日情侣”，翻翻别人的卡片，喜欢就点爱心吧！" },
			{ "N", "", "小助手记下了，会尽快回复你~" },
			{ "2001", "一日情侣,卡片,匹配", "互相喜欢的两个人会成为24小时的一日情侣，一起完成情侣任务，解锁对方的资料。" },
			{ "2002", "任务,解锁", "情侣任务共五个阶段，两人都完成一个任务，再聊几句就会开启下一个任务。" },
			{ "2003", "删除,骚扰", "点聊天页上对方的头像，在资料页就可以删除好友。" } };
	/** The couple tasks, one a step: id, step, type, name, text, choices. */
	static final String[][] TASKS = {
			{ "1", "1", "CHOICE", "默契考验", "周末你更想", "看电影", "去爬山", "宅在家" },
			{ "2", "2", "PICTURE", "回忆", "从相册里选一张你最喜欢的照片发给TA" },
			{ "3", "3", "VOICE", "声音", "用语音对TA说一句晚安" },
			{ "4", "4", "IMAGE", "此刻", "拍一张你此刻看到的风景发给TA" },
			{ "5", "5", "CHOICE", "约定", "如果见面，你想", "一起吃饭", "一起散步" } };
	/** A sender's FLOOD_COUNT-th message to one user within FLOOD_MILLIS is refused and mutes it for FLOOD_MILLIS. */
	static final int FLOOD_COUNT = 8;
	static final long FLOOD_MILLIS = 10000;

	private final Main server;
	private final Map<String, Deque<Long>> sent = new ConcurrentHashMap<>();
	private final Map<String, Long> mutedUntil = new ConcurrentHashMap<>();

	private ChatProcs(Main server) {
		this.server = server;
	}

	public static void register(Main server) {
		try {
			data(server);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.relay.sendCheck = new ChatProcs(server)::refuse;
		server.backend.procedure("SJSYSHELPER", params -> askHelper(server, params));
		server.backend.procedure("SJYRQLTASKREAD", params -> taskRead(server, params));
		server.backend.procedure("SJYRQLFINISH", params -> taskFinish(server, params));
	}

	/** The task catalogue, the helper (a user without a phone) and the chat accounts of the helper and the notices. */
	private static void data(Main server) throws Exception {
		for (String[] task : TASKS) {
			JSONObject record = new JSONObject().put("taskId", task[0]).put("step", Integer.parseInt(task[1]))
					.put("taskType", task[2]).put("taskName", task[3]).put("taskText", task[4]);
			for (int i = 5; i < task.length; i++) {
				record.put("choice" + (i - 4), task[i]);
			}
			server.backend.tasks.put(task[0], record);
		}
		server.backend.users.put(HELPER, new JSONObject().put("userId", HELPER).put("huanXinId", HELPER).put("userName", "恋爱君小助手"));
		server.relay.register(HELPER, UUID.randomUUID().toString());
		server.relay.register(NOTICE, UUID.randomUUID().toString());
	}

	/** A newly registered user gets the helper as a friend and a welcome notice. */
	public static void welcome(Main server, JSONObject user) throws Exception {
		UserProcs.addFriend(server, user.getString("userId"), HELPER, "1");
		notice(server, user.getString("huanXinId"), "欢迎来到恋爱君！小助手已经是你的好友，有问题就问它吧");
	}

	/** A system notice (a text from hxaoao) to the user with this chat id. */
	public static void notice(Main server, String huanXinId, String text) throws Exception {
		server.relay.queueText(NOTICE, huanXinId, text);
	}

	/** The keywords of the helper's dialogs, {"dialog number": "keyword,keyword"}, for the login answer. */
	public static JSONObject autoReplyKeys() throws Exception {
		JSONObject keys = new JSONObject();
		for (String[] dialog : DIALOGS) {
			if (!dialog[1].isEmpty()) {
				keys.put(dialog[0], dialog[1]);
			}
		}
		return keys;
	}

	/** Starts the couple tasks of a new one-day couple: all the catalogue's tasks in step order, the first one open. */
	public static JSONObject newMatch(Main server, String matchId, String userA, String userB) throws Exception {
		StringBuilder taskIds = new StringBuilder();
		for (String[] task : TASKS) {
			taskIds.append(taskIds.length() == 0 ? "" : ",").append(task[0]);
		}
		JSONObject match = new JSONObject().put("matchId", matchId).put("userA", userA).put("userB", userB)
				.put("matchTime", server.stamp()).put("taskIds", taskIds.toString()).put("currentTaskId", TASKS[0][0])
				.put("userWaiting", "0").put("lockFlag", "N");
		server.backend.matches.put(matchId, match);
		return match;
	}

	/** myHxId, dialogNum (text, what the user wrote, is not needed): the helper answers with that dialog, else with N. */
	static JSONArray askHelper(Main server, Map<String, String> params) throws Exception {
		String[] answer = DIALOGS[2];
		for (String[] dialog : DIALOGS) {
			if (dialog[0].equals(params.get("dialogNum"))) {
				answer = dialog;
			}
		}
		server.relay.queueText(HELPER, params.get("myHxId"), answer[2]);
		return new JSONArray().put(new JSONObject().put("result", "Y"));
	}

	/** matchId, lockFlag ("N": the couple has chatted enough, the task opens): the current task, or nothing when all are done. */
	static JSONArray taskRead(Main server, Map<String, String> params) throws Exception {
		JSONObject match = server.backend.matches.get(String.valueOf(params.get("matchId")));
		if (match == null) {
			return null;
		}
		synchronized (match) {
			if (match.getString("currentTaskId").isEmpty()) {
				return null;
			}
			if ("N".equals(params.get("lockFlag"))) {
				match.put("lockFlag", "N");
			}
			JSONObject task = server.backend.tasks.get(match.getString("currentTaskId"));
			JSONObject row = new JSONObject().put("currentTaskId", task.getString("taskId"))
					.put("currentTaskStep", task.getInt("step")).put("taskIds", match.getString("taskIds"))
					.put("userWaiting", match.getString("userWaiting")).put("lockFlag", match.getString("lockFlag"))
					.put("matchTime", String.valueOf(match.get("matchTime")));
			for (String field : Arrays.asList("taskType", "taskName", "taskText", "choice1", "choice2", "choice3", "choice4")) {
				row.put(field, task.opt(field));
			}
			return new JSONArray().put(row);
		}
	}

	/** myId, matchId: my part of the current task is done; when the other's is too, the next task comes, locked. */
	static JSONArray taskFinish(Main server, Map<String, String> params) throws Exception {
		JSONObject match = server.backend.matches.get(String.valueOf(params.get("matchId")));
		String myId = params.get("myId");
		if (match == null || !Arrays.asList(match.getString("userA"), match.getString("userB")).contains(myId)) {
			return new JSONArray().put(new JSONObject().put("result", "N").put("msg", "没有这对情侣"));
		}
		synchronized (match) {
			String waiting = match.getString("userWaiting");
			if ("0".equals(waiting)) {
				match.put("userWaiting", myId);
			} else if (!waiting.equals(myId) && !match.getString("currentTaskId").isEmpty()) {
				List<String> taskIds = Arrays.asList(match.getString("taskIds").split(","));
				int next = taskIds.indexOf(match.getString("currentTaskId")) + 1;
				match.put("currentTaskId", next < taskIds.size() ? taskIds.get(next) : "").put("userWaiting", "0")
						.put("lockFlag", "Y");
			}
		}
		return new JSONArray().put(new JSONObject().put("result", "Y"));
	}

	/** The relay's check of a text, image or voice message: a refusal while the sender is muted or floods to. */
	private String refuse(String from, String to, JSONObject msg) throws Exception {
		if (!Arrays.asList("TXT", "IMAGE", "VOICE").contains(msg.optString("type"))) {
			return null;
		}
		long now = System.currentTimeMillis();
		if (mutedUntil.getOrDefault(from, 0L) > now) {
			return "消息太多，已被禁言10秒钟";
		}
		Deque<Long> times = sent.computeIfAbsent(from + ">" + to, pair -> new ArrayDeque<>());
		synchronized (times) {
			while (!times.isEmpty() && times.peekFirst() <= now - FLOOD_MILLIS) {
				times.removeFirst();
			}
			times.addLast(now);
			if (times.size() < FLOOD_COUNT) {
				return null;
			}
			times.clear();
		}
		mutedUntil.put(from, now + FLOOD_MILLIS);
		String name = from;
		for (JSONObject user : server.backend.users.values()) {
			if (from.equals(user.optString("huanXinId"))) {
				name = user.optString("userName");
			}
		}
		server.relay.queueCmd(NOTICE, to, "msg_disable_as_too_much", new JSONObject().put("fromUser", name));
		return "消息太多，已被禁言10秒钟";
	}
}
