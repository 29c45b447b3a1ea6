// Part of the replacement server for the app's web API (a stand-in used for tests and the start):
// media/* endpoints (media/thumb) and the small generated pictures (plain PNGs, headless AWT).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class MediaApi {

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
