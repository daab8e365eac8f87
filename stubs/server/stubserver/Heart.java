// Stand-in for the app's outside servers: the heartbeat that com.pellaro.push.BGHeartService polls. POST, form fields
// userId and last (the cursor it was given last time, "0" at first); plain-text answer has*last[*text].
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Heart {
	private final Main server;
	private final Map<String, Long> cardLikes = new ConcurrentHashMap<>();

	Heart(Main server) {
		this.server = server;
	}

	/** Someone liked user's card: the next heartbeat of user answers CARD_LIKE. */
	public void cardLike(String user) {
		cardLikes.put(user, server.stamp());
	}

	/** user is the id the app polls with; news are a card like and messages waiting for user in the relay. */
	void handle(HttpExchange exchange) throws Exception {
		Map<String, String> form = new HashMap<>();
		for (String pair : Main.bodyText(exchange).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		String user = form.getOrDefault("userId", "");
		long last = form.getOrDefault("last", "").matches("\\d+") ? Long.parseLong(form.get("last")) : 0;
		long like = cardLikes.getOrDefault(user, 0L);
		long msg = 0;
		for (JSONObject waiting : server.relay.waiting(user)) {
			msg = Math.max(msg, waiting.getLong("time"));
		}
		String answer;
		if (like > last) {
			answer = "1*" + Math.max(like, msg) + "*CARD_LIKE";
		} else if (msg > last) {
			answer = "1*" + msg;
		} else {
			answer = "0*" + last;
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		Main.send(exchange, 200, answer);
	}
}
