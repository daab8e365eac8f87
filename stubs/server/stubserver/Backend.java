// Stand-in for the app's outside servers: the app backend's transport behind DreamApi (POST /sys/p1?pid=CODE,
// POST /ds/, POST /sys/s1?bid=CODE) with the registry of procedures and datasets and the data they keep in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {
	/** A procedure or dataset: params by name without the "@"; the answer's rows, or null for an empty answer. */
	public interface Handler {
		JSONArray call(Map<String, String> params) throws Exception;
	}

	private final Map<String, Handler> procedures = new ConcurrentHashMap<>();
	private final Map<String, Handler> datasets = new ConcurrentHashMap<>();

	// the data the procedures keep, records by id; their fields are the procedures' own
	public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> friends = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> cards = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> likes = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> matches = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> tasks = new ConcurrentHashMap<>();
	public final Map<String, JSONObject> scores = new ConcurrentHashMap<>();
	public final Map<String, String> blocks = new ConcurrentHashMap<>();
	private long lastId;

	/** Answers POST /sys/p1?pid=code, body {"params":{"@k":"v",...}}, with the rows as a JSON array. */
	public void procedure(String code, Handler handler) {
		procedures.put(code, handler);
	}

	/** Answers POST /ds/, body code&@k=v&..., with {"<the whole body>": rows}. */
	public void dataset(String code, Handler handler) {
		datasets.put(code, handler);
	}

	/** A new id, unique in this server: "1", "2"... */
	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		String code = query == null ? "" : query.substring(query.indexOf('=') + 1);
		String body = Main.bodyText(exchange);
		Map<String, String> params = new HashMap<>();
		if (path.equals("/sys/s1")) {
			blocks.put(code, body);
			Main.send(exchange, 200, new JSONObject().put("bid", code).toString());
			return;
		}
		Handler handler;
		if (path.equals("/ds/")) {
			String[] parts = body.split("&");
			code = parts[0];
			for (int i = 1; i < parts.length; i++) {
				int equals = parts[i].indexOf('=');
				params.put(parts[i].substring(0, equals).replaceFirst("^@", ""), parts[i].substring(equals + 1));
			}
			handler = datasets.get(code);
		} else {
			JSONObject given = new JSONObject(body.isEmpty() ? "{}" : body).optJSONObject("params");
			if (given != null) {
				for (Iterator<String> keys = given.keys(); keys.hasNext(); ) {
					String key = keys.next();
					params.put(key.replaceFirst("^@", ""), given.getString(key));
				}
			}
			handler = path.equals("/sys/p1") ? procedures.get(code) : null;
		}
		if (handler == null) {
			Main.send(exchange, 404, "no such procedure or dataset: " + code);
			return;
		}
		JSONArray rows = handler.call(params);
		if (path.equals("/ds/")) {
			Main.send(exchange, 200, new JSONObject().put(body, rows == null ? new JSONArray() : rows).toString());
		} else {
			Main.send(exchange, 200, rows == null ? "" : rows.toString());
		}
	}
}
