/*
 * Stand-in for the quote server and the options ("qq") and stock ("gp") trading servers, which
 * cannot be had here. One line of JSON a message each way, on a loopback port:
 *   {"fn":0}                                   handshake            -> {"fn":0}
 *   {"fn":1,"login":{account,password,loginType}} login             -> {"fn":1} or {"fn":1,"error":..}
 *   {"fn":29,"codes":[..],"start":s,"count":n} important notices    -> {"fn":29,"count":k,"items":[..]}
 * Logins are checked against the accounts of its data file; a second login of one account pushes
 * {"push":204} (options, loginType 6) or {"push":205} (stocks) to the earlier connection.
 * Notices are those of the data file whose underlying is among the codes, from start, at most count.
 *
 * Run: java standin.StandInServer PORT [DATA_FILE]   (the data file defaults to standin-data.json beside this class)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	private final ServerSocket serverSocket;
	private final JsonObject data;
	/** account -> the connection logged in with it, per kind (204 options, 205 stocks) */
	private final Map<Integer, Map<String, Client>> sessions = new HashMap<Integer, Map<String, Client>>();
	private final Thread acceptor;

	public StandInServer(int port, JsonObject data) throws IOException {
		this.data = data;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		sessions.put(204, new HashMap<String, Client>());
		sessions.put(205, new HashMap<String, Client>());
		acceptor = new Thread(new Runnable() {
			@Override
			public void run() {
				accept();
			}
		}, "standin-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts on the port (0 for a free one) with the data file beside this class. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port, readData(StandInServer.class.getResourceAsStream("standin-data.json")));
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		if (args.length < 1) {
			System.err.println("usage: StandInServer PORT [DATA_FILE]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		StandInServer server = args.length > 1
				? new StandInServer(port, readData(new FileInputStream(args[1])))
				: start(port);
		System.out.println("stand-in server listening on " + server.getPort());
		server.acceptor.join();
	}

	static JsonObject readData(InputStream in) throws IOException {
		InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		try {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				final Client client = new Client(serverSocket.accept());
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						client.serve();
					}
				}, "standin-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	JsonObject answer(Client client, JsonObject request) {
		int function = request.get("fn").getAsInt();
		JsonObject reply = new JsonObject();
		reply.addProperty("fn", function);
		if (function == 0) {
			return reply;
		}
		if (function == 1) {
			String error = login(client, request.getAsJsonObject("login"));
			if (error != null) {
				reply.addProperty("error", error);
			}
			return reply;
		}
		if (function == 29) {
			List<JsonElement> found = new ArrayList<JsonElement>();
			JsonArray codes = request.getAsJsonArray("codes");
			for (JsonElement notice : data.getAsJsonArray("notices")) {
				if (codes.contains(notice.getAsJsonObject().get("underlying"))) {
					found.add(notice);
				}
			}
			int start = request.get("start").getAsInt();
			int end = Math.min(found.size(), start + request.get("count").getAsInt());
			JsonArray items = new JsonArray();
			for (int i = start; i < end; i++) {
				items.add(found.get(i));
			}
			reply.addProperty("count", items.size());
			reply.add("items", items);
			return reply;
		}
		reply.addProperty("error", "不支持的功能号:[" + function + "]");
		return reply;
	}

	/** Checks the account; on success the connection becomes its session. Returns the error text, or null. */
	private String login(Client client, JsonObject login) {
		String account = login.has("account") ? login.get("account").getAsString() : "";
		String password = login.has("password") ? login.get("password").getAsString() : "";
		for (JsonElement element : data.getAsJsonArray("accounts")) {
			JsonObject known = element.getAsJsonObject();
			if (!known.get("account").getAsString().equals(account)) {
				continue;
			}
			if (!known.get("password").getAsString().equals(password)) {
				return "登录失败:密码错误";
			}
			int push = login.get("loginType").getAsInt() == 6 ? 204 : 205;
			Client earlier;
			synchronized (sessions) {
				earlier = sessions.get(push).put(account, client);
			}
			if (earlier != null && earlier != client) {
				JsonObject message = new JsonObject();
				message.addProperty("push", push);
				message.addProperty("text", "帐号已在其他地方登录");
				earlier.send(message);
			}
			return null;
		}
		return "登录失败:账户不存在";
	}

	class Client {
		private final Socket socket;
		private final PrintWriter writer;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
		}

		synchronized void send(JsonObject message) {
			writer.println(message.toString());
		}

		void serve() {
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = reader.readLine()) != null) {
					send(answer(this, JsonParser.parseString(line).getAsJsonObject()));
				}
			} catch (IOException | RuntimeException e) {
				System.err.println("stand-in: " + e);
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					System.err.println("stand-in: " + e);
				}
			}
		}
	}
}
