/*
 * Drives cup mode through simulated key presses and through direct calls on the career Cup,
 * checking menu states, the saved cup, the group table and the knockout bracket. Each test starts
 * at the menu with the saved cup discarded.
 */
package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class CupTest {

	@Before
	public void menu() {
		// Cleared first, because a saved cup changes what FIRE opens: state 11 instead of 21.
		Constants.discardCup();
		Phone.toMenu();
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
	}

	private static Cup cup() {
		return MyApplication.career;
	}

	@Test
	public void aNewCupIsSetUpSavedAndItsFirstMatchOpens() {
		Phone.press(Phone.FIRE);
		assertEquals(21, Phone.menuState());
		Constants.gameMinutes = 3;
		Constants.gameSeconds = 0;
		// LEFT leaves the minutes at 3, and RIGHT raises the seconds from 0 to 30.
		Phone.press(Phone.LEFT);
		assertEquals(3, Constants.gameMinutes);
		Phone.press(Phone.RIGHT);
		assertEquals(30, Constants.gameSeconds);
		Phone.press(Phone.DOWN);
		// Two RIGHTs on the flag row reach flag 2, so the row starts at flag 0.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		assertEquals(2, Constants.selectedFlag);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(22, Phone.menuState());
		assertTrue(Constants.cupExists());
		assertEquals(2, cup().playerTeam());
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(MyApplication.currentScreen instanceof GameScreen);
		assertEquals(16, GameScreen.state);
		assertEquals(2, Constants.homeTeam);
		assertEquals(3, Constants.awayTeam);
		assertEquals(3, MyApplication.gameScreen.minutes);
		assertEquals(30, MyApplication.gameScreen.seconds);
	}

	@Test
	public void aNewCupStartsItsKitsOnTheFirstFlagSheetAgain() {
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		for (int i = 0; i < 8; i++) {
			Phone.press(Phone.RIGHT);
		}
		// After eight RIGHTs, SOFT_RIGHT leaves the setup. A new setup starts at flag 0 again, so
		// one LEFT wraps round to flag 31 in group 3.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(21, Phone.menuState());
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT);
		assertEquals(31, Constants.selectedFlag);
		assertEquals(3, Constants.selectedGroup);
	}

	@Test
	public void aSavedCupIsContinuedWhereItStood() {
		cup().selectCup(9);
		cup().advance();
		cup().playRound();
		// resetCup clears the cup in memory, so what follows must come from the saved cup.
		cup().saveCup();
		cup().resetCup();
		Phone.press(Phone.FIRE);
		assertEquals(11, Phone.menuState());
		Phone.press(Phone.FIRE);
		assertTrue(MyApplication.currentScreen instanceof GameScreen);
		Phone.frames(1);
		assertEquals(23, GameScreen.state);
		assertEquals(9, cup().playerTeam());
		assertEquals(1, cup().stage);
		assertEquals(11, cup().opponentTeam());
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(16, GameScreen.state);
		assertEquals(11, Constants.awayTeam);
	}

	@Test
	public void winningTheFinalShowsTheWinImageAndEndsTheCup() throws Exception {
		// saved after a won semi-final, its round not yet played out
		cup().selectCup(0);
		cup().stage = 6;
		// Four teams remain at stage 6; playing out the saved round halves the bracket to the
		// final's two.
		cup().bracket = new int[] { 0, 5, 8, 12 };
		cup().addStat(0, Cup.WIN, 1);
		cup().saveCup();
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.frames(1);
		assertEquals(23, GameScreen.state);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, cup().bracket.length);
		MatchTest.kickOff(true);
		Phone.press('9');
		MatchTest.playUntil(10, 4, 8000);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.SOFT_LEFT);
		Phone.press('9');
		MatchTest.playUntil(13, 0, 8000);
		assertEquals(13, GameScreen.state);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(20, GameScreen.state);
		// The cup reaches stage 7, and it is discarded once the win screen is left.
		assertEquals(7, cup().stage);
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(MyApplication.currentScreen instanceof FootballMenu);
		assertFalse(Constants.cupExists());
	}

	@Test
	public void groupsAreSortedOnPointsThenGoalDifferenceThenGoals() {
		Cup c = new Cup();
		c.addStat(1, Cup.WIN, 1);
		c.addStat(2, Cup.WIN, 1);
		c.addStat(2, Cup.GOALS, 3);
		c.addStat(2, Cup.AGAINST, 1);
		c.addStat(3, Cup.WIN, 1);
		c.addStat(3, Cup.GOALS, 4);
		c.addStat(3, Cup.AGAINST, 2);
		c.addStat(0, Cup.DRAW, 2);
		c.sortTable();
		// Teams 3 and 2 each win by two; team 3 goes first on 4 goals to 3. Team 1 wins by none,
		// and team 0 has only draws.
		assertEquals(3, c.table[0][0]);
		assertEquals(2, c.table[0][1]);
		assertEquals(1, c.table[0][2]);
		assertEquals(0, c.table[0][3]);
	}

	@Test
	public void theFirstTwoOfEachGroupMeetTheNeighbourGroupInTheLastSixteen() {
		Cup c = new Cup();
		c.selectCup(0);
		for (int round = 0; round < 3; round++) {
			c.addStat(0, Cup.WIN, 1);
			c.advance();
			c.playRound();
		}
		assertTrue(c.isQualified());
		assertEquals(16, c.bracket.length);
		assertEquals(0, c.bracket[0]);
		// Team 0 at bracket 0 meets group 1's runner-up, and the next tie pits group 1's winner
		// against group 0's runner-up.
		assertEquals(c.table[1][1], c.opponentTeam());
		assertEquals(c.table[1][0], c.bracket[2]);
		assertEquals(c.table[0][1], c.bracket[3]);
		c.addStat(0, Cup.LOSS, 1);
		c.advance();
		c.playRound();
		// One knockout loss halves the bracket to 8 and puts the player out.
		assertEquals(8, c.bracket.length);
		assertFalse(c.isQualified());
	}

	@Test
	public void aPlayerLastInItsGroupIsOut() {
		Cup c = new Cup();
		c.selectCup(4);
		for (int round = 0; round < 3; round++) {
			assertTrue(c.isQualified());
			c.addStat(4, Cup.LOSS, 1);
			// The opponent is credited the win, so team 4 stays in before each round and is out
			// only after the third.
			c.addStat(c.opponentTeam(), Cup.WIN, 1);
			c.advance();
			c.playRound();
		}
		assertFalse(c.isQualified());
	}
}
