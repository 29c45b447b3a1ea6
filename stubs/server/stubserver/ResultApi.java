// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// result/* endpoints (leagues, teams, games, daily lists, match centre, match comments, tables, rounds,
// players; api.md 6.12, 6.15-6.22) and the game element they share.
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
			List<State.Comment> list = st.commentsOn("game", g.id);
			Xml x = new Xml().open("games", "itemcount", 1).open("game", "id", g.id)
					.open("comments", "itemcount", list.size(), "count", list.size());
			st.writeComments(x, list, r.page(), r.pageSize(20));
			r.xml(x);
		});

		// A comment of the session's user on a game (POST comment, id).
		s.route("result/commentmatch", r -> {
			State.User u = r.needUser();
			State.Game g = u == null ? null : game(r, st);
			if (g == null || r.comment("Please enter a comment.") == null) {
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

		// The table of league "id" (and the leagues below it), computed from the finished games.
		s.route("result/leaguetable", r -> {
			Integer id = r.id("id");
			if (id == null || !st.leagues.containsKey(id)) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			Set<Integer> tree = st.leagueTree(id);
			long now = st.now();
			Map<Integer, int[]> rows = new LinkedHashMap<>();
			for (State.Team t : st.teams.values()) {
				if (tree.contains(t.leagueId)) {
					rows.put(t.id, new int[6]);
				}
			}
			for (State.Game g : st.games.values()) {
				if (tree.contains(g.leagueId) && g.status(now) == 2 && rows.containsKey(g.homeId) && rows.containsKey(g.awayId)) {
					int h = g.goals(g.homeId, now), a = g.goals(g.awayId, now);
					tally(rows.get(g.homeId), h, a);
					tally(rows.get(g.awayId), a, h);
				}
			}
			// won, drawn, lost, goals for, goals against, points; ordered by points, difference, goals for
			List<Integer> order = new ArrayList<>(rows.keySet());
			order.sort(Comparator.comparingInt((Integer t) -> -rows.get(t)[5])
					.thenComparingInt(t -> rows.get(t)[4] - rows.get(t)[3]).thenComparingInt(t -> -rows.get(t)[3]));
			Xml x = new Xml().open("leaguetable", "id", id, "name", st.leagues.get(id).name);
			for (int i = 0; i < order.size(); i++) {
				State.Team t = st.teams.get(order.get(i));
				int[] v = rows.get(t.id);
				x.open("row").el("id", t.id).el("pos", i + 1).el("name", t.name).el("avatarid", t.avatarId)
						.el("gamesplayed", v[0] + v[1] + v[2]).el("win", v[0]).el("draw", v[1]).el("lost", v[2])
						.el("gf", v[3]).el("ga", v[4]).el("points", v[5]).close();
			}
			r.xml(x);
		});

		// A round with its games: round=R, or without it the current round of league "id" (the
		// session user's league, else league 1, when neither is given); next/previous within its league.
		s.route("result/leagueround", r -> {
			Integer roundId = r.id("round"), leagueId = r.id("id");
			if (leagueId == null && roundId == null) {
				State.Team team = r.user == null || r.user.teamId == null ? null : st.teams.get(r.user.teamId);
				leagueId = team == null ? 1 : team.leagueId;
			}
			State.Round round = roundId == null ? null : st.rounds.get(roundId);
			if (roundId != null && round == null) {
				r.error("result.round.notExists", "Unknown round.");
				return;
			}
			int league = round != null ? round.leagueId : leagueId;
			if (!st.leagues.containsKey(league)) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			long now = st.now();
			List<State.Round> rounds = new ArrayList<>();
			for (State.Round o : st.rounds.values()) {
				if (o.leagueId == league) {
					rounds.add(o);
				}
			}
			rounds.sort(Comparator.comparingInt(o -> o.number));
			if (round == null) {
				for (State.Round o : rounds) {
					if (round == null || o.date <= now) {
						round = o;
					}
				}
			}
			if (round == null) {
				r.error("result.round.notExists", "This league has no rounds.");
				return;
			}
			int i = rounds.indexOf(round);
			Xml x = new Xml().open("round", "id", round.id, "next", i + 1 < rounds.size() ? rounds.get(i + 1).id : "x",
					"previous", i > 0 ? rounds.get(i - 1).id : "x", "leaguename", st.leagues.get(league).name)
					.el("name", round.name).el("date", round.date).open("games");
			for (State.Game g : st.games.values()) {
				if (g.roundId == round.id) {
					game(x, st, g, now, false, null);
				}
			}
			r.xml(x);
		});

		// The games of league "league" and the leagues below it in time order, paged (page, pagesize).
		s.route("result/leaguematchlist", r -> {
			Integer leagueId = r.id("league");
			if (leagueId == null || !st.leagues.containsKey(leagueId)) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			Set<Integer> tree = st.leagueTree(leagueId);
			long now = st.now();
			List<State.Game> list = new ArrayList<>();
			for (State.Game g : st.games.values()) {
				if (tree.contains(g.leagueId)) {
					list.add(g);
				}
			}
			list.sort(Comparator.comparingLong((State.Game g) -> g.start).thenComparingInt(g -> g.id));
			int page = r.page();
			Xml x = new Xml().open("games", "itemcount", list.size(), "page", page);
			for (State.Game g : State.page(list, page, r.pageSize(20))) {
				game(x, st, g, now, false, leagueId);
			}
			r.xml(x);
		});

		// The players of team "id" (optionally of one position, pos=g/d/m/f/s) by position and
		// number, with their statistics from the events of the team's games so far.
		s.route("result/teamplayerlist", r -> {
			Integer teamId = r.id("id");
			State.Team team = teamId == null ? null : st.teams.get(teamId);
			if (team == null) {
				r.error("result.team.notExists", "Unknown team.");
				return;
			}
			String pos = r.p("pos");
			List<State.Player> list = new ArrayList<>();
			for (State.Player p : st.players.values()) {
				if (p.teamId == team.id && (pos == null || p.position.equalsIgnoreCase(pos))) {
					list.add(p);
				}
			}
			list.sort(Comparator.comparingInt((State.Player p) -> "GDMFS".indexOf(p.position)).thenComparingInt(p -> p.number));
			long now = st.now();
			Xml x = new Xml().open("profiles", "itemcount", list.size());
			for (State.Player p : list) {
				x.open("profile").el("id", p.id).el("name", p.name).el("number", p.number).el("position", p.position)
						.el("picture", "http://api.sportsteam.example/user/avatar/90x90x4/" + team.avatarId)
						.el("team", team.name, "id", team.id, "avatarid", team.avatarId);
				playerStats(x, st, p, now);
				x.close();
			}
			r.xml(x);
		});
	}

	private static void tally(int[] row, int scored, int conceded) {
		row[scored > conceded ? 0 : scored == conceded ? 1 : 2]++;
		row[3] += scored;
		row[4] += conceded;
		row[5] += scored > conceded ? 3 : scored == conceded ? 1 : 0;
	}

	/**
	 * A player's statistics from the events of his team's games that have kicked off: a player
	 * starts unless he comes on as a substitute; he leaves with substitute_out or a red card.
	 */
	private static void playerStats(Xml x, State st, State.Player p, long now) {
		int played = 0, completed = 0, minutes = 0, subbedOut = 0, subbedIn = 0, goals = 0, yellow = 0, doubleYellow = 0, red = 0;
		for (State.Game g : st.teamGames(p.teamId)) {
			int status = g.status(now);
			if (status == 0) {
				continue;
			}
			int clock = status == 2 ? 90 : g.minute(now), from = 0, to = clock, yellows = 0;
			boolean on = true;
			for (State.Event e : g.events) {
				if (e.playerId == null || e.playerId != p.id) {
					continue;
				}
				if (e.type.equals("substitute_in")) {
					on = e.minute <= clock;
					from = e.minute;
				}
				if (e.minute > clock) {
					continue;
				}
				switch (e.type) {
					case "substitute_in": subbedIn++; break;
					case "substitute_out": to = e.minute; subbedOut++; break;
					case "redcard": to = e.minute; red++; break;
					case "yellowcard": yellow++; yellows++; break;
					case "goal": goals++; break;
					default: break;
				}
			}
			if (!on) {
				continue;
			}
			played++;
			minutes += Math.max(0, to - from);
			doubleYellow += yellows >= 2 ? 1 : 0;
			if (status == 2 && from == 0 && to == clock) {
				completed++;
			}
		}
		x.el("gamesplayed", played).el("gamescompleted", completed).el("fullgames", completed)
				.el("timeplayedtotal", minutes).el("timeplayedaverage", played == 0 ? 0 : minutes / played)
				.el("timessubstituted", subbedOut).el("timesunsubstituted", subbedIn).el("goals", goals)
				.el("yellowcards", yellow).el("doubleyellowcards", doubleYellow).el("redcards", red).el("owngoals", 0);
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
