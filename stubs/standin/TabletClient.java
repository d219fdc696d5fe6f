/*
 * A stand-in for the tablet/phone companion app (not in this repository). It speaks the socket
 * protocol of NOTES section 7 with GamePlay's server: one JSON object per line over TCP.
 * Run alone: java -cp target/classes standin.TabletClient name colour answers [host] [port]
 * (name "-": no reg-player, as in single player; answers "-": none sent by itself).
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TabletClient {
	/** GamePlay starts its clock at least 400 ms after display-answers and takes answers for 10 s. */
	static final long ANSWER_PAUSE = 1500;

	private final String device;
	private final String name;
	private final int colour;
	private final String answers;
	private final List<String> received = new ArrayList<>();
	private Socket socket;
	private PrintWriter out;
	private Thread reader;
	private boolean print;
	private int question;

	/**
	 * name null: no reg-player (single player with a tablet). answers: one letter per question,
	 * taken in turn and repeated from the start ("A" always answers A); null: none sent by itself.
	 */
	public TabletClient(String device, String name, int colour, String answers) {
		this.device = device;
		this.name = name;
		this.colour = colour;
		this.answers = answers;
	}

	public void connect() throws IOException {
		connect("127.0.0.1", 62918);
	}

	/** Opens the socket, starts the reader, sends start-session and (with a name) reg-player. */
	public void connect(String host, int port) throws IOException {
		socket = new Socket(host, port);
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		reader = new Thread(this::read, "TabletClient-" + device);
		reader.setDaemon(true);
		reader.start();
		send("start-session", ",\"CLV\":1");
		if (name != null) {
			send("reg-player", ",\"user_name\":" + quote(name) + ",\"user_color\":" + colour);
		}
	}

	public void ready() {
		send("client-ready", "");
	}

	public void answer(String letter) {
		send("answer-to-q", ",\"answer\":" + quote(letter));
	}

	/** Sends term-session, waits briefly for the server to close its end, then closes. */
	public void close() throws IOException, InterruptedException {
		send("term-session", "");
		socket.shutdownOutput();
		reader.join(2000);
		socket.close();
	}

	/** Every line received for this device or all_devices, as raw JSON, in order of arrival. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public int count(String header) {
		int n = 0;
		for (String line : received()) {
			if (header.equals(field(line, "header"))) {
				n++;
			}
		}
		return n;
	}

	private void read() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				String to = field(line, "device");
				if (!device.equals(to) && !"all_devices".equals(to)) {
					continue;
				}
				synchronized (received) {
					received.add(line);
				}
				if (print) {
					System.out.println(line);
				}
				String header = field(line, "header");
				if ("game-ready".equals(header)) {
					ready();
				} else if ("display-answers".equals(header) && answers != null && !answers.isEmpty()) {
					Thread.sleep(ANSWER_PAUSE);
					answer(String.valueOf(answers.charAt(question++ % answers.length())));
				} else if ("term-session".equals(header)) {
					break;
				}
			}
		} catch (IOException | InterruptedException e) {
			// socket closed
		}
	}

	private void send(String header, String extra) {
		out.println("{\"header\":" + quote(header) + ",\"device\":" + quote(device) + extra + "}");
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The string value of a top-level key, or null. */
	static String field(String json, String key) {
		String k = "\"" + key + "\":\"";
		int i = json.indexOf(k);
		if (i < 0) {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (i += k.length(); i < json.length() && json.charAt(i) != '"'; i++) {
			if (json.charAt(i) == '\\') {
				i++;
			}
			b.append(json.charAt(i));
		}
		return b.toString();
	}

	public static void main(String[] args) throws Exception {
		TabletClient c = new TabletClient("tablet-" + ProcessHandle.current().pid(),
			args[0].equals("-") ? null : args[0], Integer.parseInt(args[1]), args[2].equals("-") ? null : args[2]);
		c.print = true;
		c.connect(args.length > 3 ? args[3] : "127.0.0.1", args.length > 4 ? Integer.parseInt(args[4]) : 62918);
		c.reader.join();
		c.close();
	}
}
