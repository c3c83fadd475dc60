/*
 * Runs the game on the Core base class and passes each frame, paint, key, pointer, pause and
 * resume on to whichever GameCallbacks sits in currentScreen, so changing screens means assigning
 * that field. On first start the menu becomes the current screen; init then loads texts, layout,
 * logo and settings. While loading is set, paint shows a centred logo on a plain fill instead of
 * the screen. The static fields are shared by every screen, among them the single Cup kept as
 * career.
 */
package sk.minotra.spf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import simple.core.Core;
import simple.input.InputEvent;
import simple.video.Graphics;
import simple.video.Image;

/** The MIDlet: loads the layout, texts and settings and hands the current screen everything. */
public final class MyApplication extends Core implements GameCallbacks {

	public static GameCallbacks currentScreen;
	public static GameCallbacks pendingScreen;
	public static FootballMenu menuScreen;
	public static GameScreen gameScreen;
	public static TutorialScreen tutorialScreen;
	public static Texts texts;
	public static Cup career = new Cup();
	public static boolean loading;
	public static boolean reloadMenuAssets = true;

	public static MyApplication getInstance() {
		return (MyApplication) Core.getInstance();
	}

	protected void startApp() {
		// This is null only before the first start, so a restarted app keeps the screen it had.
		if (currentScreen == null) {
			menuScreen = new FootballMenu();
			currentScreen = menuScreen;
		}
		super.startApp();
	}

	/** Loads what every screen needs, once. */
	public void init() {
		// texts is set only below, so any later call does nothing.
		if (texts != null) {
			return;
		}
		texts = new Texts("/en.txt");
		GameAssets.loadLayoutConstants();
		GameAssets.loadLogoIcon();
		GameAssets.joystickEnabled = getScreen().hasPointerEvents();
		Constants.initSettings();
	}

	/** A match screen is being made: show the loading screen until it is ready. */
	public void prepareScreen() {
		loading = true;
	}

	public static void finishLoading() {
		loading = false;
	}

	/** Reads the indexed PNG at path with the colours of palette file palette in place of its own. */
	public static Image loadPalettedImage(String palette, String path) {
		byte[] png = readResource(path);
		byte[] colours = readResource("/" + palette);
		// A PNG's chunks follow its 8-byte signature; each is a 4-byte length, a 4-byte type, the
		// data and a 4-byte CRC, hence length + 12 to step over one.
		int at = 8;
		while (at < png.length) {
			int length = readInt(png, at);
			if (png[at + 4] == 'P' && png[at + 5] == 'L' && png[at + 6] == 'T' && png[at + 7] == 'E') {
				break;
			}
			at += length + 12;
		}
		int oldLength = readInt(png, at);
		byte[] out = new byte[png.length - oldLength + colours.length];
		System.arraycopy(png, 0, out, 0, at);
		writeInt(out, at, colours.length);
		System.arraycopy(png, at + 4, out, at + 4, 4);
		System.arraycopy(colours, 0, out, at + 8, colours.length);
		CRC32 crc = new CRC32();
		// The CRC covers the type and the data. For 16 colours, which is 48 bytes of palette, it
		// runs over 52 bytes starting at the type.
		crc.update(out, at + 4, colours.length + 4);
		writeInt(out, at + 8 + colours.length, (int) crc.getValue());
		// This is the first byte after the old chunk's CRC; everything from there on is copied
		// unchanged.
		int rest = at + 12 + oldLength;
		System.arraycopy(png, rest, out, at + 12 + colours.length, png.length - rest);
		return new Image(out);
	}

	/**
	 * Reads big-endian, as PNG stores its lengths and CRCs.
	 */
	private static int readInt(byte[] b, int at) {
		return (b[at] & 255) << 24 | (b[at + 1] & 255) << 16 | (b[at + 2] & 255) << 8 | b[at + 3] & 255;
	}

	private static void writeInt(byte[] b, int at, int value) {
		b[at] = (byte) (value >> 24);
		b[at + 1] = (byte) (value >> 16);
		b[at + 2] = (byte) (value >> 8);
		b[at + 3] = (byte) value;
	}

	static byte[] readResource(String path) {
		try {
			InputStream in = MyApplication.class.getResourceAsStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// An IOException while reading stops the caller, with the path in the message.
			throw new RuntimeException("no resource " + path);
		}
	}

	public void update(long delta) {
		currentScreen.update(delta);
	}

	public void paint(Graphics g) {
		if (loading) {
			g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
			g.setColor(0x576600);
			g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
			GameAssets.logoImage.draw(g, GameAssets.screenWidth - GameAssets.logoImage.getWidth() >> 1,
					GameAssets.screenHeight - GameAssets.logoImage.getHeight() >> 1);
			return;
		}
		currentScreen.paint(g);
	}

	public void onKeyPressed(InputEvent event) {
		currentScreen.onKeyPressed(event);
	}

	public void onKeyReleased(InputEvent event) {
		currentScreen.onKeyReleased(event);
	}

	public void onPointerPressed(int x, int y) {
		currentScreen.onPointerPressed(x, y);
	}

	public void onPointerDragged(int x, int y) {
		currentScreen.onPointerDragged(x, y);
	}

	public void onPointerReleased(int x, int y) {
		currentScreen.onPointerReleased(x, y);
	}

	public void onPause() {
		currentScreen.onPause();
	}

	public void onResume() {
		currentScreen.onResume();
	}
}
