// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// the HTTP server. It routes on the path only (every API host name reaches it), see api.md.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with -Djdk.net.hosts.file=stubs/hosts, from the project root (the seed is
 * stubs/server/data.txt, or -Dstubserver.data=FILE; -Dstubserver.log=true prints each request).
 * Handlers run one at a time (locked on the state). A path without a handler gets HTTP 404. Each answer
 * comes after LATENCY_MS, a network's round trip: the app's provider starts a fetch before it sets up the
 * cursor that the fetch's change notice must reach, which an answer over a real network never overtakes.
 * To add an endpoint: in a domain class (one file per domain, static void register(StubServer s, State st),
 * listed in start()) add s.route("feed/teamnews", r -> ...) that reads r.p(..)/r.id(..)/r.page(), checks
 * r.needUser() where a session is needed, computes from/changes the State and answers with r.xml(new Xml()...),
 * r.ok(), r.error(id, description) or r.png(bytes).
 */
public class StubServer {

	public interface Handler {
		void handle(Req r) throws Exception;
	}

	public static final String API_HOST = "api.albetia.eu";
	static final long LATENCY_MS = 50;

	public final State state;
	private final Map<String, Handler> routes = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	public StubServer(State state) {
		this.state = state;
	}

	/** Serves path (no leading '/') and the paths below it (their tail is Req.rest). */
	public void route(String path, Handler h) {
		if (routes.put(path, h) != null) {
			throw new IllegalStateException("route registered twice: " + path);
		}
	}

	public static StubServer start() {
		System.setProperty("java.awt.headless", "true");
		StubServer s = new StubServer(State.load());
		AuthApi.register(s, s.state);
		UserApi.register(s, s.state);
		ResultApi.register(s, s.state);
		MediaApi.register(s, s.state);
		FeedApi.register(s, s.state);
		NotificationApi.register(s, s.state);
		StatusApi.register(s, s.state);
		FriendApi.register(s, s.state);
		MessageApi.register(s, s.state);
		ProfileApi.register(s, s.state);
		try {
			s.listen(new InetSocketAddress(InetAddress.getByName(API_HOST), 80));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return s;
	}

	public void listen(InetSocketAddress address) throws IOException {
		http = HttpServer.create(address, 50);
		pool = Executors.newFixedThreadPool(8);
		http.setExecutor(pool);
		http.createContext("/", this::serve);
		http.start();
	}

	public InetSocketAddress address() {
		return http.getAddress();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start();
		System.out.println("stub server on " + s.address());
		Thread.currentThread().join();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""), route = path;
			Handler h = routes.get(route);
			while (h == null && route.lastIndexOf('/') > 0) {
				route = route.substring(0, route.lastIndexOf('/'));
				h = routes.get(route);
			}
			if (Boolean.getBoolean("stubserver.log")) {
				System.err.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI());
			}
			if (h == null) {
				send(ex, 404, "text/plain", ("no handler for " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req(ex, path, path.substring(route.length()).replaceAll("^/+", ""));
			try {
				Thread.sleep(LATENCY_MS);
				synchronized (state) {
					r.findSession(state);
					h.handle(r);
				}
				if (r.body == null) {
					throw new IllegalStateException("handler of " + route + " gave no answer");
				}
			} catch (Exception e) {
				e.printStackTrace();
				r.error("server.error", String.valueOf(e));
			}
			send(ex, 200, r.contentType, r.body);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
