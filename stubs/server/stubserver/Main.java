// Stand-in for the app's outside servers (its backend, the chat relay, the push heartbeat, the object store, the file
// and image hosts): one small program on the JDK's HTTP server, all data in memory. Not part of the app.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class Main {
	interface Route {
		void handle(HttpExchange exchange) throws Exception;
	}

	public final Backend backend = new Backend();
	public final Relay relay = new Relay(this);
	public final Heart heart = new Heart(this);
	public final FileHost files;
	public final ObjectStore objects = new ObjectStore();
	private final HttpServer http;
	private long lastStamp;

	private Main(int port, File folder) throws IOException {
		files = new FileHost(this, folder);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		route("/sys/", backend::handle);
		route("/ds/", backend::handle);
		route("/im/", relay::handle);
		route("/heart", heart::handle);
		route("/oss/", objects::handle);
		route("/files/", files::handle);
		route("/img/", files::handle);
	}

	/** args: [port, 0 = a free one] [folder whose files are served under /files/] [version name of its aoaoUpdateRelease.apk] */
	public static void main(String[] args) throws IOException {
		Main server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? new File(args[1]) : null);
		server.files.versionName = args.length > 2 ? args[2] : null;
		System.out.println("stand-in server at " + server.address());
	}

	public static Main start(int port) throws IOException {
		return start(port, null);
	}

	public static Main start(int port, File folder) throws IOException {
		Main server = new Main(port, folder);
		// each area of the app's backend registers its procedures and datasets here
		UserProcs.register(server);
		ChatProcs.register(server);
		ProfileProcs.register(server);
		YrqlProcs.register(server);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** e.g. http://127.0.0.1:8080, the value of the app's setting aoao.server */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** A time in milliseconds that grows with each call, so that cursors built from it never miss an event. */
	public synchronized long stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return lastStamp;
	}

	private void route(String path, Route route) {
		http.createContext(path, exchange -> {
			try {
				route.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
	}

	static String bodyText(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void send(HttpExchange exchange, int code, String text) throws IOException {
		send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
	}

	/** An empty body is sent as one of length 0 (Content-Length: 0). */
	static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		exchange.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
		if (!head && data.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		}
	}
}
