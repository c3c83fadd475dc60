/*
 * Drives the main menu of the game running in the emulator through the Phone helper. Each test
 * starts on a fresh FootballMenu and sends key presses, taps or pointer gestures, each followed by
 * 20 frames. It then checks the menu's private fields, read by reflection, or the static settings
 * in Constants and GameAssets. One MIDlet serves every test, so static settings and stored options
 * carry over from test to test.
 */
package sk.minotra.spf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Before
	public void menu() {
		// On first use this starts the emulator; after that it only swaps in a new menu, which 30
		// frames settle on screen state 2 with menuIndex 3.
		Phone.toMenu();
	}

	private int menuIndex() {
		// The field is read again on each call, so it shows the index after the last stepped
		// frame.
		return ((Integer) Phone.get(MyApplication.menuScreen, "menuIndex")).intValue();
	}

	@Test
	public void mainMenuMovesBetweenTheFourIconsAndOpensOne() {
		assertEquals(2, Phone.menuState());
		assertEquals(3, menuIndex());
		// From index 3 the keys trace a loop: RIGHT gives 2, UP gives 1, LEFT gives 0, and DOWN
		// returns to 3.
		Phone.press(Phone.RIGHT);
		assertEquals(2, menuIndex());
		Phone.press(Phone.UP);
		assertEquals(1, menuIndex());
		Phone.press(Phone.LEFT);
		assertEquals(0, menuIndex());
		Phone.press(Phone.DOWN);
		assertEquals(3, menuIndex());
		Phone.press(Phone.FIRE);
		assertEquals(7, Phone.menuState());
	}

	@Test
	public void tappingAnIconOpensIt() {
		// The tap opens the icon under the point without moving the highlight first, which leads
		// to state 5.
		Phone.tap(130, 115);
		assertEquals(5, Phone.menuState());
		// The version comes from spf.jad, the file Phone passes to the emulator.
		assertEquals("1.0.0", ((MIDlet) Phone.app).getAppProperty("MIDlet-Version"));
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.menuState());
	}

	@Test
	public void helpScrollsByKeysAndByDrag() {
		// LEFT then UP moves the highlight to the icon whose screen, state 9, has scrollable text.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		assertEquals(9, Phone.menuState());
		assertTrue(GameAssets.maxScroll > 0);
		Phone.press(Phone.DOWN);
		assertEquals(1, GameAssets.scrollIndex);
		Phone.app.getScreen().pointerPressed(100, 200);
		// The pointer is released 3 * lineHeight / 2 pixels above where it was pressed. For a line
		// height of 16 that is 24 pixels, and the assertion expects it to scroll exactly one line,
		// from 1 to 2.
		Phone.app.getScreen().pointerReleased(100, 200 - 3 * TextRenderer.getLineHeight() / 2);
		assertEquals(2, GameAssets.scrollIndex);
		Phone.press(Phone.UP);
		assertEquals(1, GameAssets.scrollIndex);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.menuState());
	}

	@Test
	public void optionsChangeTheirRowsAndAreSaved() {
		Phone.press(Phone.RIGHT);
		// RIGHT moves from index 3 to 2, and FIRE opens the options screen, state 3.
		Phone.press(Phone.FIRE);
		assertEquals(3, Phone.menuState());
		int team = Constants.teamIndex;
		Phone.press(Phone.RIGHT);
		// The team index wraps at five, so team 4 becomes 0.
		assertEquals((team + 1) % 5, Constants.teamIndex);
		Phone.press(Phone.DOWN);
		boolean sound = Constants.soundOn;
		Phone.press(Phone.RIGHT);
		assertEquals(!sound, Constants.soundOn);
		Phone.press(Phone.DOWN);
		// Setting 3:00, the lowest time, shows that LEFT stays put there and that RIGHT then adds
		// 30 seconds.
		Constants.kickoffMinutes = 3;
		Constants.kickoffSeconds = 0;
		Phone.press(Phone.LEFT);
		assertEquals(3, Constants.kickoffMinutes);
		assertEquals(0, Constants.kickoffSeconds);
		Phone.press(Phone.RIGHT);
		assertEquals(30, Constants.kickoffSeconds);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, Phone.menuState());

		// The fields are set to other values before initSettings reloads them. The assertions
		// below can pass only if leaving with SOFT_LEFT stored the changed settings.
		Constants.kickoffSeconds = 0;
		Constants.soundOn = sound;
		Constants.initSettings();
		assertEquals(3, Constants.kickoffMinutes);
		assertEquals(30, Constants.kickoffSeconds);
		assertEquals(!sound, Constants.soundOn);
		assertEquals((team + 1) % 5, Constants.teamIndex);
	}

	@Test
	public void matchTimeStepsByHalfMinutesBetweenThreeAndFortyFive() {
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		// Two DOWNs from the team row reach the match-time row.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Constants.kickoffMinutes = 44;
		Constants.kickoffSeconds = 30;
		// 44:30 plus 30 seconds carries into the minutes to give 45:00. The next RIGHT is held at
		// that upper bound.
		Phone.press(Phone.RIGHT);
		assertEquals(45, Constants.kickoffMinutes);
		assertEquals(0, Constants.kickoffSeconds);
		Phone.press(Phone.RIGHT);
		assertEquals(45, Constants.kickoffMinutes);
		assertEquals(0, Constants.kickoffSeconds);
		Phone.press(Phone.LEFT);
		assertEquals(44, Constants.kickoffMinutes);
		assertEquals(30, Constants.kickoffSeconds);
		Constants.kickoffMinutes = 3;
		Constants.kickoffSeconds = 30;
		// The first LEFT goes from 3:30 to 3:00, and the second is held at the lower bound.
		Phone.press(Phone.LEFT);
		Phone.press(Phone.LEFT);
		assertEquals(3, Constants.kickoffMinutes);
		assertEquals(0, Constants.kickoffSeconds);
		Phone.press(Phone.SOFT_LEFT);
	}

	@Test
	public void quitQuestionReturnsOnTheRightSoftKey() {
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(6, Phone.menuState());
		// A second SOFT_RIGHT on the quit question returns to the menu rather than ending the
		// MIDlet.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.menuState());
	}

	@Test
	public void playOpensTheSubMenuOfThreeItems() {
		Phone.press(Phone.FIRE);
		assertEquals(7, Phone.menuState());
		assertEquals("FRIENDLY", ((String[]) Phone.get(MyApplication.menuScreen, "subMenuLabels"))[0]);
		// Three DOWNs from item 0 give 1, 2 and then 2 again, so the list stops at its last item
		// instead of wrapping.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.DOWN);
		assertEquals(2, ((Integer) Phone.get(MyApplication.menuScreen, "mainMenuIndex")).intValue());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, Phone.menuState());
	}

	@Test
	public void pauseMutesTheMusicAndResumeRestoresIt() throws Exception {
		// The emulator's host access calls pauseApp and startApp as a real device would, not the
		// application's hooks directly.
		MIDletAccess host = MIDletBridge.getMIDletAccess(Phone.app);
		host.pauseApp();
		assertEquals(Integer.valueOf(0), Phone.get(Sound.class, "musicVolume"));
		host.startApp();
		// startApp starts the frame thread again, and the sleep gives it time to run frames before
		// the volume is checked.
		Thread.sleep(500);
		assertEquals(Integer.valueOf(100), Phone.get(Sound.class, "musicVolume"));
		// The frame thread has to stop again so that later tests step every frame themselves.
		Phone.stopFrameLoop();
	}

	@Test
	public void wrappingKeepsLinesWithinTheWidthAndBreaksAtNewLines() {
		// The text is wrapped to 60 pixels. The explicit newline has to close a line, so EIGHT
		// ends up alone on the last line.
		Vector lines = TextRenderer.wrapText("ONE TWO THREE FOUR FIVE SIX SEVEN\nEIGHT", 60);
		assertTrue(lines.size() > 2);
		for (int i = 0; i < lines.size() - 1; i++) {
			String line = (String) lines.elementAt(i);
			// The last line is left out of the loop. A line may be wider than 60 only if it holds
			// a single word with no space to break at.
			assertTrue(line, TextRenderer.stringWidth(line) <= 60 || line.indexOf(' ') < 0);
		}
		assertEquals("EIGHT", lines.lastElement());
		// The space where a line was broken must not carry over to the start of a line.
		assertFalse(((String) lines.elementAt(0)).startsWith(" "));
	}
}
