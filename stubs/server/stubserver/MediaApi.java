// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// media/* endpoints: albums, their files, file comments, uploads (api.md 6.9, 6.13, 6.14, 6.23, 7.2, 7.3)
// and the small generated pictures (plain PNGs, headless AWT).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class MediaApi {

	/** File comments per page (the app sends no page size). */
	static final int PAGE_SIZE = 10;

	static void register(StubServer s, State st) {
		// media/thumb?&width=W&height=H&alpha=A&url=<URLEncoder-encoded url>: a stored file of
		// this server (.../media/file/{id}) scaled to W x H, else one colour from the url.
		s.route("media/thumb", r -> {
			Map<String, String> q = r.formQuery();
			int w = size(q.get("width"), 100), h = size(q.get("height"), w);
			String url = String.valueOf(q.get("url"));
			Matcher m = Pattern.compile("/media/file/(\\d+)").matcher(url);
			State.MediaFile file = m.find() ? st.files.get(Integer.valueOf(m.group(1))) : null;
			byte[] png = file == null || file.bytes == null ? null : scaled(file.bytes, w, h);
			r.png(png != null ? png : solidPng(w, h, colour(url.hashCode())));
		});

		// The bytes of stored file {id} as they were sent; an unknown file is one colour.
		s.route("media/file", r -> {
			State.MediaFile f = r.rest.matches("\\d+") ? st.files.get(Integer.valueOf(r.rest)) : null;
			if (f == null || f.bytes == null) {
				r.png(solidPng(100, 100, colour(r.rest.hashCode())));
			} else {
				r.bytes(f.bytes, f.bytes.length > 1 && (f.bytes[0] & 0xFF) == 0xFF && (f.bytes[1] & 0xFF) == 0xD8 ? "image/jpeg"
						: f.bytes.length > 0 && (f.bytes[0] & 0xFF) == 0x89 ? "image/png" : "application/octet-stream");
			}
		});

		// The albums of user "id" that the viewer may see. Only <album> elements (api.md 6.13: the app
		// swallows errors here, an unknown or hidden user gives an empty list).
		s.route("media/albumlist", r -> {
			State.User owner = r.id("id") == null ? null : st.users.get(r.id("id"));
			List<State.Album> all = owner == null || !st.canSee(r.user, owner) ? List.of()
					: st.albums.values().stream().filter(a -> a.ownerId == owner.id).collect(Collectors.toList());
			Xml x = new Xml().open("albumlist", "itemcount", all.size());
			for (State.Album a : State.page(all, 0, r.pageSize(500))) {
				List<State.MediaFile> files = files(st, a.id);
				Integer thumb = a.thumbId != null && st.files.containsKey(a.thumbId) ? a.thumbId
						: files.isEmpty() ? null : files.get(files.size() - 1).id;
				x.open("album", "id", a.id, "type", a.type).el("name", a.name).el("updated", a.updated)
						.el("filecount", files.size()).el("thumbid", thumb).el("thumburl", thumb == null ? null : url(thumb)).close();
			}
			r.xml(x);
		});

		// The files of album "id" in album order.
		s.route("media/albumfilelist", r -> {
			State.Album a = album(st, r, "id");
			if (a == null) {
				return;
			}
			List<State.MediaFile> files = files(st, a.id);
			Xml x = new Xml().open("files", "itemcount", files.size());
			for (int i = 0; i < Math.min(files.size(), r.pageSize(500)); i++) {
				State.MediaFile f = files.get(i);
				x.open("file", "id", f.id, "type", f.type, "next", i + 1 < files.size() ? files.get(i + 1).id : "x",
						"prev", i > 0 ? files.get(i - 1).id : "x").el("name", f.name).el("description", f.description)
						.el("created", f.created).el("size", f.bytes == null ? 0 : f.bytes.length).el("thumb", f.id)
						.el("thumburl", url(f.id)).el("url", url(f.id)).empty("comments", "count", st.commentCount("file", f.id))
						.close();
			}
			r.xml(x);
		});

		// The comments on file "id", oldest first, paged.
		s.route("media/albumfilecomments", r -> {
			State.MediaFile f = file(st, r);
			if (f == null) {
				return;
			}
			List<State.Comment> all = st.commentsOn("file", f.id);
			Xml x = new Xml().open("comments", "itemcount", all.size());
			st.writeComments(x, all, r.page(), PAGE_SIZE);
			r.xml(x);
		});

		// POST name, type (0 photo, 1 video), id (the user's own id): a new album of the user.
		s.route("media/createalbum", r -> {
			State.User u = r.needUser();
			if (u == null) {
				return;
			}
			if (r.p("name") == null || r.p("name").trim().isEmpty()) {
				r.error("album.name.empty", "Please enter a name.");
				return;
			}
			State.Album a = new State.Album();
			a.id = st.nextId();
			a.ownerId = u.id;
			a.type = "1".equals(r.p("type")) ? 1 : 0;
			a.name = r.p("name").trim();
			a.updated = st.now();
			st.albums.put(a.id, a);
			r.ok();
		});

		// POST albumId: the user's own album and its files go.
		s.route("media/deletealbum", r -> {
			State.Album a = own(r, album(st, r, "albumId"));
			if (a != null) {
				for (State.MediaFile f : files(st, a.id)) {
					st.files.remove(f.id);
				}
				st.albums.remove(a.id);
				r.ok();
			}
		});

		// Multipart: part "media" (the picture), albumId, title, content. A photo in the user's own
		// album; his friends hear of it (notification 11).
		s.route("media/uploadalbumfile", r -> {
			State.Album a = own(r, album(st, r, "albumId"));
			if (a == null) {
				return;
			}
			byte[] bytes = r.files.get("media");
			if (bytes == null || bytes.length == 0) {
				r.error("media.file.empty", "No file was sent.");
			} else if (r.p("title") == null || r.p("title").trim().isEmpty()) {
				r.error("media.title.empty", "Please enter a title.");
			} else {
				State.MediaFile f = new State.MediaFile();
				f.id = st.nextId();
				f.albumId = a.id;
				f.ownerId = a.ownerId;
				f.name = r.p("title");
				f.description = r.p("content");
				f.created = st.now();
				f.bytes = bytes;
				st.files.put(f.id, f);
				a.updated = f.created;
				if (a.thumbId == null) {
					a.thumbId = f.id;
				}
				for (State.User friend : st.usersOf(r.user.friends)) {
					State.Notification n = st.notify(friend, 11, r.user, "" + f.id, f.name);
					n.albumId = a.id;
					n.fileId = f.id;
				}
				r.ok();
			}
		});

		// GET albumItemId: the user's own file goes.
		s.route("media/deletealbumfile", r -> {
			State.MediaFile f = file(st, r);
			if (f != null && own(r, st.albums.get(f.albumId)) != null) {
				st.files.remove(f.id);
				State.Album a = st.albums.get(f.albumId);
				if (Integer.valueOf(f.id).equals(a.thumbId)) {
					a.thumbId = null;
				}
				r.ok();
			}
		});

		// POST albumItemId, comment: a comment on a file; its owner hears of it (notification 12).
		s.route("media/commentalbumitem", r -> {
			State.User u = r.needUser();
			State.MediaFile f = u == null ? null : file(st, r);
			if (f == null || r.comment("Please enter a comment.") == null) {
				return;
			}
			State.Comment c = new State.Comment();
			c.id = st.nextId();
			c.kind = "file";
			c.targetId = f.id;
			c.authorId = u.id;
			c.content = r.p("comment");
			c.time = st.now();
			st.comments.put(c.id, c);
			if (f.ownerId != u.id) {
				State.Notification n = st.notify(st.users.get(f.ownerId), 12, u, "" + f.id, c.content);
				n.albumId = f.albumId;
				n.fileId = f.id;
			}
			r.ok();
		});
	}

	/** The canonical URL of a stored file. */
	static String url(int fileId) {
		return "http://api.photoblog.example/media/file/" + fileId;
	}

	/** The files of an album in album order (by id). */
	static List<State.MediaFile> files(State st, int albumId) {
		return st.files.values().stream().filter(f -> f.albumId == albumId)
				.sorted(Comparator.comparingInt(f -> f.id)).collect(Collectors.toList());
	}

	/** The album named by the parameter, or null after answering the error. */
	private static State.Album album(State st, Req r, String param) {
		State.Album a = r.id(param) == null ? null : st.albums.get(r.id(param));
		if (a == null) {
			r.error("album.notExists", "This album does not exist.");
		}
		return a;
	}

	/** The file named by "id" or "albumItemId", or null after answering the error. */
	private static State.MediaFile file(State st, Req r) {
		Integer id = r.id("id") != null ? r.id("id") : r.id("albumItemId");
		State.MediaFile f = id == null ? null : st.files.get(id);
		if (f == null) {
			r.error("file.notExists", "This photo does not exist.");
		}
		return f;
	}

	/** The album if the session's user owns it, else null after answering the error. */
	private static State.Album own(Req r, State.Album a) {
		if (a == null || r.needUser() == null) {
			return null;
		}
		if (a.ownerId != r.user.id) {
			r.error("album.notOwner", "This is not your album.");
			return null;
		}
		return a;
	}

	/** A width or height parameter ("90", "90.0"), kept between 1 and 1024. */
	static int size(String s, int def) {
		try {
			return Math.max(1, Math.min(1024, Math.round(Float.parseFloat(s))));
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** A clear colour derived from a seed. */
	static int colour(long seed) {
		float hue = (Math.floorMod(seed, 360)) / 360f;
		return Color.HSBtoRGB(hue, 0.55f, 0.85f) & 0xFFFFFF;
	}

	static byte[] solidPng(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		return png(img);
	}

	/** An uploaded picture scaled to W x H as PNG, or null when it is not a picture. */
	static byte[] scaled(byte[] picture, int w, int h) {
		try {
			BufferedImage in = ImageIO.read(new ByteArrayInputStream(picture));
			if (in == null) {
				return null;
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(in, 0, 0, w, h, null);
			g.dispose();
			return png(img);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
