/*
 * A client that sends and receives one JSON object per line over a TCP socket. request queues each
 * message on one sender thread; that thread opens the socket on first use, writes the line and
 * schedules a 15 s timeout check. A daemon reader thread parses each incoming line and posts
 * pushes, replies, errors and disconnects to the current handler. Replies are matched to requests
 * only by count, so a request's timeout fires if fewer replies than its number have arrived by
 * then.
 */
package com.sellalia.common.protocol;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.LoginRequest;
import com.sellalia.common.bean.NoticeResponse;
import com.sellalia.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 到行情或交易服务器的连接，每条消息一行JSON。应答以Message交给最后设置的handler：
 * 100 成功（arg1为功能号：0握手，1登录，29重要通告，obj为NoticeResponse），102 服务器返回的错误信息，
 * -100 连接失败的原因，timeoutWhat 应答超时，以及服务器推送的消息号（204/205 帐号在其他地方登录）。
 * 地址为"主机:端口"，多个以逗号分隔依次尝试；spUtils中settingKey保存的地址优先。
 */
public class QlNet {
	public static final int FUNC_HANDSHAKE = 0;
	public static final int FUNC_LOGIN = 1;
	public static final int FUNC_NOTICE = 29;
	public static final String TIMEOUT_TEXT = "接收委托服务器应答数据超时";
	private static final int TIMEOUT_MS = 15000;
	private static final String TAG = QlNet.class.getSimpleName();

	private final String settingKey;
	private final String addresses;
	private final int timeoutWhat;
	private final Gson gson = new Gson();
	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	/**
	 * sent numbers the requests that have been written. answered counts replies, and is raised
	 * further by timeouts and disconnects; any request whose number is at or below it counts as
	 * settled.
	 */
	private final AtomicInteger sent = new AtomicInteger();
	private final AtomicInteger answered = new AtomicInteger();
	private volatile Handler handler;
	private volatile Socket socket;
	/**
	 * Only used on the sender thread, inside open and write, so it needs no locking.
	 */
	private PrintWriter writer;

	public QlNet(String settingKey, String addresses, int timeoutWhat) {
		this.settingKey = settingKey;
		this.addresses = addresses;
		this.timeoutWhat = timeoutWhat;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isConnected() {
		Socket s = socket;
		return s != null && s.isConnected() && !s.isClosed();
	}

	/** 建立连接后握手，握手应答为 100/0 */
	public void connect() {
		JsonObject request = new JsonObject();
		request.addProperty("fn", FUNC_HANDSHAKE);
		request(request);
	}

	public void disconnect() {
		Socket s = socket;
		// Clearing socket before closing means the reader thread, once its read ends, sees a
		// different socket and posts no disconnect message.
		socket = null;
		// Settles every request sent so far, so their pending timeout tasks post nothing.
		answered.set(sent.get());
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				LogUtils.error(TAG, e.toString());
			}
		}
	}

	public void handshake(String version) {
		JsonObject request = new JsonObject();
		request.addProperty("fn", FUNC_HANDSHAKE);
		request.addProperty("version", version);
		request(request);
	}

	public void sendLogin(LoginRequest loginRequest) {
		JsonObject request = new JsonObject();
		request.addProperty("fn", FUNC_LOGIN);
		request.add("login", gson.toJsonTree(loginRequest));
		request(request);
	}

	/** 发送一个请求，未连接时先连接 */
	public void request(final JsonObject request) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the single sender thread, so connecting and writing happen one request
				// at a time, in the order they were submitted. If open fails, this request is
				// dropped after the -100 message.
				if (isConnected() || open()) {
					write(request);
				}
			}
		});
	}

	private void write(JsonObject request) {
		// Numbers the request before writing it. E.g. with sent at 4 this request is 5, and its
		// timer posts a timeout only if answered is still below 5 after 15 s.
		final int number = sent.incrementAndGet();
		writer.println(request.toString());
		timer.schedule(new Runnable() {
			@Override
			public void run() {
				if (answered.get() < number) {
					answered.set(number);
					post(timeoutWhat, 0, TIMEOUT_TEXT);
				}
			}
		}, TIMEOUT_MS, TimeUnit.MILLISECONDS);
	}

	private boolean open() {
		String saved = QlMobileApp.getInstance().spUtils.getString(settingKey);
		String list = TextUtils.isEmpty(saved) ? addresses : saved;
		// Tries each comma-separated host:port in order and stops at the first that connects
		// within 15 s. An entry with no port or a bad number throws a RuntimeException, which is
		// logged and skipped like a refused connection.
		for (String address : list.split(",")) {
			String[] hostPort = address.trim().split(":");
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), TIMEOUT_MS);
				writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
				// Set before the reader starts, so the reader's socket == s check refers to this
				// connection.
				socket = s;
				startReader(s);
				return true;
			} catch (IOException | RuntimeException e) {
				LogUtils.error(TAG, "connect " + address + ": " + e);
			}
		}
		post(-100, 0, "连接服务器失败:" + list);
		return false;
	}

	private void startReader(final Socket s) throws IOException {
		final BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						receive(JsonParser.parseString(line).getAsJsonObject());
					}
				} catch (IOException e) {
					LogUtils.info(TAG, e.toString());
				}
				// 主动断开（disconnect）时不报告
				if (socket == s) {
					socket = null;
					answered.set(sent.get());
					post(-100, 0, "与服务器的连接已断开");
				}
			}
		}, "QlNet-reader");
		thread.setDaemon(true);
		thread.start();
	}

	private void receive(JsonObject reply) {
		// Pushes arrive without a request, so they do not advance answered. Their push number is
		// used directly as the message's what.
		if (reply.has("push")) {
			post(reply.get("push").getAsInt(), 0, reply.has("text") ? reply.get("text").getAsString() : "");
			return;
		}
		// Every reply that is not a push counts as the answer to the oldest open request, whatever
		// its fn.
		answered.incrementAndGet();
		int function = reply.get("fn").getAsInt();
		if (reply.has("error")) {
			post(102, function, reply.get("error").getAsString());
		} else if (function == FUNC_NOTICE) {
			post(100, function, gson.fromJson(reply, NoticeResponse.class));
		} else {
			post(100, function, null);
		}
	}

	private void post(int what, int arg1, Object obj) {
		// Read once into a local, so a concurrent setHandler cannot swap it between the null check
		// and the send. With no handler set, the message is dropped.
		Handler h = handler;
		if (h != null) {
			h.obtainMessage(what, arg1, 0, obj).sendToTarget();
		}
	}
}
