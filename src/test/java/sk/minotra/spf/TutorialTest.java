/*
 * Plays through the tutorial reached from the play sub-menu. The tutorial switches between a page,
 * state 3, whose tutorialStep is its number, and a drill, state 2, which SOFT_LEFT starts.
 * Finishing a drill shows the next page. runTo steers TutorialScreen.unitOne with arrow keys that
 * stay held across frames, and the held array tracks which keys are down. Every test gets a new
 * screen from the Before method.
 */
package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TutorialTest {

	/**
	 * Index 0 is right, 1 is left, 2 is down and 3 is up, the order runTo uses.
	 */
	private static final int[] ARROWS = { Phone.RIGHT, Phone.LEFT, Phone.DOWN, Phone.UP };
	private final boolean[] held = new boolean[4];

	@Before
	public void tutorial() {
		Phone.toMenu();
		// FIRE opens the sub-menu, two DOWNs reach its third item, and FIRE opens the tutorial.
		// One more frame lets the current screen change.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.frames(1);
		assertTrue(MyApplication.currentScreen instanceof TutorialScreen);
	}

	private static TutorialScreen screen() {
		return (TutorialScreen) MyApplication.currentScreen;
	}

	private static int state() {
		return screen().state;
	}

	private void hold(int arrow, boolean down) {
		// A key event is sent only when the wanted state differs from the recorded one, so a key
		// held over many frames is pressed just once.
		if (down != held[arrow]) {
			held[arrow] = down;
			if (down) {
				Phone.app.getScreen().keyPressed(ARROWS[arrow]);
			} else {
				Phone.app.getScreen().keyReleased(ARROWS[arrow]);
			}
		}
	}

	/** Runs the steered piece with the arrow keys until it stands at (x, y), or the drill ends. */
	private void runTo(Piece piece, int x, int y) {
		// This steps at most 300 frames and stops within 3 pixels of the target on both axes, or
		// when the drill ends. For a piece at x 100 and a target of 110, RIGHT is held because 100
		// < 107.
		for (int i = 0; i < 300 && state() == 2 && (Math.abs(piece.getX() - x) > 3 || Math.abs(piece.getY() - y) > 3); i++) {
			hold(0, piece.getX() < x - 3);
			hold(1, piece.getX() > x + 3);
			hold(2, piece.getY() < y - 3);
			hold(3, piece.getY() > y + 3);
			Phone.frames(1);
		}
		// Every arrow is released, so the next call or keypress starts with no key down.
		for (int i = 0; i < 4; i++) {
			hold(i, false);
		}
	}

	private void startDrill(int page) {
		assertEquals(3, state());
		assertEquals(page, screen().tutorialStep);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, state());
	}

	private void kickUp() {
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// The 80 frames leave time for the kick to finish before the phase or state is checked.
		Phone.frames(80);
	}

	@Test
	public void pagesTurnAndScrollAndTheBackKeyLeaves() {
		assertEquals(3, state());
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(2, screen().tutorialStep);
		Phone.press(Phone.LEFT);
		assertEquals(1, screen().tutorialStep);
		Phone.tap(200, 100);
		assertEquals(2, screen().tutorialStep);
		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(MyApplication.currentScreen instanceof FootballMenu);
	}

	@Test
	public void theDrillsRunFromTheFirstPageToTheEnd() {
		// top sits half a sprite width below a 10-pixel margin. low sits three selector heights
		// above the bottom edge, plus half a sprite width. The run visits points near the top
		// centre and the lower corners.
		int top = 10 + (GameAssets.playerSpriteWidth >> 1);
		int low = GameAssets.screenHeight - GameAssets.selectorHeight * 3 + (GameAssets.playerSpriteWidth >> 1);
		startDrill(0);
		runTo(TutorialScreen.unitOne, GameAssets.screenWidth >> 1, top);
		runTo(TutorialScreen.unitOne, top, low);
		runTo(TutorialScreen.unitOne, GameAssets.screenWidth - top, low);
		assertEquals(3, state());

		startDrill(1);
		runTo(TutorialScreen.unitOne, Ball.getX(), Ball.getY());
		assertEquals(TutorialScreen.unitOne, Ball.getOwner());
		runTo(TutorialScreen.unitOne, GameAssets.screenWidth >> 1, top);
		runTo(TutorialScreen.unitOne, top, low);
		runTo(TutorialScreen.unitOne, GameAssets.screenWidth - top, low);
		assertEquals(3, state());

		startDrill(2);
		for (int kick = 0; kick < 4 && state() == 2; kick++) {
			int band = ((Integer) Phone.get(screen(), "scrollY")).intValue();
			// stop has the v²/(2a) form, with speed 800 and deceleration FRICTION·256. With a
			// FRICTION of 10 it comes to 640000 / 5120 = 125 pixels.
			int stop = 800 * 800 / (2 * Ball.FRICTION * 256);
			// The kicker is placed stop + 32 pixels below the current scrollY. Each kick must then
			// raise TutorialScreen.phase by one, over at most four kicks.
			runTo(TutorialScreen.unitOne, TutorialScreen.unitOne.getX(), band + 25 + stop + 7);
			kickUp();
			assertEquals(kick + 1, TutorialScreen.phase);
		}
		assertEquals(3, state());

		startDrill(3);
		// The kicks start at x = 120, 70 and 20 on the row y = 166, and a last one follows from x
		// = 170.
		for (int x = 120; x > 0; x -= 50) {
			runTo(TutorialScreen.unitOne, x, 166);
			kickUp();
		}
		runTo(TutorialScreen.unitOne, 170, 166);
		kickUp();
		assertEquals(3, state());

		for (int page = 4; page < 6; page++) {
			startDrill(page);
			// After 60 frames unitOne runs to the ball. Two more frames let it take possession,
			// and it then carries the ball to 20 pixels above the bottom edge.
			Phone.frames(60);
			runTo(TutorialScreen.unitOne, Ball.getX(), Ball.getY());
			Phone.frames(2);
			assertEquals(TutorialScreen.unitOne, Ball.getOwner());
			runTo(TutorialScreen.unitOne, TutorialScreen.unitOne.getX(), GameAssets.screenHeight - 20);
			assertEquals(3, state());
		}

		startDrill(6);
		// LEFT and UP are each tapped for a frame and then held together for one frame, which
		// leaves unitOne aiming at unitThree.
		Phone.hold(Phone.LEFT, 1);
		Phone.hold(Phone.UP, 1);
		Phone.app.getScreen().keyPressed(Phone.UP);
		Phone.app.getScreen().keyPressed(Phone.LEFT);
		Phone.frames(1);
		Phone.app.getScreen().keyReleased(Phone.UP);
		Phone.app.getScreen().keyReleased(Phone.LEFT);
		assertTrue(TutorialScreen.unitOne.isAimingAt(TutorialScreen.unitThree));
		Phone.press(Phone.FIRE);
		Phone.frames(80);
		assertEquals(3, state());
		assertEquals(TutorialScreen.unitThree, Ball.getOwner());

		startDrill(7);
		// Key '1' makes unitThree the active unit, and it then makes the last pass, which ends the
		// tutorial on page 8.
		Phone.press('1');
		assertEquals(TutorialScreen.unitThree, TutorialScreen.activeUnit);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.frames(80);
		assertEquals(3, state());
		assertEquals(8, screen().tutorialStep);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(MyApplication.currentScreen instanceof FootballMenu);
	}

	@Test
	public void theRunningDrillLeavesTheUnseenBallLying() {
		startDrill(0);
		runTo(TutorialScreen.unitOne, Ball.getX(), Ball.getY());
		assertNull(Ball.getOwner());
	}

	@Test
	public void facingStraightUpThePassGoesToTheMarkedTeammate() {
		for (int page = 0; page < 6; page++) {
			// Six RIGHTs turn from page 0 to page 6 without running the drills before it.
			Phone.press(Phone.RIGHT);
		}
		startDrill(6);
		// One frame lets the screen work out hoveredUnit before the pass.
		Phone.frames(1);
		Piece marked = (Piece) Phone.get(TutorialScreen.class, "hoveredUnit");
		assertNotNull(marked);
		Phone.press(Phone.FIRE);
		Phone.frames(80);
		assertEquals(marked, Ball.getOwner());
	}

	@Test
	public void fromTheFarCornerTheMarkAndThePassAgree() {
		for (int page = 0; page < 6; page++) {
			Phone.press(Phone.RIGHT);
		}
		startDrill(6);
		runTo(TutorialScreen.unitOne, 21, 271);
		// From (21, 271), UP and RIGHT are held together for a frame to aim up and to the right.
		// If no teammate is marked, the ball must stay with unitOne.
		hold(3, true);
		hold(0, true);
		Phone.frames(1);
		hold(3, false);
		hold(0, false);
		Phone.frames(1);
		Piece marked = (Piece) Phone.get(TutorialScreen.class, "hoveredUnit");
		Phone.press(Phone.FIRE);
		Phone.frames(80);
		assertEquals(marked == null ? TutorialScreen.unitOne : marked, Ball.getOwner());
	}

	@Test
	public void theMidletPausedDuringADrillReturnsToThePage() {
		startDrill(0);
		// Pausing in the middle of a drill goes back to the page and mutes the music. Resuming
		// only needs to make the volume audible again.
		Phone.app.onPause();
		assertEquals(3, state());
		assertEquals(Integer.valueOf(0), Phone.get(Sound.class, "musicVolume"));
		Phone.app.onResume();
		assertTrue(((Integer) Phone.get(Sound.class, "musicVolume")).intValue() > 0);
	}
}
