// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// user/* endpoints: profile update and Facebook link, profile status, friend list, user search, avatars, invitations.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserApi {

	static void register(StubServer s, State st) {
		s.route("user/profileupdate", r -> {
			State.User u = r.user;
			String facebook = r.p("facebook");
			if (u == null && facebook != null && r.p("facebookToken") != null) {
				// Not logged in (LoginActivity after auth/emailexists): like a real server, ask Facebook
				// whose token this is and link the account that has that Facebook account's e-mail.
				State.FacebookAccount fb = st.facebookByToken.get(r.p("facebookToken"));
				u = fb == null || !fb.id.equals(facebook) ? null : st.userByEmail(fb.email);
			}
			if (u == null) {
				r.needUser();
				return;
			}
			String email = r.p("email"), visibility = r.p("visibility"), gender = r.p("gender");
			State.User other = st.userByEmail(email);
			State.User fbOwner = facebook == null ? null : st.userByFacebookId(facebook);
			if (email != null && !email.contains("@")) {
				r.error("profileupdate.email.invalid", "Please enter a valid e-mail address.");
			} else if (other != null && other != u) {
				r.error("profileupdate.email.exists", "This e-mail address is already registered.");
			} else if (fbOwner != null && fbOwner != u) {
				r.error("profileupdate.facebook.exists", "This Facebook account is linked to another user.");
			} else if (visibility != null && !visibility.matches("public|friend|private")) {
				r.error("profileupdate.visibility.invalid", "Unknown privacy setting.");
			} else if (gender != null && gender(gender) == null) {
				r.error("profileupdate.gender.invalid", "Unknown gender.");
			} else if (!isInt(r.p("memberCard")) || !isInt(r.p("memberCardOptional"))) {
				r.error("profileupdate.membercard.invalid", "The member card number must be a number.");
			} else if (r.p("dateOfBirthMillis") != null && toLong(r.p("dateOfBirthMillis")) == null) {
				r.error("profileupdate.dateOfBirth.invalid", "Invalid date of birth.");
			} else {
				// Only the fields that were sent change (the app leaves out empty ones).
				u.firstname = or(r.p("firstName"), u.firstname);
				u.lastname = or(r.p("lastName"), u.lastname);
				u.email = or(email, u.email);
				u.mobilephone = or(r.p("mobilePhone"), u.mobilephone);
				u.gender = or(gender(gender), u.gender);
				u.birthday = or(toLong(r.p("dateOfBirthMillis")), u.birthday);
				u.membercard = or(r.p("memberCard"), u.membercard);
				u.membercardoptional = or(r.p("memberCardOptional"), u.membercardoptional);
				u.visibility = or(visibility, u.visibility);
				u.facebookId = or(facebook, u.facebookId);
				u.facebookToken = or(r.p("facebookToken"), u.facebookToken);
				r.ok();
			}
		});

		s.route("user/profilestatus", r -> {
			State.User u = r.user;
			if (u == null && !"true".equals(r.p("guest"))) {
				r.needUser();
				return;
			}
			long now = st.now();
			Xml x = new Xml().open("response").open("status");
			if (u == null) {
				x.el("newmessage", 0).el("newnotification", 0).el("onlinefriend", 0).el("totalfriend", 0).el("friendinvite", 0);
			} else {
				int id = u.id;
				x.el("newmessage", st.messages.values().stream()
								.filter(m -> m.toId != null && m.toId == id && !m.readBy.contains(id) && !m.deletedBy.contains(id)).count())
						.el("newnotification", st.notifications.values().stream().filter(n -> n.userId == id && !n.read).count())
						.el("onlinefriend", st.usersOf(u.friends).stream().filter(f -> st.isOnline(f, now)).count())
						.el("totalfriend", u.friends.size())
						.el("friendinvite", st.incomingRequests(u).size());
			}
			r.xml(x.el("livegame", st.liveGames(now)));
		});

		// The friends of user "id" (filter ONLINE/OFFLINE), or the new friends of a notification.
		s.route("user/friendlist", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			long now = st.now();
			List<State.User> list = new ArrayList<>();
			Integer notificationId = r.id("notificationId");
			if (notificationId != null) {
				State.Notification n = st.notifications.get(notificationId);
				if (n == null || n.userId != me.id) {
					r.error("notification.notExists", "Unknown notification.");
					return;
				}
				list = st.usersOf(n.friends);
			} else {
				Integer id = r.id("id");
				State.User owner = id == null ? null : st.users.get(id);
				if (owner == null) {
					r.error("user.notExists", "Unknown user.");
					return;
				}
				if (!st.canSee(me, owner)) {
					r.error("user.friendlist.notVisible", "This user's friends are not visible to you.");
					return;
				}
				String filter = r.p("filter");
				for (State.User f : st.usersOf(owner.friends)) {
					if (filter == null || filter.equals("ONLINE") == st.isOnline(f, now)) {
						list.add(f);
					}
				}
			}
			profiles(r, st, list, me, 500);
		});

		// Public (guests use it): confirmed users whose nick or name contains the text.
		s.route("user/search", r -> {
			String q = r.p("search") == null ? null : r.p("search").toLowerCase(Locale.ROOT).trim();
			List<State.User> list = new ArrayList<>();
			for (State.User u : st.users.values()) {
				String names = (u.nick + " " + u.firstname + " " + u.lastname).toLowerCase(Locale.ROOT);
				if (q != null && !q.isEmpty() && u.confirmed && u != r.user && names.contains(q)) {
					list.add(u);
				}
			}
			profiles(r, st, list, r.user, 20);
		});

		// An invitation to join, by e-mail (user/invitefriend) or by SMS (user/invitefriendviasms, "cell").
		s.route("user/invitefriend", r -> invite(r, st, "email"));
		s.route("user/invitefriendviasms", r -> invite(r, st, "cell"));

		// user/avatar/{size}/{id}[/{filename}]: the uploaded picture, or one colour from the avatar id.
		s.route("user/avatar", r -> {
			String[] seg = r.rest.split("/");
			String[] size = seg[0].split("x");
			int w = MediaApi.size(size[0], 60), h = size.length > 1 ? MediaApi.size(size[1], w) : w;
			Integer id = null;
			try {
				id = seg.length > 1 ? Integer.valueOf(seg[1]) : null;
			} catch (NumberFormatException e) {
				// "null" and the like: the default avatar
			}
			byte[] uploaded = id == null ? null : st.avatarImages.get(id);
			byte[] png = uploaded == null ? null : MediaApi.scaled(uploaded, w, h);
			r.png(png != null ? png
					: MediaApi.solidPng(w, h, id != null && st.avatarExists(id) ? MediaApi.colour(id * 2654435761L) : 0xBBBBBB));
		});
	}

	private static void invite(Req r, State st, String to) {
		State.User u = r.needUser();
		if (u == null) {
			return;
		}
		String address = r.p(to) == null ? "" : r.p(to).trim();
		if (to.equals("email") && !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			r.error("invitefriend.email.invalid", "Please enter a valid e-mail address.");
		} else if (to.equals("cell") && !address.replaceAll("[\\s()-]", "").matches("\\+?\\d{6,15}")) {
			r.error("invitefriendviasms.cell.invalid", "Not a valid mobile number: " + address);
		} else {
			State.Invitation i = new State.Invitation();
			i.id = st.nextId();
			i.fromId = u.id;
			i.email = to.equals("email") ? address : null;
			i.cell = to.equals("cell") ? address : null;
			i.message = r.p("message");
			i.time = st.now();
			st.invitations.put(i.id, i);
			r.ok();
		}
	}

	/** A friend list document (root friendlist, itemcount/pagecount, one page of profiles). */
	static void profiles(Req r, State st, List<State.User> list, State.User viewer, int defaultPageSize) {
		int size = r.pageSize(defaultPageSize);
		long now = st.now();
		Xml x = new Xml().open("friendlist", "itemcount", list.size(), "pagecount", State.pageCount(list.size(), size));
		for (State.User u : State.page(list, r.page(), size)) {
			profile(x, st, u, viewer, now);
		}
		r.xml(x);
	}

	/** A profile element as lists show it; profiles the viewer may not see give only id, nick and avatar. */
	static void profile(Xml x, State st, State.User u, State.User viewer, long now) {
		x.open("profile", "id", u.id, "visibility", u.visibility).el("nick", u.nick).el("avatarid", u.avatarId);
		if (st.canSee(viewer, u)) {
			x.el("firstname", u.firstname).el("lastname", u.lastname).el("team", st.teamName(u.teamId))
					.el("online", st.isOnline(u, now)).el("last_online", u.lastSeen > 0 ? u.lastSeen : null)
					.el("message", u.statusMessage, "time", u.statusTime);
		}
		x.close();
	}

	static boolean isInt(String s) {
		try {
			if (s != null) {
				Integer.parseInt(s.trim());
			}
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	static Long toLong(String s) {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** M or F (also from Facebook's male/female), else null. */
	static String gender(String s) {
		String g = s == null ? "" : s.trim().toUpperCase(Locale.ROOT);
		return g.equals("M") || g.equals("MALE") ? "M" : g.equals("F") || g.equals("FEMALE") ? "F" : null;
	}

	static <T> T or(T value, T old) {
		return value != null ? value : old;
	}
}
