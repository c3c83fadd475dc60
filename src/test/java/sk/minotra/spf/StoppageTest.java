/*
 * Checks how a match restarts after the ball goes out, after a foul, at a kickoff and around
 * pauses. Each test stages the situation by placing Ball and pieces directly, then steps frames.
 * It reads GameScreen's static state and its private static fields by reflection. The playOn
 * helper finishes a restart by stepping frames until open play, state 2, returns. Along the way it
 * presses FIRE whenever the game waits in state 8.
 */
package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class StoppageTest {

	@Before
	public void inPlay() {
		Phone.toMenu();
		// The first FIRE opens the play sub-menu, and the second picks its first item.
		// MatchTest.kickOff then leaves the match in state 2, which the pause test confirms
		// through savedState.
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		MatchTest.kickOff(false);
	}

	private static MatchSession match() {
		return GameScreen.getMatch();
	}

	private static int choice() {
		// The restart menu's highlighted choice. The tests below expect 0 for a corner, 1 for a
		// throw-in and 2 for a free kick.
		return ((Integer) Phone.get(GameScreen.class, "menuChoice")).intValue();
	}

	/** The ball leaves the pitch at (x, y), last touched by the team. */
	private static void out(Player last, int x, int y) {
		// Giving the ball to piece 5 makes that team the last to touch it before the ball is
		// placed off the pitch. One frame then lets the match react.
		Ball.giveTo(last.piece(5));
		Ball.reset();
		Ball.setPosition(x, y);
		Phone.frames(1);
	}

	private static void playOn() throws InterruptedException {
		// This runs at most 300 frames. In state 8, FIRE is pressed on every 20th frame (i = 19,
		// 39, …), and each press adds 21 frames of its own.
		for (int i = 0; i < 300 && GameScreen.state != 2; i++) {
			Phone.frames(1);
			if (GameScreen.state == 8 && i % 20 == 19) {
				Phone.press(Phone.FIRE);
			}
		}
		assertEquals(2, GameScreen.state);
	}

	@Test
	public void overTheTopLineOffTheAwaySideIsACornerTakenAtTheFlag() throws Exception {
		// y = -4 is beyond the top line, and the away side touched the ball last. The game shows
		// state 22 for 16 frames, then the restart menu, state 10.
		out(match().awayTeam(), 100, -4);
		assertEquals(22, GameScreen.state);
		Phone.frames(16);
		assertEquals(10, GameScreen.state);
		assertEquals(0, choice());
		assertEquals(0, ((Integer) Phone.get(GameScreen.class, "placementMode")).intValue());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(8, GameScreen.state);
		// The home piece 9 takes the corner from exactly (0, 0) and already has the ball when
		// state 8 begins.
		Piece kicker = match().homeTeam().piece(9);
		assertEquals(0, kicker.getX());
		assertEquals(0, kicker.getY());
		assertEquals(kicker, Ball.getOwner());
		playOn();
	}

	@Test
	public void overTheTopLineOffTheHomeSideIsTheAwayKeepersGoalKick() throws Exception {
		match().awayTeam().piece(8).setPosition(100, 2);
		out(match().homeTeam(), 100, -4);
		Phone.frames(16);
		assertNull(Ball.getOwner());
		assertEquals(1, ((Integer) Phone.get(GameScreen.class, "placementMode")).intValue());
		// For this goal kick the ball lies unowned at y = 88, and placementMode 1 differs from the
		// corner's 0.
		assertEquals(88, Ball.getY());
		Piece keeper = match().awayTeam().piece(10);
		// Press and release are sent without Phone.press's 20 extra frames, so state 8 can be
		// checked before the kick runs.
		Phone.app.getScreen().keyPressed(Phone.SOFT_LEFT);
		Phone.app.getScreen().keyReleased(Phone.SOFT_LEFT);
		Phone.frames(1);
		assertEquals(8, GameScreen.state);
		for (int i = 0; i < 200 && GameScreen.state == 8; i++) {
			Phone.frames(1);
		}
		assertEquals(2, GameScreen.state);
		assertEquals(keeper, Ball.getOwner());
	}

	@Test
	public void atThePlayersGoalKickHisSteeredKeeperWalksToTheBallAndHasIt() throws Exception {
		out(match().awayTeam(), 100, MatchSession.HEIGHT + 4);
		Phone.frames(16);
		assertEquals(1, ((Integer) Phone.get(GameScreen.class, "placementMode")).intValue());
		// Selecting piece 10 puts the home keeper under the player's control before the restart,
		// as isSteered then confirms.
		match().homeTeam().select(10);
		Phone.hold(Phone.SOFT_LEFT, 1);
		assertEquals(8, GameScreen.state);
		Piece keeper = match().homeTeam().piece(10);
		assertTrue(keeper.isSteered());
		for (int i = 0; i < 200 && GameScreen.state == 8; i++) {
			Phone.frames(1);
		}
		assertEquals(2, GameScreen.state);
		assertEquals(keeper, Ball.getOwner());
	}

	@Test
	public void aKickoffGoesToItsRecipientPastAPieceOnTheCentreSpot() {
		Ball.reset();
		// With the ball just over the top line and no last toucher given, one frame brings up the
		// restart menu for a kickoff.
		Ball.setPosition(450, -2);
		Phone.frames(1);
		assertEquals(10, GameScreen.state);
		// Home piece 7 stands at (448, 657), facing the right touch line. The kickoff must still
		// reach recipientPiece.
		match().homeTeam().piece(7).setPosition(448, 657);
		match().homeTeam().piece(7).faceTo(MatchSession.WIDTH, 657);
		Phone.hold(Phone.SOFT_LEFT, 1);
		assertEquals(12, GameScreen.state);
		// This runs at most 400 frames while state 12 lasts, with FIRE held for 3 frames on every
		// 20th frame.
		for (int i = 0; i < 400 && GameScreen.state == 12; i++) {
			Phone.frames(1);
			if (i % 20 == 19) {
				Phone.hold(Phone.FIRE, 3);
			}
		}
		assertEquals(2, GameScreen.state);
		assertEquals(Phone.get(GameScreen.class, "recipientPiece"), Ball.getOwner());
	}

	@Test
	public void overATouchLineTheOtherSideThrowsIn() throws Exception {
		// x = -3 is past the left touch line after a home touch, so the away side throws in. The
		// throw-in shows choice 1.
		out(match().homeTeam(), -3, 500);
		assertEquals(22, GameScreen.state);
		Phone.frames(16);
		assertEquals(1, choice());
		// The key is only pressed here, and state 9 begins on that press. The away thrower stands
		// off the pitch at x = -20 until the release.
		Phone.app.getScreen().keyPressed(Phone.SOFT_LEFT);
		assertEquals(9, GameScreen.state);
		assertEquals(match().awayTeam(), Ball.getOwner().team());
		assertEquals(-20, Ball.getOwner().getX());
		Phone.app.getScreen().keyReleased(Phone.SOFT_LEFT);
		playOn();
	}

	@Test
	public void thePlayersThrowerComesOntoThePitchWithTheBallAndKeysOneAndSevenWait() throws Exception {
		out(match().awayTeam(), -3, 500);
		Phone.frames(16);
		Phone.hold(Phone.SOFT_LEFT, 1);
		assertEquals(9, GameScreen.state);
		assertNull(match().selector());
		// The key codes of the characters '1' and '7' are held for one frame each. The throw must
		// still reach a home piece on the pitch, at x of 0 or more.
		Phone.hold('1', 1);
		Phone.hold('7', 1);
		playOn();
		assertEquals(match().homeTeam(), Ball.getOwner().team());
		assertTrue(Ball.getX() >= 0);
	}

	@Test
	public void aFoulGivesTheFouledSideAFreeKickAtItsSpot() throws Exception {
		Piece fouled = match().homeTeam().piece(4);
		fouled.setPosition(300, 500);
		// The foul is called on home piece 4 at (300, 500), so the free kick must be taken from
		// foulX() and foulY() by that same piece.
		match().callFoul(fouled);
		Phone.frames(1);
		assertEquals(10, GameScreen.state);
		assertEquals(2, choice());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(11, GameScreen.state);
		assertEquals(fouled, match().kicker());
		assertEquals(MatchSession.foulX(), fouled.getX());
		assertEquals(MatchSession.foulY(), fouled.getY());
		// This waits up to 300 frames for the set-up phase to finish before the kick.
		for (int i = 0; i < 300 && !GameScreen.phaseDone; i++) {
			Phone.frames(1);
		}
		Piece assist = (Piece) Phone.get(GameScreen.class, "assistPiece");
		// Away piece 8 is placed at the integer midpoint between the ball and assistPiece. With
		// the ball at x 300 and the assist at 401, that is x 350. The pass must still reach the
		// assist.
		match().awayTeam().piece(8).setPosition((Ball.getX() + assist.getX()) / 2, (Ball.getY() + assist.getY()) / 2);
		Phone.app.getScreen().keyPressed(Phone.FIRE);
		Phone.app.getScreen().keyReleased(Phone.FIRE);
		for (int i = 0; i < 100 && GameScreen.state == 11; i++) {
			Phone.frames(1);
		}
		assertEquals(2, GameScreen.state);
		assertEquals(assist, Ball.getOwner());
	}

	@Test
	public void pauseMenuReturnsToTheStateItLeft() {
		// SOFT_RIGHT opens the pause menu, state 3, and keeps the left state, 2, in savedState for
		// the later resume.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, GameScreen.state);
		assertEquals(2, GameScreen.savedState);
		// The highlight stays on an item across the sub-screens: item 1 opens state 19, item 2
		// toggles the sound and item 3 opens the scrolling text in state 18. Three UPs from item 3
		// then reach item 0, which resumes play.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(19, GameScreen.state);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, GameScreen.state);
		boolean sound = Constants.soundOn;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(!sound, Constants.soundOn);
		// The sound setting is reverted and then reloaded, which proves that the toggle was
		// stored.
		Constants.soundOn = sound;
		Constants.initSettings();
		assertEquals(!sound, Constants.soundOn);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(18, GameScreen.state);
		Phone.press(Phone.DOWN);
		assertEquals(1, GameAssets.scrollIndex);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(3, GameScreen.state);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(2, GameScreen.state);
	}

	@Test
	public void theMidletPausedMutesAndOpensThePauseMenu() {
		// Pausing the MIDlet opens the pause menu and mutes the music, and resuming restores the
		// volume to 100 while the menu stays open.
		Phone.app.onPause();
		assertEquals(3, GameScreen.state);
		assertEquals(Integer.valueOf(0), Phone.get(Sound.class, "musicVolume"));
		Phone.app.onResume();
		assertEquals(Integer.valueOf(100), Phone.get(Sound.class, "musicVolume"));
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// SOFT_LEFT confirms the item chosen by the keys above, and that item leads back to a
		// FootballMenu.
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(MyApplication.currentScreen instanceof FootballMenu);
	}
}
