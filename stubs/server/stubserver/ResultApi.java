// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// result/* endpoints (leagues, teams, games, league table; api.md 6.12, 6.15, 6.16, 6.18) and the game element they share.
package stubserver;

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

		// The table of league "id" (and the leagues below it) from its finished games: 3/1/0 points,
		// ordered by points, goal difference, goals for. Public.
		s.route("result/leaguetable", r -> {
			Integer id = r.id("id");
			if (id == null || !st.leagues.containsKey(id)) {
				r.error("result.league.notExists", "Unknown league.");
				return;
			}
			Set<Integer> tree = st.leagueTree(id);
			long now = st.now();
			Map<Integer, int[]> rows = new LinkedHashMap<>(); // played, win, draw, lost, gf, ga, points
			for (State.Team t : st.teams.values()) {
				if (tree.contains(t.leagueId)) {
					rows.put(t.id, new int[7]);
				}
			}
			for (State.Game g : st.games.values()) {
				if (tree.contains(g.leagueId) && g.status(now) == 2 && rows.containsKey(g.homeId) && rows.containsKey(g.awayId)) {
					int home = g.goals(g.homeId, now), away = g.goals(g.awayId, now);
					tally(rows.get(g.homeId), home, away);
					tally(rows.get(g.awayId), away, home);
				}
			}
			List<Integer> order = new ArrayList<>(rows.keySet());
			order.sort(Comparator.comparingInt((Integer t) -> -rows.get(t)[6])
					.thenComparingInt(t -> rows.get(t)[5] - rows.get(t)[4]).thenComparingInt(t -> -rows.get(t)[4]));
			Xml x = new Xml().open("leaguetable", "id", id, "name", st.leagues.get(id).name);
			for (int i = 0; i < order.size(); i++) {
				State.Team t = st.teams.get(order.get(i));
				int[] v = rows.get(t.id);
				x.open("row").el("id", t.id).el("pos", i + 1).el("name", t.name).el("avatarid", t.avatarId).el("gamesplayed", v[0])
						.el("win", v[1]).el("draw", v[2]).el("lost", v[3]).el("gf", v[4]).el("ga", v[5]).el("points", v[6]).close();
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

	private static void tally(int[] v, int goalsFor, int goalsAgainst) {
		int result = goalsFor > goalsAgainst ? 1 : goalsFor == goalsAgainst ? 2 : 3;
		v[0]++;
		v[result]++;
		v[4] += goalsFor;
		v[5] += goalsAgainst;
		v[6] += result == 1 ? 3 : result == 2 ? 1 : 0;
	}

	private static void team(Xml x, String element, State.Team t) {
		x.open(element, "id", t.id, "avatarid", t.avatarId).el("name", t.name).close();
	}
}
