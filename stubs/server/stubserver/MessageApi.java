// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// message/* endpoints (api.md 6.10): so far only the unfiltered message list (the messages the user received).
package stubserver;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {

	static void register(StubServer s, State st) {
		// Without a filter (or RECEIVED): the user's messages, newest first, paged.
		s.route("message/messagelist", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			if (r.p("filter") != null && !r.p("filter").equals("RECEIVED")) {
				r.error("message.filter.unknown", "Unknown filter.");
				return;
			}
			List<State.Message> list = new ArrayList<>();
			for (State.Message m : st.messages.values()) {
				if (m.toId != null && m.toId == me.id && !m.deletedBy.contains(me.id)) {
					list.add(m);
				}
			}
			list.sort((a, b) -> Long.compare(b.time, a.time));
			Xml x = new Xml().open("messagelist", "itemcount", list.size());
			for (State.Message m : State.page(list, r.page(), r.pageSize(20))) {
				State.User from = st.users.get(m.fromId);
				x.open("message", "id", m.id).el("title", m.title).el("content", m.content).el("time", m.time)
						.el("status", m.readBy.contains(me.id) ? "read" : "unread")
						.open("sender", "id", from.id, "visibility", from.visibility).el("nick", from.nick).el("avatarid", from.avatarId).close()
						.open("recipients", "count", 1)
						.open("profile", "id", me.id, "visibility", me.visibility).el("nick", me.nick).el("avatarid", me.avatarId).close()
						.close().el("recepientid", me.id).el("recipientnick", me.nick)
						.empty("comments", "count", st.commentCount("message", m.id)).close();
			}
			r.xml(x);
		});
	}
}
