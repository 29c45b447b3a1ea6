// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// feed/* endpoints: league and team news, one news item, its comments (api.md 6.9, 6.11, 6.23 type 19).
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class FeedApi {

	/** News items and comments per page (the app sends no page size). */
	static final int PAGE_SIZE = 10;
	/** The feed item time is a display string. */
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());

	static void register(StubServer s, State st) {
		// The news of team "team", newest first, paged. Public.
		s.route("feed/teamnews", r -> {
			Integer team = r.id("team");
			if (team == null || !st.teams.containsKey(team)) {
				r.error("feed.team.notExists", "Unknown team.");
				return;
			}
			r.xml(feed(st, n -> team.equals(n.teamId), r.page(), null));
		});

		// The news of league "league" in language "lang" (default: the user's language, else English),
		// newest first, paged. Public.
		s.route("feed/leaguenews", r -> {
			Integer league = r.id("league");
			if (league == null || !st.leagues.containsKey(league)) {
				r.error("feed.league.notExists", "Unknown league.");
				return;
			}
			String lang = r.p("lang") != null ? r.p("lang") : r.user != null ? r.user.language : "en";
			r.xml(feed(st, n -> league.equals(n.leagueId) && lang.equals(n.lang), r.page(), lang));
		});

		// Item "id" of feed "feedid", as a feed with that one item. Public.
		s.route("feed/newsitem", r -> {
			State.NewsItem n = item(st, r);
			if (n != null) {
				r.xml(feed(st, o -> o == n, 0, null));
			}
		});

		// The comments on item "id" of feed "feedid", oldest first, paged. Public.
		s.route("feed/feedcomments", r -> {
			State.NewsItem n = item(st, r);
			if (n == null) {
				return;
			}
			List<State.Comment> all = st.commentsOn("feeditem", n.id);
			Xml x = new Xml().open("comments", "itemcount", all.size());
			st.writeComments(x, all, r.page(), PAGE_SIZE);
			r.xml(x);
		});

		// POST comment, feedItemId, feedItemType (team/league, not needed: the ids name the item), feedId.
		s.route("feed/commentfeed", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			State.NewsItem n = news(st, r.id("feedId"), r.id("feedItemId"));
			if (n == null) {
				r.error("feed.item.notExists", "This news item does not exist.");
			} else if (r.comment("Please enter a comment.") != null) {
				State.Comment c = new State.Comment();
				c.id = st.nextId();
				c.kind = "feeditem";
				c.targetId = n.id;
				c.authorId = u.id;
				c.content = r.p("comment");
				c.time = st.now();
				st.comments.put(c.id, c);
				r.ok();
			}
		});
	}

	/** The item named by the parameters feedid and id, or null after answering the error. */
	private static State.NewsItem item(State st, Req r) {
		State.NewsItem n = news(st, r.id("feedid"), r.id("id"));
		if (n == null) {
			r.error("feed.item.notExists", "This news item does not exist.");
		}
		return n;
	}

	private static State.NewsItem news(State st, Integer feedId, Integer id) {
		State.NewsItem n = id == null ? null : st.news.get(id);
		return n == null || feedId == null || n.feedId != feedId ? null : n;
	}

	/**
	 * The feed document of the matching items; feed@id is their feed's id. Each item names its league or
	 * team: the app stores what the request named, so without them feed/newsitem (which names neither)
	 * would take a cached item out of its news list.
	 */
	private static Xml feed(State st, Predicate<State.NewsItem> which, int page, String lang) {
		List<State.NewsItem> all = st.news.values().stream().filter(which)
				.sorted(Comparator.comparingLong((State.NewsItem n) -> -n.time)).collect(Collectors.toList());
		Xml x = new Xml().open("feed", "id", all.isEmpty() ? null : all.get(0).feedId,
				"lang", lang != null ? lang : all.isEmpty() ? null : all.get(0).lang, "itemcount", all.size());
		for (State.NewsItem n : State.page(all, page, PAGE_SIZE)) {
			x.open("feeditem", "id", n.id).el("title", n.title).el("content", n.content).el("image", n.image)
					.el("time", TIME.format(Instant.ofEpochMilli(n.time))).el("link", n.link).el("copyright", n.copyright)
					.el("leagueid", n.leagueId).el("teamid", n.teamId)
					.empty("comments", "count", st.commentCount("feeditem", n.id)).close();
		}
		return x;
	}
}
