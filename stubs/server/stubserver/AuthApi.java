// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// auth/* endpoints (api.md section 4): log in, register, forgotten password, log out, confirmation mail.
package stubserver;

public class AuthApi {

	static void register(StubServer s, State st) {
		s.route("auth/login", r -> {
			State.User u;
			String facebook = r.p("facebook");
			if (facebook != null) {
				u = st.userByFacebookId(facebook);
				if (u == null) {
					r.error("INVALID", "login.facebook.notExists", "???login.facebook.notExists???");
					return;
				}
			} else {
				u = st.userByEmail(r.p("email"));
				if (u == null) {
					r.error("INVALID", "login.email.notExists", "Email doesn't exist.");
					return;
				}
				if (!u.password.equals(r.params.get("password"))) {
					r.error("INVALID", "login.password.invalid", "Wrong password.");
					return;
				}
			}
			if (!u.confirmed) {
				r.error("INVALID", "login.password.unconfirmed", "???login.password.unconfirmed???");
				return;
			}
			State.Team team = u.teamId == null ? null : st.teams.get(u.teamId);
			r.xml(new Xml().open("response").el("status", "VALID").el("session", st.newSession(u))
					.el("profileid", u.id).el("avatarid", u.avatarId)
					.el("teamid", team == null ? null : team.id).el("leagueid", team == null ? null : team.leagueId)
					.el("statusmessage", u.statusMessage, "time", u.statusTime));
		});

		s.route("auth/register", r -> {
			String email = r.p("email"), nick = r.p("username"), facebook = r.p("facebook");
			Integer team = r.id("primaryTeam");
			if (email == null || !email.contains("@")) {
				r.error("register.email.invalid", "Please enter a valid e-mail address.");
			} else if (st.userByEmail(email) != null) {
				r.error("register.email.exists", "This e-mail address is already registered.");
			} else if (nick == null) {
				r.error("register.username.empty", "Please choose a user name.");
			} else if (st.users.values().stream().anyMatch(o -> o.nick.equalsIgnoreCase(nick))) {
				r.error("register.username.exists", "This user name is taken.");
			} else if (r.p("password") == null) {
				r.error("register.password.empty", "Please choose a password.");
			} else if (r.p("primaryTeam") != null && (team == null || !st.teams.containsKey(team))) {
				r.error("register.primaryTeam.notExists", "Unknown team.");
			} else if (facebook != null && st.userByFacebookId(facebook) != null) {
				r.error("register.facebook.exists", "This Facebook account is linked to another user.");
			} else if (!UserApi.isInt(r.p("memberCard")) || !UserApi.isInt(r.p("memberCardOptional"))) {
				r.error("register.membercard.invalid", "The member card number must be a number.");
			} else {
				// No mail is sent, so the account is confirmed at once (the seed has an unconfirmed one).
				State.User u = st.newUser(st.nextId());
				u.email = email.trim();
				u.password = r.p("password");
				u.nick = nick;
				u.teamId = team;
				u.language = r.p("language") == null ? "en" : r.p("language");
				u.firstname = r.p("firstName");
				u.lastname = r.p("lastName");
				u.mobilephone = r.p("mobilePhone");
				u.membercard = r.p("memberCard");
				u.membercardoptional = r.p("memberCardOptional");
				u.gender = UserApi.gender(r.p("gender"));
				u.birthday = UserApi.toLong(r.p("dateOfBirthMillis"));
				u.facebookId = facebook;
				u.facebookToken = r.p("fbToken");
				r.ok();
			}
		});

		s.route("auth/forgotpw", r -> {
			String email = r.p("email");
			State.User u = st.userByEmail(email);
			if (email == null) {
				r.error("forgotpassword.email.empty", "Please enter your e-mail address.");
			} else if (u == null) {
				r.error("forgotpassword.email.notExists", "Email doesn't exist.");
			} else {
				u.resetRequested = st.now();
				r.ok();
			}
		});

		// Log out: ends the session if it is still known, OK either way (nothing is left to end).
		s.route("auth/logout", r -> {
			st.sessions.remove(r.sessionId);
			r.ok();
		});

		// Change password (POST form), the session stays.
		s.route("auth/changepassword", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			if (r.p("password") == null) {
				r.error("changepassword.password.empty", "Please enter a password.");
				return;
			}
			u.password = r.p("password");
			r.ok();
		});

		// Stands in for the user clicking the link in the mail: the account becomes confirmed.
		s.route("auth/resendregistermail", r -> {
			State.User u = st.userByEmail(r.p("email"));
			if (u == null) {
				r.error("resendmail.email.notExists", "Email doesn't exist.");
				return;
			}
			u.confirmed = true;
			r.ok();
		});

		s.route("auth/emailexists", r ->
				r.xml(new Xml().open("response").el("status", st.userByEmail(r.p("email")) != null ? "OK" : "NOTEXISTS")));
	}
}
