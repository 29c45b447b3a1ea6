// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// a tiny builder for the compact XML the app's parsers read (no whitespace between elements).
package stubserver;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * new Xml().open("friendlist", "itemcount", 2).el("nick", "anna").empty("comments", "count", 0).done().
 * Attributes are name/value pairs; a null value leaves that attribute out, and el() with a null text
 * leaves the element out. Text and attribute values are escaped.
 */
public class Xml {

	private final StringBuilder sb = new StringBuilder();
	private final Deque<String> open = new ArrayDeque<>();

	public Xml open(String name, Object... attrs) {
		start(name, attrs);
		sb.append('>');
		open.push(name);
		return this;
	}

	public Xml el(String name, Object text, Object... attrs) {
		if (text != null) {
			start(name, attrs);
			sb.append('>');
			escape(String.valueOf(text));
			sb.append("</").append(name).append('>');
		}
		return this;
	}

	public Xml empty(String name, Object... attrs) {
		start(name, attrs);
		sb.append("/>");
		return this;
	}

	public Xml close() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	/** Closes what is still open and returns the document. */
	public String done() {
		while (!open.isEmpty()) {
			close();
		}
		return sb.toString();
	}

	private void start(String name, Object[] attrs) {
		sb.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] != null) {
				sb.append(' ').append(attrs[i]).append("=\"");
				escape(String.valueOf(attrs[i + 1]));
				sb.append('"');
			}
		}
	}

	private void escape(String s) {
		for (char c : s.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
	}
}
