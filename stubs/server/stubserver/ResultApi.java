// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// result/* endpoints (leagues, teams, games, daily lists, match centre, match comments; api.md 6.12, 6.15,
// 6.18-6.21) and the game element they share.
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class ResultApi {

	static void register(StubServer s, State st) {
		// The top leagues, or with topleague=X the leagues directly below X. Public.
		s.route("result/leaguelist", r -> {
			Integer top = r.id("topleague");
			if (r.p("topleague") != null && (top == null || !st.leagues.containsKey(top))) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			Xml x = new Xml().open("leaguelist");
			for (State.League l : st.leagues.values()) {
				if (l.topId == null ? top == null : l.topId.equals(top)) {
					x.open("league", "id", l.id, "topid", l.topId == null ? "" : l.topId, "registerable", l.registerable,
							"leagueright", r.user == null ? null : r.user.followedLeagues.contains(l.id))
							.el("name", l.name).close();
				}
			}
			r.xml(x);
		});

		// The teams of league "id" and of the leagues below it. Public (sign-up).
		s.route("result/teamlist", r -> {
			Integer id = r.id("id");
			if (id == null || !st.leagues.containsKey(id)) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			Set<Integer> tree = st.leagueTree(id);
			Xml x = new Xml().open("teams");
			for (State.Team t : st.teams.values()) {
				if (tree.contains(t.leagueId)) {
					x.open("team", "id", t.id, "avatarid", t.avatarId, "short", t.shortName).el("name", t.name).close();
				}
			}
			r.xml(x);
		});

		// A team's games in time order, paged (page, pagesize), optionally of one league (and the leagues
		// below it). With teammatch: one game; without page the team's current game (the last one that
		// has kicked off, else the first) and its index as page, with page=k game k.
		s.route("result/matchlist", r -> {
			Integer teamId = r.id("team");
			if (teamId == null || !st.teams.containsKey(teamId)) {
				r.error("result.team.notExists", "Unknown team.");
				return;
			}
			String league = r.p("league");
			Integer leagueId = r.id("league");
			if (league != null && !league.equals("all") && (leagueId == null || !st.leagues.containsKey(leagueId))) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			Set<Integer> tree = leagueId == null ? null : st.leagueTree(leagueId);
			long now = st.now();
			List<State.Game> list = new ArrayList<>();
			for (State.Game g : st.teamGames(teamId)) {
				if (tree == null || tree.contains(g.leagueId)) {
					list.add(g);
				}
			}
			int size = r.pageSize(20), page = r.page();
			if (r.p("teammatch") != null) {
				size = 1;
				if (r.id("page") == null) {
					page = 0;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).start <= now) {
							page = i;
						}
					}
				}
			}
			Xml x = new Xml().open("games", "itemcount", list.size(), "page", page);
			for (State.Game g : State.page(list, page, size)) {
				game(x, st, g, now, false, leagueId);
			}
			r.xml(x);
		});

		// The games of one day (date=yyyy-MM-dd, the server's time zone) in kick-off order, optionally of
		// one league and the leagues below it ("all" or "null" = every league). Public.
		s.route("result/dailymatchlist", r -> {
			LocalDate day;
			try {
				day = LocalDate.parse(String.valueOf(r.p("date")));
			} catch (DateTimeParseException e) {
				r.error("result.date.invalid", "Invalid date.");
				return;
			}
			String league = r.p("league");
			Integer leagueId = r.id("league");
			if (league != null && !league.equals("all") && !league.equals("null")
					&& (leagueId == null || !st.leagues.containsKey(leagueId))) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			Set<Integer> tree = leagueId == null ? null : st.leagueTree(leagueId);
			long from = day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			long to = day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
			List<State.Game> list = new ArrayList<>();
			for (State.Game g : st.games.values()) {
				if (g.start >= from && g.start < to && (tree == null || tree.contains(g.leagueId))) {
					list.add(g);
				}
			}
			list.sort(Comparator.comparingLong((State.Game g) -> g.start).thenComparingInt(g -> g.id));
			int page = r.page();
			long now = st.now();
			Xml x = new Xml().open("games", "itemcount", list.size(), "page", page);
			for (State.Game g : State.page(list, page, r.pageSize(500))) {
				game(x, st, g, now, false, null);
			}
			r.xml(x);
		});

		// One game with the events that have happened by now (api.md 6.19). Public.
		s.route("result/match", r -> {
			State.Game g = game(r, st);
			if (g != null) {
				Xml x = new Xml().open("games", "itemcount", 1);
				game(x, st, g, st.now(), true, null);
				r.xml(x);
			}
		});

		// The players of both teams of a game (api.md 6.21). Public.
		s.route("result/matchplayerlist", r -> {
			State.Game g = game(r, st);
			if (g == null) {
				return;
			}
			Xml x = new Xml().open("games", "itemcount", 1).open("game", "id", g.id);
			for (String element : new String[] {"hometeam", "awayteam"}) {
				State.Team t = st.teams.get(element.equals("hometeam") ? g.homeId : g.awayId);
				x.open(element, "id", t.id, "avatarid", t.avatarId).el("name", t.name);
				for (State.Player p : st.players.values()) {
					if (p.teamId == t.id) {
						x.open("player").el("name", p.name).el("number", p.number).el("position", p.position).close();
					}
				}
				x.close();
			}
			r.xml(x);
		});

		// The comments on a game, oldest first, paged (api.md 6.20). Public.
		s.route("result/matchcomments", r -> {
			State.Game g = game(r, st);
			if (g == null) {
				return;
			}
			List<State.Comment> list = new ArrayList<>();
			for (State.Comment c : st.comments.values()) {
				if (c.kind.equals("game") && c.targetId == g.id) {
					list.add(c);
				}
			}
			Xml x = new Xml().open("games", "itemcount", 1).open("game", "id", g.id)
					.open("comments", "itemcount", list.size(), "count", list.size());
			for (State.Comment c : State.page(list, r.page(), r.pageSize(20))) {
				State.User u = st.users.get(c.authorId);
				x.open("comment", "id", c.id).open("profile", "id", u.id).el("nick", u.nick).el("avatarid", u.avatarId).close()
						.el("content", c.content).el("time", c.time).close();
			}
			r.xml(x);
		});

		// A comment of the session's user on a game (POST comment, id).
		s.route("result/commentmatch", r -> {
			State.User u = r.needUser();
			State.Game g = u == null ? null : game(r, st);
			if (g == null) {
				return;
			}
			State.Comment c = new State.Comment();
			c.id = st.nextId();
			c.kind = "game";
			c.targetId = g.id;
			c.authorId = u.id;
			c.content = r.p("comment");
			c.time = st.now();
			st.comments.put(c.id, c);
			r.ok();
		});
	}

	/** The game of parameter "id", or null after answering the error document. */
	private static State.Game game(Req r, State st) {
		Integer id = r.id("id");
		State.Game g = id == null ? null : st.games.get(id);
		if (g == null) {
			r.error("result.game.notExists", "Unknown game.");
		}
		return g;
	}

	/**
	 * A game element (api.md 6.18/6.19): teams first, the score once kicked off, status 0/1/2, league,
	 * round, the events so far (withEvents) and the comment count. leagueId, when given, is written as
	 * the game's league (season lists are stored under the league asked for).
	 */
	static void game(Xml x, State st, State.Game g, long now, boolean withEvents, Integer leagueId) {
		State.League league = st.leagues.get(leagueId != null ? leagueId : g.leagueId);
		State.Round round = st.rounds.get(g.roundId);
		int status = g.status(now), comments = st.commentCount("game", g.id);
		x.open("game", "id", g.id);
		team(x, "hometeam", st.teams.get(g.homeId));
		team(x, "awayteam", st.teams.get(g.awayId));
		if (status > 0) {
			x.el("homegoal", g.goals(g.homeId, now)).el("awaygoal", g.goals(g.awayId, now));
		}
		x.el("status", status).el("starttime", g.start);
		x.open("league", "id", league.id, "topid", league.topId == null ? "" : league.topId).el("name", league.name).close();
		if (round != null) {
			x.open("round", "id", round.id).el("name", round.name).el("date", round.date).close();
		}
		if (withEvents) {
			x.open("events");
			for (State.Event e : g.visibleEvents(now)) {
				x.empty("event", "type", e.type, "team", e.teamId, "player", e.player, "text", e.text, "time", e.minute);
			}
			x.close();
		}
		x.empty("comments", "itemcount", comments, "count", comments);
		x.close();
	}

	private static void team(Xml x, String element, State.Team t) {
		x.open(element, "id", t.id, "avatarid", t.avatarId).el("name", t.name).close();
	}
}
