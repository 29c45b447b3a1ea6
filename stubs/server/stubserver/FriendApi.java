// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// friend requests and suggestions: user/friendrequestlist, user/suggestedfriendlist, user/addfriend,
// user/removefriend, user/turnsuggestedfrienddown.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FriendApi {

	static void register(StubServer s, State st) {
		// Incoming requests in <received>, outgoing ones in <sent> (api.md 6.5).
		s.route("user/friendrequestlist", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			long now = st.now();
			List<State.User> received = st.incomingRequests(me), sent = st.usersOf(me.sentRequests);
			int count = received.size() + sent.size();
			Xml x = new Xml().open("response", "itemcount", count, "pagecount", count == 0 ? 0 : 1).open("received");
			for (State.User u : received) {
				UserApi.profile(x, st, u, me, now);
			}
			x.close().open("sent");
			for (State.User u : sent) {
				UserApi.profile(x, st, u, me, now);
			}
			r.xml(x);
		});

		// Friends of friends (type 1, by the number of friends in common), then supporters of my team (type 2).
		s.route("user/suggestedfriendlist", r -> {
			State.User me = r.needUser();
			if (me == null) {
				return;
			}
			Map<Integer, Integer> inCommon = new TreeMap<>();
			for (State.User f : st.usersOf(me.friends)) {
				for (Integer id : f.friends) {
					inCommon.merge(id, 1, Integer::sum);
				}
			}
			List<State.User> byFriends = new ArrayList<>(), byTeam = new ArrayList<>();
			for (State.User u : st.users.values()) {
				if (u.id == me.id || !u.confirmed || u.clubOf != null || me.friends.contains(u.id)
						|| me.sentRequests.contains(u.id) || u.sentRequests.contains(me.id)
						|| me.dismissedSuggestions.contains(u.id)) {
					continue;
				}
				if (inCommon.containsKey(u.id)) {
					byFriends.add(u);
				} else if (u.teamId != null && u.teamId.equals(me.teamId)) {
					byTeam.add(u);
				}
			}
			byFriends.sort(Comparator.comparing((State.User u) -> -inCommon.get(u.id)));
			List<State.User> all = new ArrayList<>(byFriends);
			all.addAll(byTeam);
			long now = st.now();
			Xml x = new Xml().open("suggestedfriendlist", "itemcount", all.size());
			for (State.User u : State.page(all, 0, r.pageSize(10))) {
				boolean friends = inCommon.containsKey(u.id);
				x.open("suggestedfriend", "id", u.id, "incommon", friends ? inCommon.get(u.id) : 0, "type", friends ? 1 : 2);
				UserApi.profile(x, st, u, me, now);
				x.close();
			}
			r.xml(x);
		});

		// A request to target, or the acceptance of target's request to me.
		s.route("user/addfriend", r -> {
			State.User me = r.needUser(), target = target(r, st, me);
			if (target == null) {
				return;
			}
			if (me.friends.contains(target.id)) {
				r.error("user.addfriend.alreadyFriends", "You are already friends.");
				return;
			}
			if (target.sentRequests.contains(me.id)) {
				st.befriend(me, target);
				st.notify(target, 6, me, "" + me.id, null);
			} else if (!me.sentRequests.contains(target.id)) {
				st.requestFriend(me, target);
			}
			r.ok();
		});

		// Declines target's request, cancels mine to target, or ends the friendship.
		s.route("user/removefriend", r -> {
			State.User me = r.needUser(), target = target(r, st, me);
			if (target == null) {
				return;
			}
			boolean had = target.sentRequests.remove(me.id) | me.sentRequests.remove(target.id) | me.friends.remove(target.id);
			target.friends.remove(me.id);
			if (!had) {
				r.error("user.removefriend.none", "There is no request or friendship with this user.");
				return;
			}
			r.ok();
		});

		// target = the suggestion id, which is the suggested user's id.
		s.route("user/turnsuggestedfrienddown", r -> {
			State.User me = r.needUser(), target = target(r, st, me);
			if (target != null) {
				me.dismissedSuggestions.add(target.id);
				r.ok();
			}
		});
	}

	/** The user named by "target", or null after answering the error (no session, unknown user, myself). */
	private static State.User target(Req r, State st, State.User me) {
		if (me == null) {
			return null;
		}
		Integer id = r.id("target");
		State.User target = id == null ? null : st.users.get(id);
		if (target == null) {
			r.error("user.notExists", "Unknown user.");
		} else if (target == me) {
			r.error("user.target.self", "This is you.");
			return null;
		}
		return target;
	}
}
