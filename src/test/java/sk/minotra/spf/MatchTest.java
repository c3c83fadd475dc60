/*
 * Plays friendly matches through simulated key presses and frames, and tests pieces, the ball and
 * the slot grid directly. kickOff and playUntil are shared with CupTest. kickOff leads from the
 * setup or formation screen into open play. playUntil plays on in real time until a wanted state
 * is reached.
 */
package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MatchTest {

	@Before
	public void friendly() {
		Phone.toMenu();
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(10, Phone.menuState());
	}

	static int state() {
		return GameScreen.state;
	}

	static MatchSession match() {
		return GameScreen.getMatch();
	}

	/** From the setup or the formation, through the toss and the kick-off into open play. */
	static void kickOff(boolean shortClock) {
		if (!(MyApplication.currentScreen instanceof GameScreen)) {
			Phone.press(Phone.SOFT_LEFT);
		}
		assertEquals(16, state());
		// Set before kick-off. The clock tests pass true and expect half-time within eight
		// seconds.
		MyApplication.gameScreen.manualPlay = shortClock;
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(12, state());
		Phone.press(Phone.FIRE);
		// Waits up to 100 frames for the kick-off to be taken and open play, state 2, to begin.
		for (int i = 0; i < 100 && state() == 12; i++) {
			Phone.frames(1);
		}
		assertEquals(2, state());
	}

	/** Plays on as a player would, through the stoppages, until the state is reached or the time is up. */
	static void playUntil(int wanted, int menuChoice, long millis) throws InterruptedException {
		// On time-out the method returns without failing, so callers assert the state themselves.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Phone.frames(1);
			Thread.sleep(20);
			// Read from a private field. State 10 comes with choice 3 after a goal and choice 4 at
			// half-time, so the choice tells them apart.
			int choice = ((Integer) Phone.get(GameScreen.class, "menuChoice")).intValue();
			if (state() == wanted && (wanted != 10 || choice == menuChoice)) {
				return;
			}
			if (state() == 10 || state() == 8 || state() == 11 || state() == 12) {
				// SOFT_LEFT confirms the state-10 menu, and FIRE moves play on from states 8, 11
				// and 12.
				Phone.press(state() == 10 ? Phone.SOFT_LEFT : Phone.FIRE);
			}
		}
	}

	@Test
	public void setupSkipsTheVsRowAndNeverPitsACountryAgainstItself() {
		Phone.press(Phone.DOWN);
		// One DOWN lands on option 2, past the vs row. Each loop then changes both countries and
		// checks that they still differ.
		assertEquals(2, ((Integer) Phone.get(MyApplication.menuScreen, "optionIndex")).intValue());
		Phone.press(Phone.UP);
		for (int i = 0; i < 40; i++) {
			Phone.press(Phone.RIGHT);
			Phone.press(Phone.DOWN);
			Phone.press(Phone.RIGHT);
			Phone.press(Phone.UP);
			assertNotEquals(Constants.selectedFlag, ((Integer) Phone.get(MyApplication.menuScreen, "countryIndex")).intValue());
		}
	}

	@Test
	public void formationScreenPicksTheHomeTeamsFormation() {
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(16, state());
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(Constants.formationCount - 1, ((Integer) Phone.get(GameScreen.class, "formationIndex")).intValue());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(14, state());
		int[] slots = new int[10];
		for (int i = 0; i < 10; i++) {
			slots[i] = match().homeTeam().piece(i).defenceSlot();
			// The home team defends the bottom goal, so Player.slot turns each slot round to 224
			// minus the formation's slot.
			assertEquals(224 - MatchSession.formationSlot(Constants.formation[i]), slots[i]);
		}
		Phone.press(Phone.LEFT);
	}

	@Test
	public void tossGivesTheKickOffToItsWinner() {
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(14, state());
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(GameScreen.tossPending);
		boolean won = GameScreen.tossResult == 1;
		// keyPressed without a release holds state 12, with the ball at the toss winner's feet at
		// the centre, x 450 within 12.
		Phone.app.getScreen().keyPressed(Phone.SOFT_LEFT);
		assertEquals(12, state());
		Player kicking = won ? match().homeTeam() : match().awayTeam();
		assertEquals(kicking, Ball.getOwner().team());
		assertEquals(450, Ball.getX(), 12);
		Phone.app.getScreen().keyReleased(Phone.SOFT_LEFT);
		for (int i = 0; i < 100 && state() == 12; i++) {
			Phone.frames(1);
		}
		assertEquals(2, state());
		assertEquals(kicking, Ball.getOwner().team());
	}

	@Test
	public void thePlayersPieceRunsWithTheBallAndKicksIt() {
		kickOff(false);
		Piece mine = match().homeTeam().piece(3);
		match().homeTeam().select(3);
		// The ball sits 7 above the piece's feet, so 6 frames of UP bring the two together.
		mine.setPosition(60, 1100);
		Ball.reset();
		Ball.setPosition(60, 1093);
		Phone.hold(Phone.UP, 6);
		assertEquals(mine, Ball.getOwner());
		int y = mine.getY();
		Phone.hold(Phone.UP, 10);
		// Ten frames of UP at RUN 3 move the piece about 30, which is more than 20, with the ball
		// carried ahead of it.
		assertTrue(mine.getY() < y - 20);
		assertTrue(Ball.getY() < mine.getY());
		Phone.press(Phone.FIRE);
		assertTrue(Ball.getOwner() != mine);
	}

	@Test
	public void aGoalRaisesTheScoreAndTheConcedingSideKicksOff() {
		kickOff(false);
		Ball.reset();
		// A ball just over the top line counts as a home goal on the next frame. It brings
		// menuChoice 3, and the away side then kicks off.
		Ball.setPosition(450, -2);
		Phone.frames(1);
		assertEquals(10, state());
		assertEquals(1, match().homeTeam().score());
		assertEquals(3, ((Integer) Phone.get(GameScreen.class, "menuChoice")).intValue());
		Phone.app.getScreen().keyPressed(Phone.SOFT_LEFT);
		assertEquals(12, state());
		assertEquals(match().awayTeam(), Ball.getOwner().team());
	}

	@Test
	public void theClockPlaysTwoHalvesAndEndsOnTheResults() throws Exception {
		kickOff(true);
		playUntil(10, 4, 8000);
		assertEquals(4, ((Integer) Phone.get(GameScreen.class, "menuChoice")).intValue());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(16, state());
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.FIRE);
		playUntil(13, 0, 8000);
		assertEquals(13, state());
		int home = Integer.parseInt(GameScreen.resultRows[2][0]);
		int away = Integer.parseInt(GameScreen.resultRows[2][1]);
		assertEquals(100, home + away);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(MyApplication.currentScreen instanceof FootballMenu);
	}

	@Test
	public void ballSlowsToAStopAndComesDownFromTheAir() {
		Ball.reset();
		Ball.setPosition(100, 100);
		Ball.kick(256, 0, 30, 0);
		while (Ball.isMoving()) {
			Ball.update();
		}
		// Expects the stopping point of uniform slowing, v squared over twice the slowing, with v
		// 960 and slowing FRICTION*256, within 5.
		assertEquals(100 + 960 * 960 / (2 * Ball.FRICTION * 256), Ball.getX(), 5);
		// A last argument of 5 lifts the ball. It must land at height 0, further along y than the
		// flat kick went along x.
		Ball.kick(0, 256, 30, 5);
		boolean flew = false;
		while (Ball.isMoving()) {
			Ball.update();
			flew |= Ball.isInAir();
		}
		assertTrue(flew);
		assertEquals(0, Ball.getHeight());
		assertTrue(Ball.getY() > 100 + 960 * 960 / (2 * Ball.FRICTION * 256));
	}

	@Test
	public void onlyAPieceAtTheLooseLowBallTakesIt() {
		// A Player without a match makes no pieces, so these are created here: near is 5 off on
		// each axis, far is 40 off along x.
		Player team = new Player(0, 4, null, Constants.defaultKit);
		Piece near = new Piece(0, 2, team);
		Piece far = new Piece(1, 2, team);
		Ball.reset();
		Ball.setPosition(50, 50);
		near.setPosition(55, 55);
		far.setPosition(90, 50);
		// In state REACH even the near piece can't take the ball; in state 0 only the near one
		// does.
		Ball.setState(Ball.REACH);
		Ball.checkCollision(near);
		assertEquals(null, Ball.getOwner());
		Ball.setState(0);
		Ball.checkCollision(far);
		assertEquals(null, Ball.getOwner());
		Ball.checkCollision(near);
		assertEquals(near, Ball.getOwner());
	}

	@Test
	public void slotsMapToTheGridAndTurnRoundForTheBottomSide() {
		assertEquals(7, MatchSession.slotColumn(MatchSession.formationSlot(0x67)));
		assertEquals(6, MatchSession.slotRow(MatchSession.formationSlot(0x67)));
		Player away = new Player(1, 2, null, new int[] { 0x27, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		Player home = new Player(0, 4, null, new int[] { 0x27, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		// Direction 2 keeps slot 37 (row 2, column 7). Direction 4 turns it to 224 - 37 = 187, row
		// 12, and the keeper's 7 becomes 217.
		assertEquals(2 * 15 + 7, away.slot(0));
		assertEquals(12 * 15 + 7, home.slot(0));
		assertEquals(7, away.slot(10));
		assertEquals(217, home.slot(10));
	}

	@Test
	public void aPaletteGivesTheKitItsCountrysColours() {
		javax.microedition.lcdui.Image kit = (javax.microedition.lcdui.Image) Phone.get(
				MyApplication.loadPalettedImage("5.pal", "/dress.p"), "image");
		byte[] palette = MyApplication.readResource("/5.pal");
		int[] pixel = new int[1];
		kit.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		// The first palette entry's three bytes, masked to 0-255, must form the RGB of the kit's
		// top-left pixel, with alpha ignored.
		assertEquals((palette[0] & 255) << 16 | (palette[1] & 255) << 8 | palette[2] & 255, pixel[0] & 0xFFFFFF);
	}
}
