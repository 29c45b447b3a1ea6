// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// one request (parameters, uploaded files, the session's user) and its answer.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Req {

	public final String method, path, rawQuery;
	/** The path segments after the route, e.g. "60x60x4/5" for route user/avatar. */
	public final String rest;
	/** GET query (percent-decoding only, '+' stays '+'), form fields or multipart text parts. */
	public final Map<String, String> params = new HashMap<>();
	/** Multipart file parts by part name. */
	public final Map<String, byte[]> files = new HashMap<>();
	public final Map<String, String> cookies = new HashMap<>();
	/** The logged-in user (api.md 2.2), null for guests and unknown sessions. */
	public State.User user;
	public String sessionId;

	String contentType;
	byte[] body;

	Req(HttpExchange ex, String path, String rest) throws IOException {
		this.method = ex.getRequestMethod();
		this.path = path;
		this.rest = rest;
		this.rawQuery = ex.getRequestURI().getRawQuery();
		query(rawQuery, false, params);
		byte[] in = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			query(new String(in, StandardCharsets.ISO_8859_1), true, params);
		} else if (type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(in, m.group(1));
			}
		}
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String h : cookieHeaders) {
				for (String c : h.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0) {
						cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim().replace("\"", ""));
					}
				}
			}
		}
	}

	/** Session: query/multipart part/form field "session", then cookie tb_login; "" and "null" are none. */
	void findSession(State st) {
		for (String sid : new String[] {params.get("session"), cookies.get("tb_login")}) {
			if (sid != null && !sid.isEmpty() && !sid.equals("null")) {
				sessionId = sid;
				user = st.userForSession(sid);
				if (user != null) {
					user.lastSeen = st.now();
				}
				return;
			}
		}
	}

	// ---- parameters

	/** The value, or null when absent or empty. */
	public String p(String name) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? null : v;
	}

	/** Parameter "comment", or null after answering the error for a missing or blank one. */
	public String comment(String message) {
		String text = p("comment");
		if (text == null || text.trim().isEmpty()) {
			error("comment.empty", message);
			return null;
		}
		return text;
	}

	/** The value as an int, or null when absent, "null" or not a number. */
	public Integer id(String name) {
		try {
			return Integer.valueOf(params.get(name).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The 0-based page; absent, "null" or invalid is 0. */
	public int page() {
		Integer p = id("page");
		return p == null || p < 0 ? 0 : p;
	}

	public int pageSize(int def) {
		Integer s = id("pagesize");
		return s == null || s < 1 ? def : s;
	}

	/** The user of the session, or null after answering the session error. */
	public State.User needUser() {
		if (user == null) {
			error("auth.session.invalid", "Please log in.");
		}
		return user;
	}

	// ---- answers

	public void xml(Xml x) {
		xml(x.done());
	}

	public void xml(String doc) {
		contentType = "text/xml; charset=UTF-8";
		body = doc.getBytes(StandardCharsets.UTF_8);
	}

	/** The generic success document (api.md 4.1). */
	public void ok() {
		xml(new Xml().open("response").el("status", "OK"));
	}

	/** The generic error document; the error comes first so that every pojo sees it (ProfileStatus closes on status). */
	public void error(String id, String description) {
		error("ERROR", id, description);
	}

	public void error(String status, String id, String description) {
		xml(new Xml().open("response").open("error", "id", id).el("description", description, "lang", "en").close()
				.el("status", status));
	}

	public void png(byte[] png) {
		bytes(png, "image/png");
	}

	public void bytes(byte[] data, String type) {
		contentType = type;
		body = data;
	}

	// ---- decoding

	private static void query(String q, boolean form, Map<String, String> into) {
		if (q == null) {
			return;
		}
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k, form), decode(v, form));
		}
	}

	/** Form decoding turns '+' into a space; GET queries are only percent-decoded. */
	public static String decode(String s, boolean form) {
		try {
			return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** The raw query decoded as a form (for URLEncoder-built queries such as media/thumb). */
	public Map<String, String> formQuery() {
		Map<String, String> m = new HashMap<>();
		query(rawQuery, true, m);
		return m;
	}

	private void multipart(byte[] in, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		int pos = indexOf(in, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= in.length || in[start] == '-' && in[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(in, delim, start), headEnd = indexOf(in, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(in, start, headEnd - start, StandardCharsets.ISO_8859_1);
			byte[] content = Arrays.copyOfRange(in, headEnd + 4, next - 2);
			Matcher n = name.matcher(head);
			if (n.find()) {
				if (file.matcher(head).find()) {
					files.put(n.group(1), content);
				} else {
					params.put(n.group(1), new String(content, StandardCharsets.US_ASCII));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer:
		for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
