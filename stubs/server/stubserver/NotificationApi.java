// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// the user's notifications (api.md 6.3, 6.23 types 4 and 5); State.notify makes them from events.
package stubserver;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class NotificationApi {

	/** Notifications per page (the app sends no page size). */
	static final int PAGE_SIZE = 10;

	static void register(StubServer s, State st) {
		// The user's notifications, newest first, one page; showall=true also gives the read ones,
		// maxtype leaves out the types above it. itemcount is the number of all that match.
		s.route("user/notification", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			Integer id = r.id("id");
			if (id != null && id != me.id) {
				r.error("notification.notAllowed", "You can only see your own notifications.");
				return;
			}
			boolean all = "true".equals(r.p("showall"));
			Integer maxType = r.id("maxtype");
			List<State.Notification> list = st.notifications.values().stream()
					.filter(n -> n.userId == me.id && (all || !n.read) && (maxType == null || n.type <= maxType))
					.sorted(Comparator.comparingLong((State.Notification n) -> n.created).thenComparingInt(n -> n.id).reversed())
					.collect(Collectors.toList());
			long now = st.now();
			Xml x = new Xml().open("notifications", "itemcount", list.size());
			for (State.Notification n : State.page(list, r.page(), PAGE_SIZE)) {
				notification(x, st, n, me, now);
			}
			r.xml(x);
		});

		// Marks one of the user's notifications read.
		s.route("user/closenotification", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			Integer id = r.id("notificationId");
			State.Notification n = id == null ? null : st.notifications.get(id);
			if (n == null || n.userId != me.id) {
				r.error("notification.notExists", "Unknown notification.");
				return;
			}
			n.read = true;
			r.ok();
		});

		// Marks all of the user's notifications read.
		s.route("user/closeallnotifications", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			for (State.Notification n : st.notifications.values()) {
				if (n.userId == me.id) {
					n.read = true;
				}
			}
			r.ok();
		});
	}

	/** A notification element with what its type needs: the event, the album file, the news feed, the new friends. */
	static void notification(Xml x, State st, State.Notification n, State.User viewer, long now) {
		State.User from = st.users.get(n.fromId);
		x.open("notification", "id", n.id, "type", n.type);
		x.open("from_profile", "id", from.id, "visibility", from.visibility).el("nick", from.nick).el("avatarid", from.avatarId)
				.close();
		if (n.eventId != null) {
			x.empty(n.type == 10 ? "avatarchange" : "statuschange", "id", n.eventId);
		}
		State.MediaFile file = n.fileId == null ? null : st.files.get(n.fileId);
		State.Album album = file == null ? null : st.albums.get(file.albumId);
		if (album != null) {
			x.open("album", "id", album.id, "type", album.type).el("name", album.name)
					.open("album_file", "id", file.id, "type", file.type).el("name", file.name).el("description", file.description)
					.el("thumburl", "http://api.photoblog.example/media/file/" + file.id).close().close();
		}
		if (n.feedId != null) {
			State.NewsItem item = st.news.get(Integer.valueOf(n.targetId));
			x.el("feedid", n.feedId).el("feed_type", item == null ? null : item.leagueId != null ? "league" : "team");
		}
		if (!n.friends.isEmpty()) {
			x.open("friendlist", "itemcount", n.friends.size());
			for (State.User u : st.usersOf(n.friends)) {
				UserApi.profile(x, st, u, viewer, now);
			}
			x.close();
		}
		x.el("targetid", n.targetId).el("content", n.content).el("created", n.created).el("read", n.read).close();
	}
}
