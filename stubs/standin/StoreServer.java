package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the pack store server: serves the protocol of NOTES section 6 on 127.0.0.1:80 from the
 * data files in stubs/store/ (packs.json, the pack list; questions/<table_name>.json, a pack's question
 * array; icons/<icon_uri>, the pack icons). The data directory is the system property store.dir, by
 * default stubs/store relative to the working directory (the project root).
 * Standalone: java -cp target/classes standin.StoreServer
 */
public class StoreServer {
	private static final String HOST = "http://quiz-store.example";
	private static final String INDEX_SCRIPT = "/scripts/download_index";
	private static final String PACK_SCRIPT = "/scripts/download_pack";
	private static final String ICONS = "/icons/";
	private static final Pattern TABLE_NAME = Pattern.compile("\"table_name\"\\s*:\\s*\"(\\w+)\"");

	private static StoreServer running;

	private final File dir;
	private volatile boolean failing;

	private StoreServer(File dir) {
		this.dir = dir;
	}

	/**
	 * Starts the server once per JVM and returns it. When port 80 is already taken (e.g. by a
	 * StoreServer started with main in another process) it serves nothing itself and returns without
	 * failing; setFailing then has no effect on the other process.
	 */
	public static synchronized StoreServer start() {
		if (running == null) {
			running = new StoreServer(new File(System.getProperty("store.dir", "stubs/store")));
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				http.createContext("/", running::handle);
				http.start();
				System.out.println("StoreServer: serving " + running.dir.getAbsolutePath() + " on 127.0.0.1:80");
			} catch (BindException e) {
				System.out.println("StoreServer: port 80 in use, leaving it to the server there");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	/**
	 * While failing, both scripts answer "err" (index.json and icons are still served).
	 */
	public void setFailing(boolean failing) {
		this.failing = failing;
	}

	public static void main(String[] args) {
		start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		String icon = path.startsWith(ICONS) ? path.substring(ICONS.length()) : "";
		if (method.equals("GET") && path.equals("/index.json")) {
			send(ex, 200, "text/plain", Base64.getEncoder().encode(indexJson().getBytes(StandardCharsets.US_ASCII)));
		} else if (method.equals("POST") && path.equals(INDEX_SCRIPT)) {
			send(ex, 200, "application/json", failing ? "err-failing".getBytes() : read("packs.json"));
		} else if (method.equals("POST") && path.equals(PACK_SCRIPT)) {
			send(ex, 200, "application/json", pack(form(ex).get("table")).getBytes(StandardCharsets.US_ASCII));
		} else if (method.equals("GET") && icon.matches("[\\w-]+\\.png") && new File(dir, "icons/" + icon).isFile()) {
			send(ex, 200, "image/png", read("icons/" + icon));
		} else {
			send(ex, 404, "text/plain", "not found".getBytes());
		}
	}

	private String indexJson() {
		return "{\"status\":0,\"purple-pulsar\":{\"scripts-v1\":{\"download-index-script\":\"" + HOST + INDEX_SCRIPT
				+ "\",\"download-pack-script\":\"" + HOST + PACK_SCRIPT + "\"},\"pack_icons-v1\":{\"icon_path\":\""
				+ HOST + ICONS + "\"}}}";
	}

	/**
	 * {"<table>":[questions]} for a table the pack list names and that has a question file, else "err...".
	 */
	private String pack(String table) throws IOException {
		if (failing) {
			return "err-failing";
		}
		if (table == null) {
			return "err-no table";
		}
		Set<String> listed = new HashSet<String>();
		Matcher m = TABLE_NAME.matcher(new String(read("packs.json"), StandardCharsets.US_ASCII));
		while (m.find()) {
			listed.add(m.group(1));
		}
		File questions = new File(dir, "questions/" + table + ".json");
		if (!listed.contains(table) || !questions.isFile()) {
			return "err-unknown table";
		}
		return "{\"" + table + "\":" + new String(Files.readAllBytes(questions.toPath()), StandardCharsets.US_ASCII).trim() + "}";
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.ISO_8859_1),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.ISO_8859_1));
			}
		}
		return fields;
	}

	private byte[] read(String name) throws IOException {
		return Files.readAllBytes(new File(dir, name).toPath());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
