package sk.minotra.spf;

import simple.input.InputEvent;
import simple.video.Graphics;

/** What MyApplication hands the current screen: every frame, paint, key, pointer, pause and resume. */
public interface GameCallbacks {

	void update(long delta);

	void paint(Graphics g);

	void onKeyPressed(InputEvent event);

	void onKeyReleased(InputEvent event);

	void onPointerPressed(int x, int y);

	void onPointerDragged(int x, int y);

	void onPointerReleased(int x, int y);

	void onPause();

	void onResume();
}
