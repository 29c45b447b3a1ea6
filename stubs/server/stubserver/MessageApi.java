// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// message/* endpoints (api.md 6.9, 6.10, 6.23): lists, one message, team messages, send, comment, delete.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

public class MessageApi {

	/** Rows per page (the app never sends a page size; its lists use 10). */
	static final int PAGE_SIZE = 10;

	static void register(StubServer s, State st) {
		// filter RECEIVED (also when absent), SENT or COMMENTED; newest first.
		s.route("message/messagelist", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			String filter = r.p("filter") == null ? "RECEIVED" : r.p("filter");
			Predicate<State.Message> match;
			if (filter.equals("RECEIVED")) {
				match = m -> m.toId != null && m.toId == me.id;
			} else if (filter.equals("SENT")) {
				match = m -> m.toId != null && m.fromId == me.id;
			} else if (filter.equals("COMMENTED")) {
				match = m -> st.comments.values().stream()
						.anyMatch(c -> c.kind.equals("message") && c.targetId == m.id && c.authorId == me.id);
			} else {
				r.error("message.filter.invalid", "Unknown message filter.");
				return;
			}
			list(r, st, me, match);
		});

		// The messages of the user's team (from its club account).
		s.route("message/teammessagelist", r -> {
			State.User me = r.needUser();
			if (me != null) {
				list(r, st, me, m -> m.teamId != null && m.teamId.equals(me.teamId));
			}
		});

		// One message; the recipient reading it marks it read.
		s.route("message/message", r -> {
			State.User me = r.needUser();
			State.Message m = me == null ? null : visible(r, st, me, r.id("id"));
			if (m == null) {
				return;
			}
			if (m.toId != null && m.toId == me.id) {
				m.readBy.add(me.id);
			}
			Xml x = new Xml().open("messagelist", "itemcount", 1);
			message(x, st, m);
			r.xml(x);
		});

		// Comments on a message, oldest first.
		s.route("message/messagecomments", r -> {
			State.User me = r.needUser();
			State.Message m = me == null ? null : visible(r, st, me, r.id("id"));
			if (m == null) {
				return;
			}
			List<State.Comment> all = st.commentsOn("message", m.id);
			Xml x = new Xml().open("comments", "itemcount", all.size());
			st.writeComments(x, all, r.page(), r.pageSize(PAGE_SIZE));
			r.xml(x);
		});

		// Multipart: title, toFriend, content and an optional picture part "media".
		s.route("message/sendmessage", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			State.User to = r.id("toFriend") == null ? null : st.users.get(r.id("toFriend"));
			if (to == null) {
				r.error("message.recipient.notExists", "Unknown recipient.");
				return;
			}
			State.Message m = new State.Message();
			m.id = st.nextId();
			m.fromId = me.id;
			m.toId = to.id;
			m.title = r.params.getOrDefault("title", "");
			m.content = r.params.getOrDefault("content", "");
			m.time = st.now();
			byte[] picture = r.files.get("media");
			if (picture != null && picture.length > 0) {
				State.MediaFile f = new State.MediaFile();
				f.id = st.nextId();
				f.ownerId = me.id;
				f.name = m.title;
				f.created = m.time;
				f.bytes = picture;
				st.files.put(f.id, f);
				m.imageFileId = f.id;
			}
			st.messages.put(m.id, m);
			st.notify(to, 2, me, "" + m.id, m.title);
			r.ok();
		});

		// Form: comment, messageId. Tells the other participants (type 8, 9 for team messages).
		s.route("message/commentmessage", r -> {
			State.User me = r.needUser();
			State.Message m = me == null ? null : visible(r, st, me, r.id("messageId"));
			if (m == null) {
				return;
			}
			String text = r.comment("Please write a comment.");
			if (text == null) {
				return;
			}
			Set<Integer> others = new TreeSet<>();
			others.add(m.fromId);
			if (m.toId != null) {
				others.add(m.toId);
			}
			long last = 0;
			for (State.Comment c : st.comments.values()) {
				if (c.kind.equals("message") && c.targetId == m.id) {
					others.add(c.authorId);
				}
				if (c.authorId == me.id) {
					last = Math.max(last, c.time);
				}
			}
			State.Comment c = new State.Comment();
			c.id = st.nextId();
			c.kind = "message";
			c.targetId = m.id;
			c.authorId = me.id;
			c.content = text;
			// One author's comments need distinct times (the app keys them by time and nick).
			c.time = Math.max(st.now(), last + 1);
			st.comments.put(c.id, c);
			others.remove(me.id);
			for (State.User u : st.usersOf(others)) {
				st.notify(u, m.teamId != null ? 9 : 8, me, "" + m.id, text);
			}
			r.ok();
		});

		// Hides the message for this user only.
		s.route("message/deletemessage", r -> {
			State.User me = r.needUser();
			State.Message m = me == null ? null : visible(r, st, me, r.id("messageId"));
			if (m != null) {
				m.deletedBy.add(me.id);
				r.ok();
			}
		});
	}

	/** The message if the user may see it (sender, recipient, or of his team) and has not deleted it; else the error is answered. */
	static State.Message visible(Req r, State st, State.User me, Integer id) {
		State.Message m = id == null ? null : st.messages.get(id);
		if (m == null || m.deletedBy.contains(me.id)
				|| !(m.fromId == me.id || m.toId != null && m.toId == me.id || m.teamId != null && m.teamId.equals(me.teamId))) {
			r.error("message.notExists", "This message does not exist.");
			return null;
		}
		return m;
	}

	static void list(Req r, State st, State.User me, Predicate<State.Message> match) {
		List<State.Message> all = new ArrayList<>();
		for (State.Message m : st.messages.values()) {
			if (!m.deletedBy.contains(me.id) && match.test(m)) {
				all.add(m);
			}
		}
		all.sort(Comparator.comparingLong((State.Message m) -> m.time).thenComparingInt(m -> m.id).reversed());
		Xml x = new Xml().open("messagelist", "itemcount", all.size());
		for (State.Message m : State.page(all, r.page(), r.pageSize(PAGE_SIZE))) {
			message(x, st, m);
		}
		r.xml(x);
	}

	/** A message element as MessagesParser reads it (recipient id and nick after recipients, api.md 6.10). */
	static void message(Xml x, State st, State.Message m) {
		State.User from = st.users.get(m.fromId), to = m.toId == null ? null : st.users.get(m.toId);
		x.open("message", "id", m.id).el("title", m.title).el("content", m.content).el("time", m.time)
				.open("sender", "id", from.id, "visibility", from.visibility).el("nick", from.nick).el("avatarid", from.avatarId).close();
		if (to == null) {
			x.open("recipients", "count", 0).close();
		} else {
			x.open("recipients", "count", 1).open("profile", "id", to.id, "visibility", to.visibility).el("nick", to.nick)
					.el("avatarid", to.avatarId).close().close().el("recepientid", to.id).el("recipientnick", to.nick);
		}
		x.empty("comments", "count", st.commentCount("message", m.id));
		if (m.imageFileId != null) {
			x.el("image", "http://api.photoblog.example/media/file/" + m.imageFileId);
		}
		if (m.videourl != null) {
			x.el("url", m.videourl, "format", 3);
		}
		if (m.videopreview != null) {
			x.el("url", m.videopreview, "format", 5);
		}
		x.close();
	}
}
