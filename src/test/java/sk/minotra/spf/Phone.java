package sk.minotra.spf;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import simple.core.Core;
import simple.video.Graphics;

/** The game in MicroEmulator without a window, driven frame by frame as Core's canvas drives it. */
final class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static MyApplication app;
	private static javax.microedition.lcdui.Image canvas;

	static synchronized MyApplication start() {
		// The emulator is started once per test run, and later calls reuse it.
		if (app == null) {
			// A 240 by 300 device, with its properties read from spf.jad.
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "300",
					"sk.minotra.spf.MyApplication", "--propertiesjad", "spf.jad" });
			app = MyApplication.getInstance();
			stopFrameLoop();
			// An off-screen image of the device's size for paint to draw on.
			canvas = javax.microedition.lcdui.Image.createImage(240, 300);
		}
		return app;
	}

	/** The frame loop stops while the MIDlet is paused by its host: from here on the tests step the frames. */
	static void stopFrameLoop() {
		// The host's pause stops the loop. The app's own onResume then brings the music back while
		// the loop stays stopped.
		MIDletBridge.getMIDletAccess(app).pauseApp();
		app.onResume();
	}

	/** Back on a new main menu, as a match or the tutorial returns to it. */
	static void toMenu() {
		start();
		// A fresh menu each time, so no test inherits another's menu state. 30 frames let it
		// settle.
		MyApplication.menuScreen = new FootballMenu();
		MyApplication.currentScreen = MyApplication.menuScreen;
		frames(30);
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Locked on the app so no other holder of it runs between frames. Each frame is 40 ms
			// of game time and is also painted.
			synchronized (app) {
				app.update(40);
				app.paint(new Graphics(canvas.getGraphics()));
			}
		}
	}

	static void press(int keyCode) {
		// The screen is kept so the release reaches it even if the press switched screens. 20
		// frames then let the result settle.
		Core.Screen screen = app.getScreen();
		screen.keyPressed(keyCode);
		frames(1);
		screen.keyReleased(keyCode);
		frames(20);
	}

	static void hold(int keyCode, int n) {
		// The key is down for n frames, and no frame follows the release.
		app.getScreen().keyPressed(keyCode);
		frames(n);
		app.getScreen().keyReleased(keyCode);
	}

	static void tap(int x, int y) {
		app.getScreen().pointerPressed(x, y);
		app.getScreen().pointerReleased(x, y);
		frames(20);
	}

	static Object get(Object owner, String name) {
		try {
			// A Class owner reads a static field. Only fields declared on that exact class are
			// found, and any failure is rethrown unchecked.
			Class type = owner instanceof Class ? (Class) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int menuState() {
		return ((Integer) get(MyApplication.menuScreen, "screenState")).intValue();
	}
}
