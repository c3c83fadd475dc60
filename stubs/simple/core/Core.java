// Stand-in for the "simple" game framework's Core: a MIDlet with one full-screen
// canvas and a frame loop, handing on to MIDP (javax.microedition.*).
package simple.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import simple.input.InputEvent;
import simple.input.InputKeys;
import simple.video.Graphics;

public abstract class Core extends MIDlet implements Runnable {

	private static Core instance;
	private final Screen screen;
	private volatile boolean running;
	private boolean started;

	protected Core() {
		instance = this;
		screen = new Screen();
	}

	public static Core getInstance() {
		return instance;
	}

	public Core getDisplay() {
		return this;
	}

	public Screen getScreen() {
		return screen;
	}

	public Screen getScreenSize() {
		return screen;
	}

	public void repaint() {
		screen.repaint();
	}

	public void returnToMenu() {
		running = false;
		notifyDestroyed();
	}

	public abstract void update(long elapsed);

	public abstract void paint(Graphics g);

	public abstract void onKeyPressed(InputEvent event);

	public abstract void onKeyReleased(InputEvent event);

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerDragged(int x, int y);

	public abstract void onPointerReleased(int x, int y);

	public abstract void onPause();

	public abstract void onResume();

	protected void startApp() {
		if (started) {
			onResume();
		} else {
			Display.getDisplay(this).setCurrent(screen);
		}
		started = true;
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
		running = false;
		onPause();
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			synchronized (this) {
				update(now - last);
			}
			last = now;
			screen.repaint();
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The one full-screen canvas: paints the application and hands it the input. */
	public final class Screen extends Canvas {

		Screen() {
			setFullScreenMode(true);
		}

		protected void paint(javax.microedition.lcdui.Graphics g) {
			synchronized (Core.this) {
				Core.this.paint(new Graphics(g));
			}
		}

		public void keyPressed(int keyCode) {
			InputEvent event = new InputEvent(keyCode, gameAction(keyCode));
			synchronized (Core.this) {
				InputKeys.getInstance().pressKey(event);
				onKeyPressed(event);
			}
		}

		public void keyReleased(int keyCode) {
			InputEvent event = new InputEvent(keyCode, gameAction(keyCode));
			synchronized (Core.this) {
				InputKeys.getInstance().releaseKey(keyCode);
				onKeyReleased(event);
			}
		}

		public void pointerPressed(int x, int y) {
			synchronized (Core.this) {
				onPointerPressed(x, y);
			}
		}

		public void pointerDragged(int x, int y) {
			synchronized (Core.this) {
				onPointerDragged(x, y);
			}
		}

		public void pointerReleased(int x, int y) {
			synchronized (Core.this) {
				onPointerReleased(x, y);
			}
		}

		protected void hideNotify() {
			onPause();
		}

		protected void showNotify() {
			onResume();
		}

		private int gameAction(int keyCode) {
			try {
				return getGameAction(keyCode);
			} catch (IllegalArgumentException e) {
				return 0;
			}
		}
	}
}
