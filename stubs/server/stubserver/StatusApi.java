// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// status changes and the comments on them (api.md 6.9 user/eventcomments, 6.23 types 1 and 20).
package stubserver;

import java.util.List;

public class StatusApi {

	static void register(StubServer s, State st) {
		// POST status: the user's new status; his friends hear of it (State.setStatus).
		s.route("user/setstatus", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			String text = r.p("status");
			if (text == null || text.trim().isEmpty()) {
				r.error("status.empty", "Please write your status.");
				return;
			}
			st.setStatus(me, text.trim(), st.now());
			r.ok();
		});

		// The comments on event "id" (a status or avatar change), oldest first, paged.
		s.route("user/eventcomments", r -> {
			State.UserEvent e = event(r, st, "id");
			if (e == null) {
				return;
			}
			List<State.Comment> list = st.commentsOn("event", e.id);
			Xml x = new Xml().open("comments", "itemcount", list.size());
			st.writeComments(x, list, r.page(), r.pageSize(20));
			r.xml(x);
		});

		// POST comment, messageId (the event id): a comment on a status or avatar change.
		s.route("user/commentevent", r -> {
			State.UserEvent e = event(r, st, "messageId");
			if (e == null) {
				return;
			}
			String text = r.comment("Please write a comment.");
			if (text == null) {
				return;
			}
			State.Comment c = new State.Comment();
			c.id = st.nextId();
			c.kind = "event";
			c.targetId = e.id;
			c.authorId = r.user.id;
			c.content = text.trim();
			c.time = st.now();
			st.comments.put(c.id, c);
			r.ok();
		});
	}

	/** The event named by the parameter, when the user may see it (his own or a friend's); else null after the error. */
	private static State.UserEvent event(Req r, State st, String param) {
		State.User me = r.needUser();
		if (me == null) {
			return null;
		}
		Integer id = r.id(param);
		State.UserEvent e = id == null ? null : st.userEvents.get(id);
		if (e == null) {
			r.error("event.notExists", "Unknown status change.");
			return null;
		}
		if (e.userId != me.id && !me.friends.contains(e.userId)) {
			r.error("event.notVisible", "Only friends can see this.");
			return null;
		}
		return e;
	}
}
