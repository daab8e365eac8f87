// Stand-in for the app's outside servers: the chat relay that the Easemob and mobileim stand-ins use in place of
// their clouds. JSON over HTTP: POST /im/register, /im/login, /im/send, /im/fetch; messages wait until fetched.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Relay {
	private final Main server;
	private final Map<String, String> passwords = new ConcurrentHashMap<>();
	private final Map<String, List<JSONObject>> waiting = new ConcurrentHashMap<>();
	private long lastId;
	/** Set by the backend: a refusal of a message about to be sent, or null to send it. */
	public SendCheck sendCheck;

	public interface SendCheck {
		String refuse(String from, String to, JSONObject msg) throws Exception;
	}

	Relay(Main server) {
		this.server = server;
	}

	/** Creates the account, or resets its password. */
	public void register(String user, String password) {
		passwords.put(user, password);
	}

	/** Queues msg for user to until fetched; stamps "id" (digits, if absent), "from" and "time" into it and returns it. */
	public JSONObject queue(String from, String to, JSONObject msg) throws Exception {
		synchronized (this) {
			if (!msg.has("id")) {
				msg.put("id", String.valueOf(++lastId));
			}
		}
		msg.put("from", from).put("time", server.stamp());
		List<JSONObject> msgs = waiting.computeIfAbsent(to, user -> new ArrayList<>());
		synchronized (msgs) {
			msgs.add(msg);
		}
		return msg;
	}

	/** Queues a text message {"type":"TXT","text":text,"attrs":{}}. */
	public JSONObject queueText(String from, String to, String text) throws Exception {
		return queue(from, to, new JSONObject().put("type", "TXT").put("text", text).put("attrs", new JSONObject()));
	}

	/** Queues a command message {"type":"CMD","action":action,"attrs":attrs}. */
	public JSONObject queueCmd(String from, String to, String action, JSONObject attrs) throws Exception {
		return queue(from, to, new JSONObject().put("type", "CMD").put("action", action)
				.put("attrs", attrs == null ? new JSONObject() : attrs));
	}

	/** The messages waiting for user, left in the queue. */
	public List<JSONObject> waiting(String user) {
		List<JSONObject> msgs = waiting.getOrDefault(user, new ArrayList<>());
		synchronized (msgs) {
			return new ArrayList<>(msgs);
		}
	}

	void handle(HttpExchange exchange) throws Exception {
		String op = exchange.getRequestURI().getPath().substring("/im/".length());
		JSONObject request = new JSONObject(Main.bodyText(exchange));
		String user = request.getString("user");
		String password = request.getString("password");
		JSONObject answer = new JSONObject().put("ok", true);
		if (op.equals("register")) {
			register(user, password);
		} else if (!passwords.containsKey(user)) {
			answer.put("ok", false).put("code", 1).put("msg", "用户不存在");
		} else if (!passwords.get(user).equals(password)) {
			answer.put("ok", false).put("code", 2).put("msg", "密码错误");
		} else if (op.equals("send")) {
			String refusal = sendCheck == null ? null : sendCheck.refuse(user, request.getString("to"), request.getJSONObject("msg"));
			if (refusal != null) {
				answer.put("ok", false).put("code", 3).put("msg", refusal);
			} else {
				JSONObject msg = queue(user, request.getString("to"), request.getJSONObject("msg"));
				answer.put("id", msg.get("id")).put("time", msg.get("time"));
			}
		} else if (op.equals("fetch")) {
			List<JSONObject> msgs = waiting.getOrDefault(user, new ArrayList<>());
			synchronized (msgs) {
				answer.put("msgs", new JSONArray(msgs));
				msgs.clear();
			}
		} else if (!op.equals("login")) {
			Main.send(exchange, 404, "no such call: " + op);
			return;
		}
		Main.send(exchange, 200, answer.toString());
	}
}
