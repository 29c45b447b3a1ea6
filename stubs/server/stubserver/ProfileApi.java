// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// the user's own profile and settings: user/profile, user/leaguepreferences, user/updateleaguesettings,
// user/emailsettings, user/updateemailsettings, user/updateavatar (api.md 6.1, 6.7, 6.8, 6.23).
package stubserver;

import java.io.ByteArrayInputStream;
import java.util.Map;
import javax.imageio.ImageIO;

public class ProfileApi {

	static void register(StubServer s, State st) {
		// One profile as the viewer (null = guest) may see it: a profile that is not visible to him
		// gives only id, visibility, nick, avatar and the friendship. The member card only to its owner.
		s.route("user/profile", r -> {
			Integer id = r.id("id");
			State.User u = id == null ? null : st.users.get(id), me = r.user;
			if (u == null) {
				r.error("user.notExists", "Unknown user.");
				return;
			}
			long now = st.now();
			boolean self = me != null && me.id == u.id;
			Xml x = new Xml().open("response").open("profile", "id", u.id, "visibility", u.visibility)
					.el("nick", u.nick).el("avatarid", u.avatarId);
			if (st.canSee(me, u)) {
				x.el("firstname", u.firstname).el("lastname", u.lastname).el("email", u.email)
						.el("birthday", u.birthday).el("created", u.created).el("gender", u.gender)
						.el("language", u.language).el("description", u.description)
						.el("mobilephone", u.mobilephone).el("team", st.teamName(u.teamId))
						.el("online", st.isOnline(u, now)).el("last_online", u.lastSeen > 0 ? u.lastSeen : null)
						.el("message", u.statusMessage, "time", u.statusTime);
				if (self) {
					x.el("membercard", u.membercard).el("membercardoptional", u.membercardoptional);
				}
			}
			if (!self) {
				boolean sent = me != null && me.sentRequests.contains(u.id), received = me != null && u.sentRequests.contains(me.id);
				x.el("isfriend", me != null && u.friends.contains(me.id), "request", sent ? "sent" : received ? "received" : "none")
						.el("issentfriendrequest", sent ? "true" : received ? "false" : null);
			}
			r.xml(x);
		});

		// The top leagues with leagueright = whether the user follows them.
		s.route("user/leaguepreferences", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			Xml x = new Xml().open("leaguelist");
			for (State.League l : st.leagues.values()) {
				if (l.topId == null) {
					x.open("league", "id", l.id, "topid", "", "registerable", l.registerable,
							"leagueright", u.followedLeagues.contains(l.id)).el("name", l.name).close();
				}
			}
			r.xml(x);
		});

		s.route("user/updateleaguesettings", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			Integer leagueId = r.id("leagueId");
			String enable = r.p("enable");
			if (leagueId == null || !st.leagues.containsKey(leagueId)) {
				r.error("league.notExists", "Unknown league.");
			} else if (!"true".equals(enable) && !"false".equals(enable)) {
				r.error("leaguesettings.enable.invalid", "enable must be true or false.");
			} else {
				if (enable.equals("true")) {
					u.followedLeagues.add(leagueId);
				} else {
					u.followedLeagues.remove(leagueId);
				}
				r.ok();
			}
		});

		s.route("user/emailsettings", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			Xml x = new Xml().open("emailsettings");
			for (Map.Entry<String, Boolean> e : u.emailSettings.entrySet()) {
				x.el("setting", e.getValue(), "id", e.getKey());
			}
			r.xml(x);
		});

		// ?<setting id>=true|false: sets every known setting named in the query.
		s.route("user/updateemailsettings", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			int changed = 0;
			for (Map.Entry<String, String> p : r.params.entrySet()) {
				if (u.emailSettings.containsKey(p.getKey()) && p.getValue().matches("true|false")) {
					u.emailSettings.put(p.getKey(), Boolean.valueOf(p.getValue()));
					changed++;
				}
			}
			if (changed == 0) {
				r.error("emailsettings.notExists", "Unknown e-mail setting.");
			} else {
				r.ok();
			}
		});

		// Multipart part "avatar": the picture gets a new avatar id (the app caches avatars by id),
		// and the user's friends hear of it (an avatar-change event, notification 10).
		s.route("user/updateavatar", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			byte[] picture = r.files.get("avatar");
			if (picture == null || ImageIO.read(new ByteArrayInputStream(picture)) == null) {
				r.error("updateavatar.image.invalid", "Please choose a picture.");
				return;
			}
			u.avatarId = st.nextId();
			st.avatarImages.put(u.avatarId, picture);
			State.UserEvent e = new State.UserEvent();
			e.id = st.nextId();
			e.userId = u.id;
			e.kind = "avatarchange";
			e.time = st.now();
			st.userEvents.put(e.id, e);
			for (State.User f : st.usersOf(u.friends)) {
				st.notify(f, 10, u, "" + u.id, null).eventId = e.id;
			}
			r.ok();
		});
	}
}
