// Stand-in for the navigation app (a host program), driven by tests: serves one HUD client at a time on 127.0.0.1:BNRemoteVistor.PORT and sends it JSON event lines.
package stubs;

import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NaviApp {
	private final ServerSocket mServer = new ServerSocket();
	private Socket mClient;
	private Writer mOut;

	private NaviApp() throws IOException {
	}

	public static NaviApp start() throws IOException {
		NaviApp app = new NaviApp();
		app.mServer.setReuseAddress(true);
		app.mServer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), BNRemoteVistor.PORT));
		Thread thread = new Thread(app::serve, "NaviApp");
		thread.setDaemon(true);
		thread.start();
		return app;
	}

	private void serve() {
		while (!mServer.isClosed()) {
			try (Socket socket = mServer.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String hello = in.readLine();
				if (hello == null || !hello.startsWith("hello ")) {
					continue;
				}
				synchronized (this) {
					mClient = socket;
					mOut = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
					notifyAll();
				}
				while (in.readLine() != null) {
				}
			} catch (IOException e) {
			} finally {
				synchronized (this) {
					mClient = null;
					mOut = null;
				}
			}
		}
	}

	public synchronized boolean awaitClient(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (mClient == null) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	public synchronized void send(String jsonLine) {
		if (mOut == null) {
			throw new IllegalStateException("no HUD client connected");
		}
		try {
			mOut.write(jsonLine + "\n");
			mOut.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void maneuver(String name, int distance, String nextRoad) {
		sendEvent("type", "maneuver", "name", name, "distance", distance, "nextRoad", nextRoad);
	}

	public void remain(int distance, int time) {
		sendEvent("type", "remain", "distance", distance, "time", time);
	}

	public void assistant(int type, int distance, int limitedSpeed) {
		sendEvent("type", "assistant", "assistantType", type, "distance", distance, "limitedSpeed", limitedSpeed);
	}

	public void naviEnd() {
		sendEvent("type", "naviEnd");
	}

	public void close() {
		try {
			mServer.close();
		} catch (IOException e) {
		}
		Socket client;
		synchronized (this) {
			client = mClient;
		}
		if (client != null) {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private void sendEvent(Object... keyValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				json.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		send(json.toString());
	}
}
