// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// the server's in-memory state (api.md section 8), seeded at start from stubs/server/data.txt.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class State {

	public static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/** A user counts as online this long after his last request (or his seeded "seen" time). */
	public static final long ONLINE_MS = 15 * MINUTE;
	/** Real minutes from kick-off to the final whistle (two halves, the break, stoppage time). */
	public static final int GAME_LENGTH = 110;

	public static class User {
		public int id, avatarId;
		public String email, password, nick, firstname, lastname, gender, mobilephone, language = "en",
				membercard, membercardoptional, description, visibility = "public",
				facebookId, facebookToken, statusMessage;
		public Integer teamId, clubOf;
		public Long birthday, resetRequested;
		public long created, lastSeen, statusTime;
		public boolean confirmed = true;
		public final Set<Integer> friends = new TreeSet<>(), sentRequests = new TreeSet<>(),
				dismissedSuggestions = new TreeSet<>(), followedLeagues = new TreeSet<>();
		public final Map<String, Boolean> emailSettings = new LinkedHashMap<>();
	}

	/** A Facebook account as Facebook knows it (the server resolves an access token to it). */
	public static class FacebookAccount {
		public String id, token, email;
	}

	public static class League {
		public int id;
		public Integer topId;
		public String name;
		public boolean registerable;
	}

	public static class Team {
		public int id, leagueId, avatarId;
		public String name, shortName;
	}

	public static class Player {
		public int id, teamId, number;
		public String name, position;
	}

	public static class Round {
		public int id, leagueId, number;
		public String name;
		public long date;
	}

	public static class Event {
		public int minute;
		public String type, player, text;
		public Integer teamId, playerId;

		Event(int minute, String type, Integer teamId, Player p, String text) {
			this.minute = minute;
			this.type = type;
			this.teamId = teamId;
			this.playerId = p == null ? null : p.id;
			this.player = p == null ? null : p.name;
			this.text = text;
		}
	}

	public static class Game {
		public int id, leagueId, roundId, homeId, awayId;
		public long start;
		/** Everything that happens in the game, by minute; visibleEvents shows what happened by now. */
		public final List<Event> events = new ArrayList<>();

		public int realMinutes(long now) {
			return (int) Math.floorDiv(now - start, MINUTE);
		}

		/** 0 scheduled, 1 live, 2 finished. */
		public int status(long now) {
			int m = realMinutes(now);
			return m < 0 ? 0 : m < GAME_LENGTH ? 1 : 2;
		}

		/** The match clock: 45 during the break, 90 at most. */
		public int minute(long now) {
			int m = realMinutes(now);
			return m < 45 ? Math.max(m, 0) : m < 60 ? 45 : Math.min(90, m - 15);
		}

		/** The events that have happened by now, with gamestarted/halftime/gameended added. */
		public List<Event> visibleEvents(long now) {
			List<Event> out = new ArrayList<>();
			int status = status(now);
			if (status == 0) {
				return out;
			}
			int clock = status == 2 ? 90 : minute(now);
			boolean half = status == 2 || realMinutes(now) >= 45, halfDone = false;
			out.add(new Event(0, "gamestarted", null, null, null));
			for (Event e : events) {
				if (status == 1 && e.minute > clock) {
					break;
				}
				if (half && !halfDone && e.minute > 45) {
					out.add(new Event(45, "halftime", null, null, null));
					halfDone = true;
				}
				out.add(e);
			}
			if (half && !halfDone) {
				out.add(new Event(45, "halftime", null, null, null));
			}
			if (status == 2) {
				out.add(new Event(90, "gameended", null, null, null));
			}
			return out;
		}

		public int goals(int teamId, long now) {
			int n = 0;
			for (Event e : visibleEvents(now)) {
				if (e.type.equals("goal") && Objects.equals(e.teamId, teamId)) {
					n++;
				}
			}
			return n;
		}
	}

	/** One comment store; kind is message, game, file, feeditem or event. */
	public static class Comment {
		public int id, targetId, authorId;
		public String kind, content;
		public long time;
	}

	/** A message to one user (toId) or a team message to the supporters of teamId. */
	public static class Message {
		public int id, fromId;
		public Integer toId, teamId, imageFileId;
		public String title, content, videourl, videopreview;
		public long time;
		public final Set<Integer> readBy = new TreeSet<>(), deletedBy = new TreeSet<>();
	}

	public static class Notification {
		public int id, userId, type, fromId;
		public String targetId, content;
		public long created;
		public boolean read;
		public Integer feedId, eventId, albumId, fileId;
		public final List<Integer> friends = new ArrayList<>();
	}

	/** A commentable event item: a status change or an avatar change. */
	public static class UserEvent {
		public int id, userId;
		public String kind;
		public long time;
	}

	/** An invitation that a user sent to an e-mail address or (by SMS) to a phone number. */
	public static class Invitation {
		public int id, fromId;
		public String email, cell, message;
		public long time;
	}

	/** A news item of a league feed or a team feed. */
	public static class NewsItem {
		public int id, feedId;
		public Integer leagueId, teamId;
		public String lang = "en", title, content, image, link, copyright;
		public long time;
	}

	public static class Album {
		public int id, ownerId, type;
		public String name;
		public long updated;
		public Integer thumbId;
	}

	public static class MediaFile {
		public int id, albumId, ownerId;
		public String type = "photo", name, description;
		public long created;
		public byte[] bytes;
	}

	public final long loaded = now();
	private int nextId = 10000;
	private final SecureRandom random = new SecureRandom();

	public final Map<Integer, User> users = new TreeMap<>();
	public final Map<String, Integer> sessions = new HashMap<>();
	public final Map<String, FacebookAccount> facebookByToken = new HashMap<>();
	public final Map<Integer, League> leagues = new TreeMap<>();
	public final Map<Integer, Team> teams = new TreeMap<>();
	public final Map<Integer, Player> players = new TreeMap<>();
	public final Map<Integer, Round> rounds = new TreeMap<>();
	public final Map<Integer, Game> games = new TreeMap<>();
	public final Map<Integer, Comment> comments = new TreeMap<>();
	public final Map<Integer, Message> messages = new TreeMap<>();
	public final Map<Integer, Notification> notifications = new TreeMap<>();
	public final Map<Integer, UserEvent> userEvents = new TreeMap<>();
	public final Map<Integer, NewsItem> news = new TreeMap<>();
	public final Map<Integer, Album> albums = new TreeMap<>();
	public final Map<Integer, MediaFile> files = new TreeMap<>();
	public final Map<Integer, Invitation> invitations = new TreeMap<>();
	/** Uploaded avatar pictures by avatar id (user and team avatar ids share one namespace). */
	public final Map<Integer, byte[]> avatarImages = new HashMap<>();

	/** A new user with the defaults (avatar id = user id, e-mail settings on), registered in users. */
	public User newUser(int id) {
		User u = new User();
		u.id = id;
		u.avatarId = id;
		u.created = now();
		// The e-mail settings the app has labels for; all on except the weekly summary.
		for (String setting : new String[] {"dailysummary", "weeklysummary", "messageteam", "messageprivate",
				"newsfeedcomment", "friendrequest", "friendupload", "friendaccept", "friendstatus", "friendmessagecomment",
				"teammessagecomment", "friendavatar", "friendalbumupload", "albumitemcomment", "friendaddedfriend"}) {
			u.emailSettings.put(setting, !setting.equals("weeklysummary"));
		}
		users.put(id, u);
		return u;
	}

	/** The real time (not System.currentTimeMillis, which Robolectric swaps for its clock in classes it loads). */
	public long now() {
		return Instant.now().toEpochMilli();
	}

	/** A fresh id, unique across all kinds of things. */
	public int nextId() {
		return nextId++;
	}

	// ---- users and sessions

	public User userByEmail(String email) {
		if (email == null) {
			return null;
		}
		for (User u : users.values()) {
			if (u.email.equalsIgnoreCase(email.trim())) {
				return u;
			}
		}
		return null;
	}

	public User userByFacebookId(String facebookId) {
		for (User u : users.values()) {
			if (u.facebookId != null && u.facebookId.equals(facebookId)) {
				return u;
			}
		}
		return null;
	}

	public String newSession(User u) {
		String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		sessions.put(sid, u.id);
		u.lastSeen = now();
		return sid;
	}

	public User userForSession(String sid) {
		Integer id = sid == null ? null : sessions.get(sid);
		return id == null ? null : users.get(id);
	}

	public boolean isOnline(User u, long now) {
		return u.lastSeen > 0 && now - u.lastSeen < ONLINE_MS;
	}

	/** Whether viewer (null = guest) may see the full profile of u. */
	public boolean canSee(User viewer, User u) {
		return u.visibility.equals("public")
				|| viewer != null && (viewer.id == u.id || u.visibility.equals("friend") && u.friends.contains(viewer.id));
	}

	public List<User> usersOf(Iterable<Integer> ids) {
		List<User> out = new ArrayList<>();
		for (Integer id : ids) {
			if (users.containsKey(id)) {
				out.add(users.get(id));
			}
		}
		return out;
	}

	/** Users with a pending friend request to u. */
	public List<User> incomingRequests(User u) {
		return users.values().stream().filter(o -> o.sentRequests.contains(u.id)).collect(Collectors.toList());
	}

	public void befriend(User a, User b) {
		a.friends.add(b.id);
		b.friends.add(a.id);
		a.sentRequests.remove(b.id);
		b.sentRequests.remove(a.id);
	}

	public void requestFriend(User from, User to) {
		from.sentRequests.add(to.id);
		notify(to, 4, from, "" + from.id, null);
	}

	public Notification notify(User to, int type, User from, String targetId, String content) {
		Notification n = new Notification();
		n.id = nextId();
		n.userId = to.id;
		n.type = type;
		n.fromId = from.id;
		n.targetId = targetId;
		n.content = content;
		n.created = now();
		notifications.put(n.id, n);
		return n;
	}

	/** A status change: a commentable event, the user's status when it is his newest, notification 7 to his friends. */
	public UserEvent setStatus(User u, String text, long at) {
		UserEvent e = new UserEvent();
		e.id = nextId();
		e.userId = u.id;
		e.kind = "status";
		e.time = at;
		userEvents.put(e.id, e);
		if (at >= u.statusTime) {
			u.statusMessage = text;
			u.statusTime = at;
		}
		for (User friend : usersOf(u.friends)) {
			Notification n = notify(friend, 7, u, "" + u.id, text);
			n.eventId = e.id;
			n.created = at;
		}
		return e;
	}

	public boolean avatarExists(int avatarId) {
		return avatarImages.containsKey(avatarId)
				|| users.values().stream().anyMatch(u -> u.avatarId == avatarId)
				|| teams.values().stream().anyMatch(t -> t.avatarId == avatarId);
	}

	public String teamName(Integer teamId) {
		Team t = teamId == null ? null : teams.get(teamId);
		return t == null ? null : t.name;
	}

	// ---- sports data

	/** The league and all leagues below it. */
	public Set<Integer> leagueTree(int leagueId) {
		Set<Integer> out = new TreeSet<>();
		out.add(leagueId);
		boolean grew = true;
		while (grew) {
			grew = false;
			for (League l : leagues.values()) {
				if (l.topId != null && out.contains(l.topId) && out.add(l.id)) {
					grew = true;
				}
			}
		}
		return out;
	}

	/** All games of a team, in chronological order. */
	public List<Game> teamGames(int teamId) {
		return games.values().stream().filter(g -> g.homeId == teamId || g.awayId == teamId)
				.sorted(Comparator.comparingLong((Game g) -> g.start).thenComparingInt(g -> g.id))
				.collect(Collectors.toList());
	}

	/** A corrected result: a goal (no scorer known) added to a game, the score texts of its goals recounted. */
	public synchronized void addGoal(int gameId, int minute, boolean home) {
		Game g = games.get(gameId);
		g.events.add(new Event(minute, "goal", home ? g.homeId : g.awayId, null, null));
		g.events.sort(Comparator.comparingInt(e -> e.minute));
		int h = 0, a = 0;
		for (Event e : g.events) {
			if (e.type.equals("goal")) {
				h += e.teamId == g.homeId ? 1 : 0;
				a += e.teamId == g.awayId ? 1 : 0;
				e.text = h + "-" + a;
			}
		}
	}

	public int liveGames(long now) {
		return (int) games.values().stream().filter(g -> g.status(now) == 1).count();
	}

	public int commentCount(String kind, int targetId) {
		return (int) comments.values().stream().filter(c -> c.kind.equals(kind) && c.targetId == targetId).count();
	}

	/** The comments on one target (kind as Comment.kind), oldest first. */
	public List<Comment> commentsOn(String kind, int targetId) {
		return comments.values().stream().filter(c -> c.kind.equals(kind) && c.targetId == targetId)
				.sorted(Comparator.comparingLong((Comment c) -> c.time).thenComparingInt(c -> c.id))
				.collect(Collectors.toList());
	}

	/** One page of comments as comment elements (api.md 6.9). */
	public void writeComments(Xml x, List<Comment> list, int page, int size) {
		for (Comment c : page(list, page, size)) {
			User a = users.get(c.authorId);
			x.open("comment", "id", c.id).open("profile", "id", a.id).el("nick", a.nick).el("avatarid", a.avatarId).close()
					.el("content", c.content).el("time", c.time).close();
		}
	}

	/** The page (0-based) of a list. */
	public static <T> List<T> page(List<T> all, int page, int size) {
		int from = (int) Math.min((long) page * size, all.size());
		return all.subList(from, Math.min(all.size(), from + size));
	}

	public static int pageCount(int items, int size) {
		return (items + size - 1) / size;
	}

	// ---- the seed file

	public static State load(Path file) {
		try {
			State st = new State();
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i).trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				try {
					st.seed(line);
				} catch (RuntimeException e) {
					throw new IllegalArgumentException(file + ":" + (i + 1) + ": " + e.getMessage(), e);
				}
			}
			st.finishSeed();
			return st;
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
		}
	}

	public static State load() {
		return load(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.txt")));
	}

	private void seed(String line) {
		String[] parts = line.split("\\|");
		Map<String, String> f = new HashMap<>();
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq < 0) {
				throw new IllegalArgumentException("not key=value: " + parts[i]);
			}
			f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
		}
		switch (parts[0]) {
			case "user": {
				User u = newUser(num(f, "id"));
				if (f.containsKey("avatar")) {
					u.avatarId = num(f, "avatar");
				}
				u.email = need(f, "email");
				u.password = need(f, "password");
				u.nick = need(f, "nick");
				u.firstname = f.get("first");
				u.lastname = f.get("last");
				u.gender = f.get("gender");
				u.mobilephone = f.get("phone");
				u.language = f.getOrDefault("lang", "en");
				u.membercard = f.get("card");
				u.description = f.get("about");
				u.visibility = f.getOrDefault("visibility", "public");
				u.facebookId = f.get("fb");
				u.teamId = f.containsKey("team") ? num(f, "team") : null;
				u.clubOf = f.containsKey("club") ? num(f, "club") : null;
				u.birthday = f.containsKey("born") ? dayStart(LocalDate.parse(f.get("born"))) : null;
				u.confirmed = !"false".equals(f.get("confirmed"));
				u.created = f.containsKey("created") ? when(f.get("created")) : loaded;
				u.lastSeen = f.containsKey("seen") ? when(f.get("seen")) : 0;
				u.statusMessage = f.get("status");
				u.statusTime = f.containsKey("statusat") ? when(f.get("statusat")) : u.created;
				for (String l : list(f.get("follow"))) {
					u.followedLeagues.add(Integer.parseInt(l));
				}
				break;
			}
			case "friend":
				befriend(user(num(f, "a")), user(num(f, "b")));
				break;
			case "request":
				requestFriend(user(num(f, "from")), user(num(f, "to")));
				break;
			case "facebook": {
				FacebookAccount a = new FacebookAccount();
				a.id = need(f, "id");
				a.token = need(f, "token");
				a.email = need(f, "email");
				facebookByToken.put(a.token, a);
				break;
			}
			case "league": {
				League l = new League();
				l.id = num(f, "id");
				l.topId = f.containsKey("top") ? num(f, "top") : null;
				l.name = need(f, "name");
				l.registerable = "true".equals(f.get("registerable"));
				leagues.put(l.id, l);
				break;
			}
			case "team": {
				Team t = new Team();
				t.id = num(f, "id");
				t.leagueId = num(f, "league");
				t.avatarId = f.containsKey("avatar") ? num(f, "avatar") : 100 + t.id;
				t.name = need(f, "name");
				t.shortName = f.get("short");
				teams.put(t.id, t);
				break;
			}
			case "players":
				// list=<shirt number> <position> <name>, ...
				for (String entry : list(need(f, "list"))) {
					String[] w = entry.split(" ", 3);
					Player p = new Player();
					p.teamId = num(f, "team");
					p.number = Integer.parseInt(w[0]);
					p.id = p.teamId * 100 + p.number;
					p.position = w[1];
					p.name = w[2];
					players.put(p.id, p);
				}
				break;
			case "game": {
				Game g = new Game();
				g.id = num(f, "id");
				g.leagueId = num(f, "league");
				g.homeId = num(f, "home");
				g.awayId = num(f, "away");
				g.roundId = g.leagueId * 100 + num(f, "round");
				g.start = f.containsKey("day")
						? LocalDate.now().plusDays(num(f, "day")).atTime(LocalTime.parse(f.getOrDefault("time", "15:00")))
								.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
						: when(need(f, "at"));
				seedEvents(g, f.get("ev"));
				games.put(g.id, g);
				break;
			}
			case "message": {
				Message m = new Message();
				m.id = num(f, "id");
				m.fromId = user(num(f, "from")).id;
				m.toId = f.containsKey("to") ? user(num(f, "to")).id : null;
				m.teamId = f.containsKey("team") ? num(f, "team") : null;
				m.title = f.get("title");
				m.content = f.get("text");
				m.time = when(f.getOrDefault("at", "0m"));
				if ("true".equals(f.get("read")) && m.toId != null) {
					m.readBy.add(m.toId);
				}
				messages.put(m.id, m);
				break;
			}
			case "news": {
				NewsItem n = new NewsItem();
				n.id = num(f, "id");
				n.feedId = num(f, "feed");
				n.leagueId = f.containsKey("league") ? num(f, "league") : null;
				n.teamId = f.containsKey("team") ? num(f, "team") : null;
				n.lang = f.getOrDefault("lang", "en");
				n.title = need(f, "title");
				n.content = f.get("text");
				n.image = f.getOrDefault("image", "none");
				n.link = f.get("link");
				n.copyright = f.get("copyright");
				n.time = when(f.getOrDefault("at", "0m"));
				news.put(n.id, n);
				break;
			}
			case "status":
				setStatus(user(num(f, "user")), need(f, "text"), when(f.getOrDefault("at", "0m")));
				break;
			case "album": {
				Album a = new Album();
				a.id = num(f, "id");
				a.ownerId = user(num(f, "owner")).id;
				a.name = need(f, "name");
				a.updated = when(f.getOrDefault("at", "0m"));
				albums.put(a.id, a);
				break;
			}
			case "photo": {
				// A photo of an album; its picture is a small generated PNG of one colour.
				MediaFile m = new MediaFile();
				m.id = num(f, "id");
				m.albumId = num(f, "album");
				m.ownerId = albums.get(m.albumId).ownerId;
				m.name = need(f, "name");
				m.description = f.get("text");
				m.created = when(f.getOrDefault("at", "0m"));
				m.bytes = MediaApi.solidPng(64, 48, MediaApi.colour(m.id));
				files.put(m.id, m);
				break;
			}
			case "photocomment": {
				Comment c = new Comment();
				c.id = num(f, "id");
				c.kind = "file";
				c.targetId = num(f, "photo");
				c.authorId = user(num(f, "from")).id;
				c.content = need(f, "text");
				c.time = when(f.getOrDefault("at", "0m"));
				comments.put(c.id, c);
				break;
			}
			default:
				throw new IllegalArgumentException("unknown record kind " + parts[0]);
		}
	}

	/** ev=<minute> <goal|yellow|red|sub> <H|A><shirt>[ <H|A><shirt>], ... (sub: player in, player out). */
	private void seedEvents(Game g, String ev) {
		int home = 0, away = 0;
		List<String> entries = new ArrayList<>(list(ev));
		entries.sort(Comparator.comparingInt(e -> Integer.parseInt(e.split(" ")[0])));
		for (String entry : entries) {
			String[] w = entry.split(" ");
			int minute = Integer.parseInt(w[0]);
			boolean isHome = w[2].charAt(0) == 'H';
			int teamId = isHome ? g.homeId : g.awayId;
			Player p = player(teamId, w[2]);
			switch (w[1]) {
				case "goal":
					if (isHome) {
						home++;
					} else {
						away++;
					}
					g.events.add(new Event(minute, "goal", teamId, p, home + "-" + away));
					break;
				case "yellow":
					g.events.add(new Event(minute, "yellowcard", teamId, p, null));
					break;
				case "red":
					g.events.add(new Event(minute, "redcard", teamId, p, null));
					break;
				case "sub":
					g.events.add(new Event(minute, "substitute_out", teamId, player(teamId, w[3]), null));
					g.events.add(new Event(minute, "substitute_in", teamId, p, null));
					break;
				default:
					throw new IllegalArgumentException("unknown event " + entry);
			}
		}
	}

	private Player player(int teamId, String ref) {
		Player p = players.get(teamId * 100 + Integer.parseInt(ref.substring(1)));
		if (p == null) {
			throw new IllegalArgumentException("no player " + ref + " in team " + teamId);
		}
		return p;
	}

	/** Rounds follow from the games: league L round n has id L*100+n, its date is its first kick-off. */
	private void finishSeed() {
		for (Game g : games.values()) {
			Round r = rounds.get(g.roundId);
			if (r == null) {
				r = new Round();
				r.id = g.roundId;
				r.leagueId = g.leagueId;
				r.number = g.roundId % 100;
				r.name = "Round " + r.number;
				r.date = g.start;
				rounds.put(r.id, r);
			}
			r.date = Math.min(r.date, g.start);
		}
	}

	private User user(int id) {
		User u = users.get(id);
		if (u == null) {
			throw new IllegalArgumentException("no user " + id);
		}
		return u;
	}

	/** -35m, +2h, -3d: relative to the server start. */
	private long when(String rel) {
		long unit = rel.endsWith("d") ? DAY : rel.endsWith("h") ? HOUR : MINUTE;
		return loaded + Long.parseLong(rel.substring(0, rel.length() - 1).replace("+", "")) * unit;
	}

	private static long dayStart(LocalDate d) {
		return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	private static List<String> list(String s) {
		List<String> out = new ArrayList<>();
		if (s != null) {
			for (String e : s.split(",")) {
				if (!e.trim().isEmpty()) {
					out.add(e.trim());
				}
			}
		}
		return out;
	}

	private static String need(Map<String, String> f, String key) {
		String v = f.get(key);
		if (v == null || v.isEmpty()) {
			throw new IllegalArgumentException("missing " + key);
		}
		return v;
	}

	private static int num(Map<String, String> f, String key) {
		return Integer.parseInt(need(f, key));
	}
}
