// Stand-in for the "simple" game framework's InputEvent: one key press or release.
package simple.input;

public final class InputEvent {

	public final int keyCode;
	public final int gameAction;

	public InputEvent(int keyCode, int gameAction) {
		this.keyCode = keyCode;
		this.gameAction = gameAction;
	}
}
