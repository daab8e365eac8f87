// Stand-in for the app's outside servers: the file host (GET /files/NAME, for ApkDownloader and UpdateManager) and
// the image host (POST /img/upload with the JPEG as body answers {"url":...}; GET of that URL, with or without the
// thumbnail suffixes !200, !min, !hd, gives the image back).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileHost {
	private final Main server;
	private final File folder;
	private final Map<String, byte[]> stored = new ConcurrentHashMap<>();
	/** The version name of the app's newest build, served as /files/aoaoUpdateRelease.apk; the login answers it. */
	public volatile String versionName;

	FileHost(Main server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	/** Serves data at url(name); it takes the place of a file of that name in the folder given at start. */
	public void put(String name, byte[] data) {
		stored.put("/files/" + name, data);
	}

	public String url(String name) {
		return server.address() + "/files/" + name;
	}

	void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/img/upload") && exchange.getRequestMethod().equals("POST")) {
			path = "/img/" + server.backend.newId() + ".jpg";
			stored.put(path, exchange.getRequestBody().readAllBytes());
			String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
			Main.send(exchange, 200, new JSONObject().put("url", url).toString());
			return;
		}
		if (path.startsWith("/img/")) {
			path = path.replaceFirst("!(200|min|hd)$", "");
		}
		byte[] data = stored.get(path);
		if (data == null && folder != null && path.startsWith("/files/")) {
			File file = new File(folder, path.substring("/files/".length()));
			data = file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
		}
		if (data == null) {
			Main.send(exchange, 404, "no such file: " + path);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", path.startsWith("/img/") ? "image/jpeg" : "application/octet-stream");
		Main.send(exchange, 200, data);
	}
}
