// Stand-in for the app's outside servers: the OSS-like object store behind com.pellaro.utils.UtilsCloud, path style
// {endPoint}/{bucket}/{objectKey} with endPoint = http://HOST:PORT/oss. Requests need an "Authorization: OSS ..." header
// (the signature is not checked). PUT stores, POST ?append&position=N appends, HEAD describes, GET reads.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStore {
	record StoredObject(byte[] data, String type, long modified) {
	}

	private final Map<String, StoredObject> objects = new ConcurrentHashMap<>();

	/** The bytes of bucket/objectKey, or null. */
	public byte[] get(String bucket, String objectKey) {
		StoredObject object = objects.get(bucket + "/" + objectKey);
		return object == null ? null : object.data();
	}

	synchronized void handle(HttpExchange exchange) throws Exception {
		String key = exchange.getRequestURI().getPath().substring("/oss/".length());
		String query = exchange.getRequestURI().getQuery();
		String method = exchange.getRequestMethod();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		Headers headers = exchange.getResponseHeaders();
		if (authorization == null || !authorization.startsWith("OSS ")) {
			// Errors here and below come back as a bare plain-text code, unlike OSS, which answers
			// with an XML error document holding the code and message.
			Main.send(exchange, 403, "AccessDenied");
			return;
		}
		StoredObject object = objects.get(key);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "application/octet-stream" : type;
		if (method.equals("PUT")) {
			object = new StoredObject(body, type, System.currentTimeMillis());
		} else if (method.equals("POST") && query != null && query.matches("append&position=\\d+")) {
			long position = Long.parseLong(query.substring(query.indexOf('=') + 1));
			byte[] data = object == null ? new byte[0] : object.data();
			if (position != data.length) {
				headers.set("x-oss-next-append-position", String.valueOf(data.length));
				Main.send(exchange, 409, "PositionNotEqualToLength");
				return;
			}
			byte[] joined = Arrays.copyOf(data, data.length + body.length);
			System.arraycopy(body, 0, joined, data.length, body.length);
			object = new StoredObject(joined, object == null ? type : object.type(), System.currentTimeMillis());
		} else if (!method.equals("GET") && !method.equals("HEAD")) {
			Main.send(exchange, 405, "MethodNotAllowed");
			return;
		} else if (object == null) {
			Main.send(exchange, 404, "NoSuchKey");
			return;
		}
		objects.put(key, object);
		String etag = String.format("\"%032X\"", new BigInteger(1, MessageDigest.getInstance("MD5").digest(object.data())));
		headers.set("ETag", etag);
		headers.set("x-oss-next-append-position", String.valueOf(object.data().length));
		if (method.equals("PUT") || method.equals("POST")) {
			Main.send(exchange, 200, new byte[0]);
			return;
		}
		headers.set("Content-Type", object.type());
		headers.set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(object.modified()).atZone(ZoneOffset.UTC)));
		if (method.equals("HEAD")) {
			headers.set("Content-Length", String.valueOf(object.data().length));
		}
		Main.send(exchange, 200, object.data());
	}
}
