// Stand-in for the "simple" game framework's InputKeys: the keys held down and the soft keys.
package simple.input;

import java.util.Vector;

public final class InputKeys {

	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	public static final int confirmKey = SOFT_LEFT;
	public static final int fireKey = SOFT_LEFT;
	public static final int cancelKey = SOFT_RIGHT;
	public static final int backKey = SOFT_RIGHT;

	private static final InputKeys instance = new InputKeys();

	private final Vector held = new Vector();

	public static InputKeys getInstance() {
		return instance;
	}

	public void pressKey(InputEvent event) {
		releaseKey(event.keyCode);
		held.addElement(event);
	}

	public void releaseKey(int keyCode) {
		for (int i = held.size() - 1; i >= 0; i--) {
			if (((InputEvent) held.elementAt(i)).keyCode == keyCode) {
				held.removeElementAt(i);
			}
		}
	}

	/** True while a key with this key code or this game action is held down. */
	public boolean isHeld(int keyCode, int gameAction) {
		for (int i = held.size() - 1; i >= 0; i--) {
			InputEvent e = (InputEvent) held.elementAt(i);
			if (e.keyCode == keyCode || e.gameAction == gameAction) {
				return true;
			}
		}
		return false;
	}
}
