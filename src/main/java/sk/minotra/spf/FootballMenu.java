/*
 * Drives the game's front-end menus as one screen object whose integer screenState picks the page
 * that update, paint and the key and pointer handlers act on. State 1 loads assets once and 2 is
 * the four-icon main menu; the rest cover options, help, about, quit, the play submenu,
 * friendly-match setup, cup continue-or-new, cup setup and cup preview. Every page change goes
 * through changeState, which records the old and new page and locks key input while
 * updateTransition advances a horizontal slide that paint draws by rendering both pages at
 * offsets. Choices are written into shared static settings in Constants and GameAssets. Leaving
 * for a match or the tutorial swaps MyApplication's current screen and parks screenState at 0.
 */
package sk.minotra.spf;

import java.util.Vector;

import simple.core.Core;
import simple.input.InputEvent;
import simple.input.InputKeys;
import simple.scene.Sprite;
import simple.video.Graphics;
import simple.video.Image;

/**
 * Implements the GameCallbacks hooks (update, paint, key, pointer, pause and resume) for every
 * menu page at once; the switch on screenState in each hook is what separates the pages.
 */
public final class FootballMenu implements GameCallbacks {

	/**
	 * Application singleton; the constructor initialises it and repaint requests go through it.
	 */
	private MyApplication app = null;
	/**
	 * Page codes: 1 loading, 2 main menu, 3 options, 4 kit select, 5 about, 6 quit, 7 play
	 * submenu, 9 instructions, 10 friendly setup, 11 continue or new cup, 21 cup setup, 22 cup
	 * preview, 0 after handing over to another screen.
	 */
	private int screenState;

	/**
	 * Selected main-menu icon, 0 to 3, matching the selectMenuItem cases; it starts on 3, which
	 * opens the play submenu.
	 */
	private int menuIndex = 3;

	/**
	 * Highlighted row of the play submenu; layoutRows resets it to 0 each time the rows are laid
	 * out.
	 */
	private int mainMenuIndex = 0;
	/**
	 * Cleared by the first initGame, so only later entries to the menu set MyApplication.loading
	 * and force an early repaint.
	 */
	public static boolean firstEntry = true;

	// Transition animation
	private int scrollOffset = 0;
	/**
	 * True from changeState until the slide has covered the whole screen width.
	 */
	private boolean transitioning = false;
	/**
	 * While set, key presses are ignored and paint skips the current page's static draw, so only
	 * the two sliding copies are visible.
	 */
	private boolean inputLocked = false;
	/**
	 * Set from changeState's slideForward: true slides the old page off to the left and brings the
	 * new one in from the right.
	 */
	private boolean scrollReverse = false;

	/**
	 * Page sliding in; changeState keeps it equal to screenState.
	 */
	private int nextState;
	/**
	 * Page sliding out, painted by paintPrevious during the transition.
	 */
	private int previousState;

	private String questionText;

	/**
	 * Counts paintMainMenu calls from 0 to 5 and wraps, so the selected icon changes blink phase
	 * once every six paints.
	 */
	private static int tick;
	/**
	 * Either 0 or 4; added to the selected icon's frame, so the selection alternates between its
	 * own frame i and the dimmed frame i + 4.
	 */
	private static int blinkPhase;
	/**
	 * Which eight-flag sheet, 0 to 3, nextKit and previousKit have loaded into stateIconSprite.
	 */
	private int flagFrame;
	/**
	 * Frame within the current flag sheet, 0 to 7. Starting from resetCupSelection and moving only
	 * through nextKit or previousKit, paletteIndex equals flagFrame * 8 + kitIndex.
	 */
	private int kitIndex;
	/**
	 * Vertical offset that centres the small arrow in a menu row; layoutRows and initGame set it
	 * one pixel above true centre.
	 */
	private int rowOffset;
	/**
	 * Passed to GameScreen; beginCup sets it, and finishCup clears it for a single friendly match.
	 */
	private boolean cupStarted = false;
	/**
	 * Player's country in friendly setup, 0 to 31; kitIndex and Constants.selectedGroup are
	 * derived from it.
	 */
	private int stateSelection = 0;
	/**
	 * Highlighted row of friendly setup: 0 own country, 1 the VS label, 2 opponent, 3 kickoff
	 * time.
	 */
	private int optionIndex = 0;
	/**
	 * Opponent country, 0 to 31. Divided by 8 it picks the flag sheet; modulo 8 it picks the
	 * frame.
	 */
	private int countryIndex = 0;
	/**
	 * Number of rows paintMenuList draws; lastItem is one less and counts the gaps between rows.
	 */
	private int visibleItems;
	private int lastItem;

	/**
	 * Left edge and top of the centred menu list, recomputed whenever the row count changes.
	 */
	private int menuX;
	private int menuY;

	/**
	 * Top of the four-row friendly-setup block, set in selectSubMenuItem and shared by
	 * paintFriendlySetup and the tap hit test.
	 */
	private int optionsY = 0;
	/**
	 * Horizontal offset of a row's icon inside the row: an eighth of the option icon width plus 5.
	 */
	private int textX;
	/**
	 * Highlighted row of the options page, clamped to 0..3.
	 */
	private int selectedRow = 0;
	private int textOffsetY;
	/**
	 * Pixel width of the text "00:00"; paintFriendlySetup uses it to right-align the kickoff time.
	 */
	private int timeWidth;
	/**
	 * Distance from one list row's top to the next: row height plus gap.
	 */
	private int rowStride;

	/**
	 * Copy of the most recent text written by updateTimeText, which paintTeamSelect draws as the
	 * cup match time.
	 */
	private static StringBuffer timeText = new StringBuffer();

	/**
	 * Shared scratch buffer. Its content depends on the last writer: updateTimeText stores a time,
	 * nextKit and previousKit a country name, showInstructions the help text. paintKitSelect and
	 * paintFriendlySetup both draw whatever it holds.
	 */
	private static StringBuffer infoText = new StringBuffer();

	/**
	 * Labels and precomputed x positions for the two continue-or-new rows; only indices 0 and 1
	 * are filled.
	 */
	String[] choiceLabels = new String[5];
	int[] choiceX = new int[5];
	/**
	 * Cup setup texts and their centred x positions; index 0 is a header, 3 and 4 are drawn beside
	 * the kit images.
	 */
	String[] cupInfoLabels = new String[5];
	int[] cupInfoX = new int[5];

	/**
	 * Passed to GameScreen together with cupStarted; showPairChoice sets it for choice 0.
	 */
	private boolean newCup = false;
	/**
	 * When false, the main menu and submenu draw a left button and also accept confirmKey as a key
	 * code, not only as a game action.
	 */
	private boolean canSelect = true;
	/**
	 * Selected cup setup row: 0 is match time, 1 is country. It is static, so it keeps its value
	 * across visits.
	 */
	private static int cupPage = 0;

	/**
	 * Highlighted row, 0 or 1, on the continue-or-new page.
	 */
	private int choiceIndex = 0;

	String[] subMenuLabels = new String[4];
	String[] optionLabels = new String[4];
	String[] optionValues = new String[4];
	String[] toggleLabels = new String[2];

	static int frameCounter = 0;
	/**
	 * Running y cursor that paintTeamSelect advances from top to bottom while it draws.
	 */
	static int rowY;

	/**
	 * Running y cursor shared by paintPairMenu and paintMenuList.
	 */
	int drawY;

	/**
	 * Row stride used by the friendly-setup layout, set in layoutCupEditor.
	 */
	private int rowHeightTotal;

	/**
	 * Running offset of the current friendly-setup row. paintTeamSelect also reads it to place the
	 * clock icon, and startNewCup zeroes it before that page is shown.
	 */
	private int rowStep;

	/**
	 * Flag x offset for friendly-setup and cup rows: 40 pixels short of the menu width.
	 */
	private int flagX;

	/**
	 * Arrow y inside a friendly-setup row: half of (row height minus arrow height).
	 */
	private int rowGap;

	/**
	 * Text y inside a friendly-setup row, which centres one line of text.
	 */
	private int textYOffset;

	/**
	 * x of the clock icon in the friendly-setup time row: menuX plus a quarter of the option icon
	 * width.
	 */
	private int badgeX;

	/**
	 * Flag sheet, 0 to 3, loaded into opponentStateIconSprite. Setting it to 4 matches no sheet,
	 * which forces the next updateFlagImage to load one.
	 */
	private int imageSet;

	/**
	 * Vertical offset that centres a flag icon inside a row.
	 */
	private int flagY;
	private String vsLabel = "VS.";

	/**
	 * Country index, 0 to 31, behind the kit and the flag on kit select and cup setup. It also
	 * names the kit palette file, paletteIndex + 1 followed by ".pal".
	 */
	public static int paletteIndex = 0;
	/**
	 * Row hit by the previous friendly-setup tap; a second tap on that row changes its value
	 * instead of only selecting it.
	 */
	int lastOptionIndex;

	/**
	 * Starts in state 1, so the first update runs initGame and the asset loading.
	 */
	public FootballMenu() {

		app = MyApplication.getInstance();

		app.init();

		screenState = 1;

	}

	/**
	 * Reloads menu assets and settings, then fills the four option rows with the current team,
	 * sound, time and uniform. The time shows "00:00" until selectMenuItem calls updateTimeText
	 * right after this.
	 */
	private void initOptions() {
		MenuAssets.reloadAssets();
		Constants.initSettings();

		optionLabels[0] = MyApplication.texts.getText("OPTIONS_1");
		optionLabels[1] = MyApplication.texts.getText("12");
		optionLabels[2] = MyApplication.texts.getText("OPTIONS_3");
		optionLabels[3] = MyApplication.texts.getText("OPTIONS_4");

		toggleLabels[0] = MyApplication.texts.getText("10");
		toggleLabels[1] = MyApplication.texts.getText("11");

		optionValues[0] = Constants.teamNames[Constants.teamIndex];
		// Picks one of the two toggle labels from the sound flag; toggleSound keeps this value in
		// sync afterwards.
		optionValues[1] = Constants.soundOn ? toggleLabels[0]
				: toggleLabels[1];

		optionValues[2] = "00:00";
		optionValues[3] = Constants.uniformNames[Constants.uniformIndex];

		// The options page has four rows, so the list is re-centred for four.
		layoutRows(4);
	}

	/**
	 * Lays out a vertically centred list of the given number of rows and resets the submenu
	 * highlight. Shifts bind more loosely than subtraction, so each "a - b >> 1" is half of the
	 * difference.
	 */
	private void layoutRows(int rows) {
		mainMenuIndex = 0;

		visibleItems = rows;
		lastItem = visibleItems - 1;

		rowStride = GameAssets.menuRowHeight + GameAssets.menuRowGap;
		// Example: row height 30, arrow height 10 gives (30 - 10) >> 1 = 10, then the decrement
		// below makes it 9.
		rowOffset = GameAssets.menuRowHeight - GameAssets.smallArrowHeight >> 1;

		--rowOffset;

		timeWidth = TextRenderer.stringWidth("00:00");

		menuX = GameAssets.screenWidth - GameAssets.menuWidth >> 1;
		// Centres rows plus gaps: with screen height 320, row height 30, gap 6 and 4 rows, (320 -
		// 120 - 18) >> 1 = 91.
		menuY = GameAssets.screenHeight
				- visibleItems * GameAssets.menuRowHeight - lastItem
				* GameAssets.menuRowGap >> 1;

		textX = (GameAssets.optionIconWidth >> 3) + 5;
		// Centres one text line vertically inside a row.
		textOffsetY = GameAssets.menuRowHeight - TextRenderer.getLineHeight() >> 1;
	}

	/**
	 * Fills the four submenu label slots; paintMenuList draws only the first visibleItems of them.
	 */
	private void loadSubMenuLabels() {
		MenuAssets.reloadAssets();
		subMenuLabels[0] = MyApplication.texts.getText("SUB_1");
		subMenuLabels[1] = MyApplication.texts.getText("SUB_2");
		subMenuLabels[2] = MyApplication.texts.getText("SUB_3");
		subMenuLabels[3] = MyApplication.texts.getText("SUB_4");
	}

	/**
	 * Per-frame tick. State 1 performs the one-off load. States 2, 21 and 22 request a repaint
	 * every update while no slide is running, which keeps the blinking icon animating.
	 * updateTransition runs after the switch in every state.
	 */
	@Override
	public final void update(long delta) {
		switch (screenState) {

		case 1:

			// initGame ends by switching to state 2, so this case runs once per entry.
			initGame();

			loadSubMenuLabels();

			Constants.loadTeams();
			break;

		case 2:

			if (!inputLocked) {

				Core.getInstance().repaint();

			}

			break;

		case 21:

			if (!inputLocked) {

				Core.getInstance().repaint();

			}

			break;

		case 22:

			if (!inputLocked) {

				Core.getInstance().repaint();

			}

			break;

		default:
			break;
		}

		updateTransition();
	}

	/**
	 * Loads the main menu screen and sets the three-row layout, then starts menu music unless it
	 * is already playing. It also precomputes the friendly-setup layout and moves to the main
	 * menu.
	 */
	private void initGame() {

		// On every entry after the first, sets the loading flag and repaints before the heavy
		// asset load; the flag is cleared again once the layout is computed.
		if ((MyApplication.loading = !firstEntry))
			Core.getInstance().repaint();

		firstEntry = false;

		GameAssets.loadMenuScreen();

		visibleItems = 3;
		lastItem = visibleItems - 1;

		rowStride = GameAssets.menuRowHeight + GameAssets.menuRowGap;
		rowOffset = GameAssets.menuRowHeight - GameAssets.smallArrowHeight >> 1;

		--rowOffset;

		timeWidth = TextRenderer.stringWidth("00:00");

		menuX = GameAssets.screenWidth - GameAssets.menuWidth >> 1;
		menuY = GameAssets.screenHeight
				- visibleItems * GameAssets.menuRowHeight - lastItem
				* GameAssets.menuRowGap >> 1;

		textX = (GameAssets.optionIconWidth >> 3) + 5;
		textOffsetY = GameAssets.menuRowHeight - TextRenderer.getLineHeight() >> 1;

		MyApplication.loading = false;

		// Checked first so that returning to the menu does not restart a tune that is already
		// playing.
		if (!Sound.isMusicPlaying()) {

			Sound.playMenuMusic();
		}

		// The friendly-setup and cup geometry depends on the freshly loaded menu assets, so it is
		// computed here and not when the page opens.
		layoutCupEditor();
		app.repaint();
		screenState = 2;

	}

	/**
	 * Draws the background and, during a slide, both pages at their offsets. Then, outside a
	 * slide, the current page; the soft-button labels are drawn in both cases, so they stay fixed
	 * while content moves.
	 */
	@Override
	public final void paint(Graphics g) {

		// Fill background
		GameAssets.drawMenuBackground(g);

		// Apply horizontal scroll effect
		if (scrollOffset != 0) {

			// Forward slide: the old page moves left and the new page enters from the right.
			// Example: width 240, scrollOffset 60 draws the old page at -60 and the new one at
			// 180.
			if (scrollReverse) {
				paintPrevious(g, -scrollOffset);
				paintNext(g, GameAssets.screenWidth - scrollOffset);

			} else {
				// Backward slide: the old page moves right and the new page comes in from the left
				// at scrollOffset minus the width.
				paintPrevious(g, scrollOffset);
				paintNext(g, scrollOffset - GameAssets.screenWidth);
			}

		}

		switch (screenState) {
		// MAIN MENU
		case 2:
			if (!inputLocked)
				paintMainMenu(g, 0);

			if (!canSelect)
				GameAssets.drawLeftButton(g, 2);

			GameAssets.drawRightButton(g, 1);

			break;
		// GAME OPTIONS
		case 3:
			if (!inputLocked)
				paintOptionsMenu(g, 0);

			GameAssets.drawLeftButton(g, 2);

			break;

		// SELECT CUP COUNTRY
		case 4:
			if (!inputLocked)
				paintKitSelect(g, 0);

			GameAssets.drawRightButton(g, 4);

			GameAssets.drawLeftButton(g, 2);
			break;

		// INFO ABOUT GAME
		case 5:
			if (!inputLocked)
				paintAbout(g, 0);

			GameAssets.drawRightButton(g, 4);
			break;

		// QUIT DIALOG
		case 6:
			if (!inputLocked)
				paintQuit(g, 0);

			GameAssets.drawRightButton(g, 3);

			GameAssets.drawLeftButton(g, 2);

			break;

		case 7:
			if (!inputLocked)
				paintSubMenu(g, 0);

			if (!canSelect)
				GameAssets.drawLeftButton(g, 2);

			GameAssets.drawRightButton(g, 4);
			break;

		case 9:
			if (!inputLocked)
				paintInstructions(g, 0);

			GameAssets.drawRightButton(g, 4);
			break;

		case 10:
			if (!inputLocked)
				paintFriendlySetup(g, 0);

			GameAssets.drawRightButton(g, 4);

			GameAssets.drawLeftButton(g, 2);
			break;

		case 11:
			if (!inputLocked)
				paintPairMenu(g, 0);

			GameAssets.drawRightButton(g, 4);
			break;

		case 21:
			if (!inputLocked)
				paintTeamSelect(g, 0);

			GameAssets.drawLeftButton(g, 2);
			GameAssets.drawRightButton(g, 4);
			break;

		case 22:
			if (!inputLocked)
				paintCupPreview(g, 0);
			GameAssets.drawLeftButton(g, 2);
			GameAssets.drawRightButton(g, 4);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the outgoing page at a horizontal offset; a code with no case, such as 1 or 0, draws
	 * nothing.
	 */
	private void paintPrevious(Graphics g, int offX) {
		switch (previousState) {

		case 2:
			paintMainMenu(g, offX);
			break;
		case 3:
			paintOptionsMenu(g, offX);
			break;

		case 4:
			paintKitSelect(g, offX);
			break;

		case 5:
			paintAbout(g, offX);
			break;

		case 6:
			paintQuit(g, offX);
			break;

		case 7:
			paintSubMenu(g, offX);
			break;

		case 9:
			paintInstructions(g, offX);
			break;

		case 10:
			paintFriendlySetup(g, offX);
			break;

		case 11:
			paintPairMenu(g, offX);
			break;

		case 21:
			paintTeamSelect(g, offX);
			break;

		case 22:
			paintCupPreview(g, offX);
			break;
		}
	}

	/**
	 * Same dispatch as paintPrevious, but for the incoming page.
	 */
	private void paintNext(Graphics g, int offX) {

		switch (nextState) {

		case 2:
			paintMainMenu(g, offX);
			break;

		case 3:
			paintOptionsMenu(g, offX);
			break;

		case 4:
			paintKitSelect(g, offX);
			break;

		case 5:
			paintAbout(g, offX);
			break;

		case 6:
			paintQuit(g, offX);
			break;

		case 7:
			paintSubMenu(g, offX);
			break;

		case 9:
			paintInstructions(g, offX);
			break;

		case 10:
			paintFriendlySetup(g, offX);
			break;

		case 11:
			paintPairMenu(g, offX);
			break;

		case 21:
			paintTeamSelect(g, offX);
			break;

		case 22:
			paintCupPreview(g, offX);
			break;
		}
	}

	/**
	 * Draws the quit question centred horizontally and placed at half the screen height.
	 */
	private void paintQuit(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);

		GameAssets.drawBottomBar(g);

		questionText = MyApplication.texts.getText("QUESTION_QUIT");

		TextRenderer.drawString(
				g,
				offX
						+ (GameAssets.screenWidth - TextRenderer
								.stringWidth(questionText) >> 1),
				GameAssets.screenHeight >> 1, questionText);
	}

	/**
	 * Draws the four main-menu icons over their backgrounds, each icon centred on its background
	 * by half the size difference. Only the selected icon blinks. Each call advances the shared
	 * blink counter.
	 */
	private void paintMainMenu(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);

		int bgOffsetX = GameAssets.menuIconBgWidth - GameAssets.menuIconWidth
				>> 1;
		int bgoffsetY = GameAssets.menuIconBgHeight
				- GameAssets.menuIconHeight >> 1;

		if (++tick > 5)
			tick = 0;

		for (int i = 0; i < 4; i++) {

			// Icon 3 uses background frame 0 and the other three use frame 1.
			if (i != 3) {
				GameAssets.menuIconBgSprite.setFrame(1);

				GameAssets.menuIconBgSprite.setPosition(GameAssets.xOffsets[i] + offX,
						GameAssets.yOffsets[i]);

				GameAssets.menuIconBgSprite.paint(g);

			} else {
				GameAssets.menuIconBgSprite.setFrame(0);

				GameAssets.menuIconBgSprite.setPosition(GameAssets.xOffsets[i] + offX,
						GameAssets.yOffsets[i]);

				GameAssets.menuIconBgSprite.paint(g);
			}

			if (i == menuIndex) {

				// Blink the selected icon
				if (tick == 0)
					blinkPhase = blinkPhase == 0 ? 4 : 0;

				// blinkPhase is 0 or 4, so the selected icon alternates between frame i and the
				// frame i + 4 used by unselected icons.
				GameAssets.menuIconSprite.setFrame(i + blinkPhase);

				GameAssets.menuIconSprite.setPosition(GameAssets.xOffsets[i] + bgOffsetX
						+ offX, GameAssets.yOffsets[i] + bgoffsetY);

				GameAssets.menuIconSprite.paint(g);

			} else {
				GameAssets.menuIconSprite.setFrame(i + 4);

				GameAssets.menuIconSprite.setPosition(GameAssets.xOffsets[i] + bgOffsetX
						+ offX, GameAssets.yOffsets[i] + bgoffsetY);

				GameAssets.menuIconSprite.paint(g);

			}

		}
		GameAssets.drawBottomBar(g);
	}

	/**
	 * Draws the cup table from the career object under the title, shifted by the slide offset.
	 */
	private static void paintCupPreview(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);
		GameAssets.drawBottomBar(g);

		MyApplication.career.paintTable(g, offX, GameAssets.getTitleY(),
				GameAssets.menuSpriteWidth, true);

	}

	/**
	 * Cup setup page: a header, then two rows (row 0 match time, row 1 country and flag), then the
	 * kit images with labels 3 and 4. Every y comes from the running cursor rowY.
	 */
	private void paintTeamSelect(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);
		GameAssets.drawBottomBar(g);
		rowY = GameAssets.titleY + GameAssets.titleHeightPx + 5;

		// A stored header label takes two text lines; otherwise the wrapped GameAssets text is
		// drawn and its height plus one line is skipped.
		if (cupInfoLabels[0] != null) {
			TextRenderer.drawString(g, offX + cupInfoX[0], rowY,
					cupInfoLabels[0]);
			rowY += TextRenderer.getLineHeight() * 2;
		} else {
			GameAssets.drawText(g, offX, rowY);
			rowY += GameAssets.getTextHeight()
					+ TextRenderer.getLineHeight();
		}

		for (int i = 0; i < 2; i++) {

			if (i == cupPage) {
				g.setColor(0xCCE000);
				g.fillRect(menuX + offX, rowY, GameAssets.menuWidth,
						GameAssets.menuRowHeight);
				g.setColor(0x525E00);
				g.drawRect(menuX + offX, rowY, GameAssets.menuWidth,
						GameAssets.menuRowHeight);

			} else {
				g.setColor(0xDCF200);
				g.fillRect(menuX + offX, rowY, GameAssets.menuWidth,
						GameAssets.menuRowHeight);
			}

			if (i == 1) {

				// Country name, flag frame and sheet all come from paletteIndex, kitIndex and the
				// stateIconSprite chosen by the kit stepping methods.
				TextRenderer.drawString(g, menuX + offX
						+ GameAssets.smallArrowWidth + 2, rowY + textYOffset,
						Constants.countryNames[paletteIndex]);
				GameAssets.stateSelectImage.draw(g, offX + flagX, rowY
						+ flagY);
				GameAssets.stateIconSprite.setFrame(kitIndex);
				GameAssets.stateIconSprite.setPosition(offX + flagX, rowY
						+ flagY);
				GameAssets.stateIconSprite.paint(g);
			}

			if (i == 0) {

				GameAssets.optionIconSprite.setFrame(2);

				GameAssets.optionIconSprite.setPosition(menuX + offX + textX, rowY
						+ rowStep - 10);

				GameAssets.optionIconSprite.paint(g);
				// Match time, right-aligned so it ends just before the right arrow, taken from
				// timeText.
				TextRenderer
						.drawString(
								g,
								menuX
										+ offX
										+ GameAssets.menuWidth
										- TextRenderer.stringWidth(timeText
												.toString())
										- GameAssets.smallArrowWidth - 2,
								rowY + rowStep + textOffsetY,
								timeText.toString());
			}

			if (i == cupPage) {

				// Hide the arrow at the lower and upper time limit
				if (i == 1 || Constants.gameMinutes != 3
						|| Constants.gameSeconds != 0) {

					GameAssets.smallArrowSprite.setFrame(0);
					GameAssets.smallArrowSprite.setPosition(menuX + offX, rowY
							+ rowStep + rowGap);
					GameAssets.smallArrowSprite.paint(g);
				}

				// The right arrow is hidden on the time row at the 45:00 maximum.
				if (i == 1 || Constants.gameMinutes != 45
						|| Constants.gameSeconds != 0) {

					GameAssets.smallArrowSprite.setFrame(1);

					GameAssets.smallArrowSprite.setPosition(
							menuX + GameAssets.menuWidth
									- GameAssets.smallArrowWidth + offX,
							rowY + rowStep + rowGap);
					GameAssets.smallArrowSprite.paint(g);
				}

			}

			// Rows are spaced by row height plus 10; the tap hit test for state 21 assumes the
			// same spacing.
			rowY += GameAssets.menuRowHeight + 10;

		}

		// IMAGES

		int timePX = GameAssets.playerColorWidth - GameAssets.timeWidth >> 1;

		// Centres the kit image horizontally over the player-colour image, both right-aligned to
		// the menu edge.
		int timeX = menuX + GameAssets.menuWidth - GameAssets.playerColorWidth
				+ timePX;

		// Bottom-aligns the kit image with the player-colour image.
		GameAssets.timeImage.draw(g, timeX + offX, rowY
				+ GameAssets.playerColorHeight - GameAssets.timeHeight);

		int playerColorX = menuX + GameAssets.menuWidth
				- GameAssets.playerColorWidth;
		GameAssets.playerColorImage.draw(g, playerColorX + offX, rowY);

		TextRenderer.drawString(g, offX + cupInfoX[3], rowY,
				cupInfoLabels[3]);

		rowY += TextRenderer.getLineHeight();
		TextRenderer.drawString(g, offX + cupInfoX[4], rowY,
				cupInfoLabels[4]);

		rowY += TextRenderer.getLineHeight();

	}

	/**
	 * Draws the scrollable help text under the title. Up and down arrows appear only when the text
	 * can scroll further in that direction.
	 */
	private static void paintInstructions(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);

		GameAssets.drawBottomBar(g);

		GameAssets.drawText(g, offX, GameAssets.titleY
				+ GameAssets.titleHeightPx);

		// Arrow column: two arrow widths in from the right edge of the centred text area.
		int arrowX = (GameAssets.screenWidth - GameAssets.menuSpriteWidth >> 1)
				+ GameAssets.menuSpriteWidth - GameAssets.smallArrowWidth * 2;

		int arrowY = GameAssets.screenHeight - GameAssets.menuSpriteWidth >> 1;

		if (GameAssets.scrollIndex != 0) {
			GameAssets.smallArrowSprite.setFrame(2);

			GameAssets.smallArrowSprite.setPosition(arrowX + offX, arrowY);

			GameAssets.smallArrowSprite.paint(g);
		}

		if (GameAssets.scrollIndex != GameAssets.maxScroll) {

			GameAssets.smallArrowSprite.setFrame(3);

			GameAssets.smallArrowSprite.setPosition(arrowX + offX, arrowY
					+ GameAssets.menuSpriteWidth - GameAssets.smallArrowHeight);

			GameAssets.smallArrowSprite.paint(g);
		}
	}

	/**
	 * The play submenu is a plain list with no value column, so values is null.
	 */
	private void paintSubMenu(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);

		GameAssets.drawBottomBar(g);

		paintMenuList(g, GameAssets.iconSprite, mainMenuIndex, offX, subMenuLabels,
				null);
	}

	/**
	 * Options list: each row also shows a value and left and right arrows.
	 */
	private void paintOptionsMenu(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);

		GameAssets.drawBottomBar(g);
		paintMenuList(g, GameAssets.optionIconSprite, selectedRow, offX,
				optionLabels, optionValues);
	}

	/**
	 * Two choice rows centred vertically: the block is two strides minus one gap, so its top is
	 * (screenHeight - 2 * rowStride + gap) >> 1. Example: 320, 36 and 6 give 127. The state 11 tap
	 * test uses the same formula.
	 */
	private void paintPairMenu(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);

		GameAssets.drawBottomBar(g);
		drawY = GameAssets.screenHeight - (rowStride << 1) + GameAssets.menuRowGap
				>> 1;
		for (int i = 0; i < 2; i++) {
			if (i == choiceIndex)
				g.setColor(0xCCE000);
			else
				g.setColor(0xDCF200);

			g.fillRect(menuX + offX, drawY, GameAssets.menuWidth,
					GameAssets.menuRowHeight);

			if (i == choiceIndex) {
				g.setColor(0x525E00);
				g.drawRect(menuX + offX, drawY, GameAssets.menuWidth,
						GameAssets.menuRowHeight);
			}

			// choiceX was centred per label when the labels were loaded.
			TextRenderer.drawString(g, offX + choiceX[i], this.drawY
					+ textOffsetY, choiceLabels[i]);

			drawY += rowStride;

		}

	}

	/**
	 * Shared list painter: highlighted or plain row fill, icon frame i, label, and, when values is
	 * non-null, a right-aligned value between two arrows. The values and labels arrays must hold
	 * at least visibleItems entries.
	 */
	private void paintMenuList(Graphics g, Sprite icons,
			int selected, int offX, String[] labels, String[] values) {

		drawY = menuY;

		for (int i = 0; i < visibleItems; i++) {
			if (i == selected)
				g.setColor(0xCCE000);
			else
				g.setColor(0xDCF200);

			g.fillRect(menuX + offX, drawY, GameAssets.menuWidth,
					GameAssets.menuRowHeight);

			if (i == selected) {
				g.setColor(0x525E00);
				g.drawRect(menuX + offX, drawY, GameAssets.menuWidth,
						GameAssets.menuRowHeight);
			}

			icons.setFrame(i);

			icons.setPosition(menuX + offX + textX, drawY - GameAssets.iconOffsetY);
			icons.paint(g);

			// Null labels are skipped, so a row can show only its icon.
			if (labels[i] != null) {
				TextRenderer.drawString(
						g,
						menuX + offX + textX + GameAssets.smallMargin, drawY
								+ textOffsetY, labels[i]);
			}

			if (values != null) {
				TextRenderer
						.drawString(
								g,
								menuX
										+ offX
										+ GameAssets.menuWidth
										- TextRenderer
												.stringWidth(values[i])
										- GameAssets.smallArrowWidth - 2,
								drawY + textOffsetY, values[i]);

			}

			if (values != null) {
				GameAssets.smallArrowSprite.setFrame(0);
				GameAssets.smallArrowSprite.setPosition(menuX + offX, drawY + rowOffset);

				// The time row hides the arrow at its limits
				if (i != 2 || Constants.kickoffMinutes != 3
						|| Constants.kickoffSeconds != 0) {

					GameAssets.smallArrowSprite.paint(g);
				}

				GameAssets.smallArrowSprite.setFrame(1);

				GameAssets.smallArrowSprite.setPosition(menuX + offX
						+ GameAssets.menuWidth - GameAssets.smallArrowWidth,
						drawY + rowOffset);

				if (i != 2 || Constants.kickoffMinutes != 45
						|| Constants.kickoffSeconds != 0) {
					GameAssets.smallArrowSprite.paint(g);
				}

			}

			drawY += rowStride;
		}

	}

	/**
	 * About page: logo centred under the title, then a wrapped text block whose lines are each
	 * centred and stacked below the logo.
	 */
	private static void paintAbout(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);
		GameAssets.drawBottomBar(g);

		int xPos = GameAssets.screenWidth - GameAssets.logoImage.getWidth() >> 1;
		int yPos = GameAssets.titleY + GameAssets.titleHeightPx;

		GameAssets.logoImage.draw(g, xPos + offX, yPos);

		Vector lines = TextRenderer.wrapText(
				"SUPER POCKET FOOTBALL 2014\n EXAMPLE GAMES LTD. \n V "
						+ Core.getInstance()
								.getAppProperty("MIDlet-Version"),
				GameAssets.menuSpriteWidth - 10);

		// Draw centered text
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.elementAt(i).toString();
			int lineX = (GameAssets.screenWidth - TextRenderer
					.stringWidth(line) >> 1) + offX;
			int lineY = GameAssets.logoImage.getHeight() + yPos + i
					* TextRenderer.getLineHeight();
			TextRenderer.drawString(g, lineX, lineY, line);
		}
	}

	/**
	 * Precomputes the friendly-setup row geometry from the menu asset sizes; initGame calls it
	 * after loading those assets.
	 */
	private void layoutCupEditor() {

		rowHeightTotal = GameAssets.menuRowHeight + GameAssets.menuRowGap;
		rowGap = GameAssets.menuRowHeight - GameAssets.smallArrowHeight >> 1;

		flagX = GameAssets.menuWidth - 40;
		textYOffset = GameAssets.menuRowHeight - TextRenderer.getLineHeight() >> 1;

		menuX = GameAssets.screenWidth - GameAssets.menuWidth >> 1;
		badgeX = (GameAssets.optionIconWidth >> 2)
				+ (GameAssets.screenWidth - GameAssets.menuWidth >> 1);
		flagY = GameAssets.menuRowHeight - GameAssets.stateIconHeight >> 1;

	}

	/**
	 * Loads the player-side flag sheet named by Constants.selectedGroup. Each sheet holds 8
	 * frames, and any group outside 0 to 3 leaves the sprite unchanged.
	 */
	private static void loadCountryFlags() {

		if (Constants.selectedGroup == 0)
			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesI.png"), 8, 1);

		else if (Constants.selectedGroup == 1)
			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesII.png"), 8, 1);
		else if (Constants.selectedGroup == 2)
			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesIII.png"), 8, 1);
		else if (Constants.selectedGroup == 3)
			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesIV.png"), 8, 1);
	}

	/**
	 * Keeps opponentStateIconSprite on the sheet that holds countryIndex. Example: country 19 is
	 * on sheet 19 / 8 = 2, and paintFriendlySetup shows frame 19 % 8 = 3. The garbage collector is
	 * requested after each swap so the old image can be freed.
	 */
	private void updateFlagImage() {

		// Reload the flag sheet only when the opponent moves to another one
		if (countryIndex / 8 == 0 && imageSet != 0) {

			GameAssets.opponentStateIconSprite = new Sprite(
					new Image("/StatesI.png"), 8, 1);
			imageSet = 0;

			System.gc();
		} else if (countryIndex / 8 == 1 && imageSet != 1) {
			GameAssets.opponentStateIconSprite = new Sprite(
					new Image("/StatesII.png"), 8, 1);
			imageSet = 1;
			System.gc();
		} else if (countryIndex / 8 == 2 && imageSet != 2) {
			GameAssets.opponentStateIconSprite = new Sprite(
					new Image("/StatesIII.png"), 8, 1);
			imageSet = 2;
			System.gc();
		} else if (countryIndex / 8 == 3 && imageSet != 3) {

			GameAssets.opponentStateIconSprite = new Sprite(
					new Image("/StatesIV.png"), 8, 1);
			imageSet = 3;
			System.gc();
		}
	}

	/**
	 * Friendly-match setup: four rows for own country, the VS label, opponent and kickoff time.
	 * The highlighted row gets a border and arrows, and every row's y is optionsY plus the running
	 * rowStep.
	 */
	private void paintFriendlySetup(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);

		GameAssets.drawBottomBar(g);

		rowStep = 0;

		for (int i = 0; i < 4; i++) {

			if (i == optionIndex) {
				g.setColor(0xCCE000);
				g.fillRect(menuX + offX, optionsY + rowStep,
						GameAssets.menuWidth, GameAssets.menuRowHeight);
				g.setColor(0x525E00);
				g.drawRect(menuX + offX, optionsY + rowStep,
						GameAssets.menuWidth, GameAssets.menuRowHeight);

			} else {
				g.setColor(0xDCF200);
				g.fillRect(menuX + offX, optionsY + rowStep,
						GameAssets.menuWidth, GameAssets.menuRowHeight);
			}

			if (i == 0) {
				TextRenderer.drawString(g, menuX + offX
						+ GameAssets.smallArrowWidth + 2, optionsY
						+ rowStep + textYOffset,
						Constants.countryNames[stateSelection]);
				GameAssets.stateSelectImage.draw(g, offX + flagX, optionsY
						+ rowStep + flagY);
				GameAssets.stateIconSprite.setFrame(kitIndex);
				GameAssets.stateIconSprite.setPosition(offX + flagX, optionsY
						+ rowStep + flagY);
				GameAssets.stateIconSprite.paint(g);

			}

			if (i == 1) {

				TextRenderer.drawString(g,
						(GameAssets.screenWidth - TextRenderer.stringWidth(vsLabel) >> 1)
								+ offX, optionsY + rowStep + textYOffset,
						vsLabel);

			}

			if (i == 2) {

				TextRenderer.drawString(g, menuX + offX
						+ GameAssets.smallArrowWidth + 2, optionsY
						+ rowStep + textYOffset,
						Constants.countryNames[countryIndex]);

				GameAssets.stateSelectImage.draw(g, offX + flagX, optionsY
						+ rowStep + flagY);

				GameAssets.opponentStateIconSprite.setFrame(countryIndex % 8);

				GameAssets.opponentStateIconSprite.setPosition(offX + flagX, optionsY
						+ rowStep + flagY);
				GameAssets.opponentStateIconSprite.paint(g);
			}

			if (i == optionIndex) {

				// Country rows 0 and 2 wrap, so they always show both arrows; other highlighted
				// rows hide an arrow at the 3:00 or 45:00 kickoff limit.
				if (Constants.kickoffMinutes != 3 || Constants.kickoffSeconds != 0
						|| i == 2 || i == 0) {

					GameAssets.smallArrowSprite.setFrame(0);

					GameAssets.smallArrowSprite.setPosition(menuX + offX, optionsY
							+ rowStep + rowGap);

					GameAssets.smallArrowSprite.paint(g);
				}

				if (Constants.kickoffMinutes != 45 || Constants.kickoffSeconds != 0
						|| i == 2 || i == 0) {

					GameAssets.smallArrowSprite.setFrame(1);
					GameAssets.smallArrowSprite.setPosition(menuX
							+ GameAssets.menuWidth - GameAssets.smallArrowWidth
							+ offX, optionsY + rowStep + rowGap);

					GameAssets.smallArrowSprite.paint(g);
				}

			}

			if (i == 3) {
				GameAssets.optionIconSprite.setFrame(2);

				GameAssets.optionIconSprite.setPosition(offX + badgeX, optionsY
						+ rowStep - GameAssets.iconOffsetY);

				GameAssets.optionIconSprite.paint(g);

				// infoText holds the kickoff time here, written by updateTimeText(false).
				TextRenderer.drawString(g, menuX + GameAssets.menuWidth
						+ offX - timeWidth - GameAssets.smallArrowWidth, optionsY
						+ rowStep + textYOffset, infoText.toString());
			}
			rowStep += rowHeightTotal;

		}
	}

	/**
	 * Kit select page: help text, country name, a centred flag between two arrows, then the kit
	 * and player-colour images centred below.
	 */
	private void paintKitSelect(Graphics g, int offX) {

		GameAssets.drawTitle(g, offX);
		GameAssets.drawBottomBar(g);

		int flagLeft = GameAssets.screenWidth - GameAssets.stateSelectWidth >> 1;
		int top = GameAssets.titleY + GameAssets.titleHeightPx;

		GameAssets.drawText(g, offX, top);

		int nameY = top + (GameAssets.getTextHeight() + TextRenderer.getLineHeight());
		TextRenderer.drawString(g,
				(GameAssets.screenWidth - TextRenderer.stringWidth(infoText
						.toString()) >> 1) + offX, nameY, infoText.toString());

		int flagTop = nameY + TextRenderer.getLineHeight();
		GameAssets.stateSelectImage.draw(g, flagLeft + offX, flagTop);
		GameAssets.stateIconSprite.setFrame(kitIndex);
		GameAssets.stateIconSprite.setPosition(offX + flagLeft, flagTop);
		GameAssets.stateIconSprite.paint(g);

		GameAssets.smallArrowSprite.setFrame(0);
		GameAssets.smallArrowSprite.setPosition(flagLeft
				- GameAssets.smallArrowWidth + offX, flagTop + rowOffset);
		GameAssets.smallArrowSprite.paint(g);

		GameAssets.smallArrowSprite.setFrame(1);
		GameAssets.smallArrowSprite.setPosition(flagLeft
				+ GameAssets.stateSelectWidth + offX, flagTop + rowOffset);
		GameAssets.smallArrowSprite.paint(g);

		int kitTop = flagTop + GameAssets.stateIconHeight;

		int timeX = GameAssets.screenWidth - GameAssets.timeWidth >> 1;
		GameAssets.timeImage.draw(g, timeX + offX, kitTop
				+ GameAssets.playerColorHeight - GameAssets.timeHeight);

		int playerColorX = GameAssets.screenWidth - GameAssets.playerColorWidth >> 1;
		GameAssets.playerColorImage.draw(g, playerColorX + offX, kitTop);
	}

	/**
	 * Starts a slide to the given page. screenState switches at once, so the key and pointer
	 * handlers already act on the new page. Input stays locked and the static draw stays
	 * suppressed until updateTransition completes the slide.
	 */
	private void changeState(int nextState, boolean slideForward) {
		inputLocked = true;

		transitioning = true;
		scrollReverse = slideForward;
		previousState = screenState;
		this.nextState = nextState;
		this.screenState = nextState;

	}

	/**
	 * Advances an active slide by 20 pixels per update. When the offset reaches the screen width
	 * it resets and unlocks input; a width of 240 takes 12 updates.
	 */
	private void updateTransition() {
		if (!transitioning)
			return;

		scrollOffset += 20;

		if (scrollOffset >= GameAssets.screenWidth) {
			scrollOffset = 0;
			transitioning = false;
			inputLocked = false;

		}
		app.repaint();
	}

	/**
	 * Releases the menu assets, prepares the teams and both match setups, then installs a new
	 * GameScreen as the current screen. State 0 makes this object's handlers do nothing further.
	 */
	private void openCupScreen() {
		GameAssets.unloadMenuScreen();
		Constants.loadTeams();
		Constants.prepareCupMatch();
		Constants.prepareSingleMatch();
		MyApplication.gameScreen = new GameScreen(cupStarted, newCup);
		MyApplication.currentScreen = MyApplication.gameScreen;
		MyApplication.pendingScreen = null;

		screenState = 0;

	}

	/**
	 * Runs a main-menu entry: 0 help, 1 about, 2 options, 3 play submenu, 4 quit. Index 4 is
	 * reached only through the cancel key or the right-button tap.
	 */
	private void selectMenuItem(int index) {
		switch (index) {

		// HELP
		case 0:
			// The help text is built and wrapped before the slide starts, so the incoming page has
			// content on its first frame.
			showInstructions(GameAssets.menuSpriteWidth - 10, GameAssets.textOffset);
			changeState(9, true);
			break;

		// INFO
		case 1:
			changeState(5, true);

			return;

		// OPTIONS
		case 2:
			initOptions();

			updateTimeText(false);

			changeState(3, true);
			return;

		// PLAY
		case 3:

			loadSubMenuLabels();

			layoutRows(3);

			changeState(7, true);

			return;
		// QUIT
		case 4:

			changeState(6, true);

			return;

		default:
			break;
		}
	}

	/**
	 * Builds the help text from four localized sections separated by blank lines and hands it to
	 * GameAssets to wrap to the given width.
	 */
	public static void showInstructions(int width, int offset) {
		infoText.setLength(0);
		infoText.append(MyApplication.texts.getText("INSTRUCTIONS_GOAL"))
				.append("\n \n");
		infoText.append(MyApplication.texts.getText("INSTRUCTIONS_CONTROLS"))
				.append("\n \n");
		infoText.append(
				MyApplication.texts.getText("INSTRUCTIONS_CONTROLS_KEY"))
				.append("\n \n");
		infoText.append(MyApplication.texts.getText("INSTRUCTIONS_CUP"));

		GameAssets.setText(infoText.toString(), width, offset);

	}

	/**
	 * Steps the kit country back by one, wrapping 0 to 31. When kitIndex wraps below 0 it moves to
	 * the previous flag sheet and reloads it. Example: paletteIndex 8, kitIndex 0, flagFrame 1
	 * become 7, 7, 0, and StatesI is loaded.
	 */
	private void previousKit() {
		if (--paletteIndex < 0) {
			paletteIndex = 31;
		}
		if (--kitIndex < 0) {
			kitIndex = 7;
			if (--flagFrame < 0) {
				flagFrame = 3;
			}
			if (flagFrame == 0) {
				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesI.png"), 8, 1);
			} else if (flagFrame == 1) {
				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesII.png"), 8, 1);
			} else if (flagFrame == 2) {
				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesIII.png"), 8, 1);
			} else if (flagFrame == 3) {

				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesIV.png"), 8, 1);
			}
		}

		infoText.setLength(0);

		infoText.append(Constants.countryNames[paletteIndex]);

		// Loads the kit palette for the new country: index 7 reads "8.pal".
		GameAssets.timeImage = MyApplication.loadPalettedImage(paletteIndex + 1
				+ ".pal", "/dress.p");

		// The selection is written to Constants on every step, not only on confirm.
		Constants.selectedFlag = paletteIndex;
		Constants.selectedGroup = flagFrame;
		app.repaint();
	}

	/**
	 * Mirror of previousKit: paletteIndex 31 with kitIndex 7 and flagFrame 3 wraps to 0, 0, 0 and
	 * reloads StatesI.
	 */
	private void nextKit() {
		if (++paletteIndex > 31) {
			paletteIndex = 0;
		}
		if (++kitIndex > 7) {
			kitIndex = 0;
			if (++flagFrame > 3) {
				flagFrame = 0;
			}
			if (flagFrame == 0) {
				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesI.png"), 8, 1);
			} else if (flagFrame == 1) {
				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesII.png"), 8, 1);
			} else if (flagFrame == 2) {
				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesIII.png"), 8, 1);
			} else if (flagFrame == 3) {

				GameAssets.stateIconSprite = new Sprite(new Image(
						"/StatesIV.png"), 8, 1);
			}

		}
		infoText.setLength(0);

		infoText.append(Constants.countryNames[paletteIndex]);

		GameAssets.timeImage = MyApplication.loadPalettedImage(paletteIndex + 1
				+ ".pal", "/dress.p");
		Constants.selectedFlag = paletteIndex;
		Constants.selectedGroup = flagFrame;

		app.repaint();
	}

	/**
	 * Key dispatch for the current page; every key is ignored during a slide. Key codes 50, 52,
	 * 54, 56 and 53 are accepted alongside game actions 1, 2, 5, 6 and 8 as the same moves.
	 */
	@Override
	public final void onKeyPressed(InputEvent event) {

		if (inputLocked)
			return;

		if (screenState == 2) {

			// The main-menu icons form a two-by-two grid: these first two key groups swap 0 with 1
			// and 3 with 2, and the next two swap 0 with 3 and 1 with 2. Moves that would leave
			// the grid are ignored.
			if (event.gameAction == 2
					|| event.gameAction == 52
					|| event.keyCode == 52) {
				if (menuIndex == 2) {
					menuIndex = 3;
					return;
				} else if (menuIndex == 1) {
					menuIndex = 0;
					return;
				}
			}

			else if (event.gameAction == 5
					|| event.gameAction == 54
					|| event.keyCode == 54) {

				if (menuIndex == 3) {
					menuIndex = 2;
					return;
				} else if (menuIndex == 0) {
					menuIndex = 1;
					return;
				} else if (menuIndex == 1) {
					menuIndex = 1;
					return;
				}
			}

			else if (event.gameAction == 6
					|| event.gameAction == 56
					|| event.keyCode == 56) {

				if (menuIndex == 1) {
					menuIndex = 2;
					return;
				} else if (menuIndex == 0) {
					menuIndex = 3;

					return;
				}
			}

			else if (event.gameAction == 1
					|| event.gameAction == 50
					|| event.keyCode == 50) {

				if (menuIndex == 3) {
					menuIndex = 0;
					return;
				} else if (menuIndex == 2) {
					menuIndex = 1;
					return;
				}
			} else if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				selectMenuItem(4);
				return;
			}

			else if (event.keyCode == 53
					|| event.gameAction == 8) {

				selectMenuItem(menuIndex);
				return;
			} else if ((!canSelect && event.keyCode == InputKeys.confirmKey)
					|| event.gameAction == InputKeys.confirmKey) {

				selectMenuItem(menuIndex);
				return;
			}

		} else

		if (screenState == 11) {

			if (event.gameAction == 1
					|| event.gameAction == 50) {

				// Clamped rather than wrapped, so the two choices do not cycle.
				if (--choiceIndex < 0)
					choiceIndex = 0;

				app.repaint();
				return;
			}

			else if (event.gameAction == 6
					|| event.gameAction == 56) {

				if (++choiceIndex > 1)
					choiceIndex = 1;

				app.repaint();
				return;
			} else if (event.keyCode == 53
					|| event.gameAction == 8) {

				showPairChoice(choiceIndex);
				return;
			} else if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(7, false);
				return;
			}

		} else

		if (screenState == 9) {

			if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(2, false);
				return;
			} else if (event.keyCode == 50 || event.gameAction == 1) {
				GameAssets.scrollTextUp();
				app.repaint();

				return;
			}

			else if (event.keyCode == 56 || event.gameAction == 6) {

				GameAssets.scrollTextDown();
				app.repaint();
				return;

			}

		} else if (screenState == 4) {

			if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(7, false);

				return;
			}

			else if (event.keyCode == InputKeys.confirmKey
					|| event.gameAction == InputKeys.confirmKey) {

				// A different country than the stored one discards the saved cup and saves again.
				if (paletteIndex != Constants.selectedFlag) {
					Constants.discardCup();
					Constants.saveCup();
				}

				Constants.selectedFlag = paletteIndex;
				Constants.selectedGroup = flagFrame;

				changeState(7, false);
				return;
			} else if (event.gameAction == 5) {
				nextKit();
				return;
			} else if (event.gameAction == 2) {

				previousKit();
				return;
			}
		} else if (screenState == 5) {

			if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(2, false);

				return;
			}

		} else if (screenState == 3) {

			if (event.keyCode == 50 || event.gameAction == 1) {
				if (--selectedRow < 0)
					selectedRow = 0;
				app.repaint();
				return;
			} else if (event.keyCode == 56 || event.gameAction == 6) {

				if (++selectedRow > 3)
					selectedRow = 3;
				app.repaint();
				return;
			} else if (event.keyCode == 54 ||
					event.gameAction == 5) {

				// Left and right change the value of the highlighted option row; row 2 is the
				// kickoff time.
				if (selectedRow == 0) {
					nextTeamColor();
				} else if (selectedRow == 1) {
					toggleSound();
				} else if (selectedRow == 2) {
					incrementKickoffTime();
				} else if (selectedRow == 3) {
					nextGroup();
				}

			} else if (event.keyCode == 52 || event.gameAction == 2) {

				if (selectedRow == 0) {
					prevTeamColor();
				} else if (selectedRow == 1) {
					toggleSound();
				} else if (selectedRow == 2) {
					decrementKickoffTime();
				} else if (selectedRow == 3) {
					prevGroup();
				}
			}
			// Repaints after any key on this page, including keys that changed nothing.
			app.repaint();

			// Confirm commits the chosen team into Constants and reloads the menu assets before
			// going back to the main menu.
			if (event.keyCode == InputKeys.confirmKey
					|| event.gameAction == InputKeys.confirmKey) {
				Constants.chooseTeam();
				Constants.selectedTeam = Constants.teamNames[Constants.teamIndex];
				MenuAssets.reloadAssets();
				changeState(2, false);

				return;
			}

		}

		else if (screenState == 6) {

			if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(2, false);

				return;
			} else if (event.keyCode == InputKeys.confirmKey || event.gameAction == InputKeys.confirmKey) {

				// Stops the audio before returning to the platform menu.
				Sound.stop();

				Core.getInstance().returnToMenu();
				return;
			}

		} else if (screenState == 7) {

			if (event.keyCode == 53
					|| event.gameAction == 8) {

				selectSubMenuItem();
				return;
			} else if ((!canSelect && event.keyCode == InputKeys.confirmKey)
					|| event.gameAction == InputKeys.confirmKey) {

				selectSubMenuItem();

				return;
			} else if (event.keyCode == InputKeys.cancelKey || event.gameAction == InputKeys.cancelKey) {

				changeState(2, false);

				return;
			}

			else if (event.keyCode == 50
					|| event.gameAction == 1) {
				if (--mainMenuIndex < 0)
					mainMenuIndex = 0;

				app.repaint();

				return;
			}

			else if (event.keyCode == 56
					|| event.gameAction == 6) {
				// Clamped to the rows actually laid out, three after layoutRows(3).
				if (++mainMenuIndex > visibleItems - 1)
					mainMenuIndex = visibleItems - 1;
				app.repaint();
				return;

			}
		} else if (screenState == 22) {

			if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(21, false);

				return;
			} else if (event.keyCode == InputKeys.confirmKey
					|| event.gameAction == InputKeys.confirmKey) {

				// The cup slot comes from the career's current cup before the match starts.
				Constants.cupSlot = MyApplication.career.currentCupId();
				beginCup();

				return;
			}

		}

		else if (screenState == 21) {
			if (event.gameAction == 1
					|| event.gameAction == 50
					|| event.keyCode == 50) {

				if (--cupPage < 0)
					cupPage = 0;
			} else
			if (event.gameAction == 6
					|| event.gameAction == 56
					|| event.keyCode == 56) {

				if (++cupPage > 1)
					cupPage = 1;
			}

			if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(7, false);
			}

			else if (event.keyCode == InputKeys.confirmKey
					|| event.gameAction == InputKeys.confirmKey)

			{

				saveAndStart();
			}
			else if (event.gameAction == 5
					|| event.gameAction == 54
					|| event.keyCode == 54) {

				if (cupPage == 1)
					nextKit();
				if (cupPage == 0)
					incrementGameTime();

			} else if (event.gameAction == 2
					|| event.gameAction == 52
					|| event.keyCode == 52) {

				if (cupPage == 1)
					previousKit();

				if (cupPage == 0)
					decrementGameTime();

			}
			// Runs after every key on this page; it keeps the stored flag and the group label in
			// step with the kit selection.
			Constants.selectedFlag = paletteIndex;

			cupInfoLabels[4] = MyApplication.career
					.countryName(Constants.selectedFlag);
			return;
		} else if (screenState == 10) {

			// Left and right change the highlighted row's value; the other two key groups move the
			// highlight, skipping the VS row.
			if (event.keyCode == 52
					|| event.gameAction == 2) {

				if (optionIndex == 0) {

					previousStateSelection();
				} else if (optionIndex == 2) {
					prevCountry();
				} else if (optionIndex == 3) {
					decrementKickoffTime();
				}
				app.repaint();

				return;
			} else if (event.keyCode == 54 || event.gameAction == 5) {

				if (optionIndex == 0) {

					nextStateSelection();

				} else if (optionIndex == 2) {
					nextCountry();

				} else if (optionIndex == 3) {
					incrementKickoffTime();
				}
				app.repaint();
				return;
			}
			else if (event.keyCode == 50 || event.gameAction == 1) {
				prevCupPalette();
				app.repaint();

				return;
			} else if (event.keyCode == 56 || event.gameAction == 6) {
				nextCupPalette();
				app.repaint();

				return;
			} else if (event.keyCode == InputKeys.cancelKey
					|| event.gameAction == InputKeys.cancelKey) {

				changeState(7, false);

				return;
			}

			else if (event.keyCode == InputKeys.confirmKey
					|| event.gameAction == InputKeys.confirmKey) {

				finishCup();
				return;
			}
		}
	}

	// Row 1 is the "VS." label and is skipped
	private void nextCupPalette() {
		// Down-style step: 0 or 1 go to 2, 2 goes to 3, and 3 wraps to 0.
		if (optionIndex <= 1)
			optionIndex = 2;

		else if (optionIndex == 2)
			optionIndex = 3;

		else if (optionIndex == 3)
			optionIndex = 0;

	}

	/**
	 * Up-style step: 0 wraps to 3, 1 and 2 go to 0, and 3 goes to 2.
	 */
	private void prevCupPalette() {
		if (optionIndex == 0)
			optionIndex = 3;

		else if (optionIndex <= 2)
			optionIndex = 0;

		else if (optionIndex == 3)
			optionIndex = 2;

	}

	/**
	 * Commits the chosen country to Constants and the career, saves the cup, and slides forward to
	 * the preview.
	 */
	private void saveAndStart() {

		Constants.selectedFlag = paletteIndex;
		Constants.selectedGroup = flagFrame;

		MyApplication.career.selectCup(Constants.selectedFlag);
		MyApplication.career.saveCup();

		changeState(22, true);

	}

	/**
	 * Choice 0 (CONTINUE) prepares the saved cup and goes straight into the match. Choice 1
	 * (NEW_CUP) discards and resets the cup, then opens cup setup with fresh defaults.
	 */
	private void showPairChoice(int choice) {

		if (choice == 0)

		{

			System.out.println("cup 1");
			Constants.prepareCupEdit();
			System.out.println("cup 2");
			Constants.discardCup();
			System.out.println("cup 3");
			newCup = true;
			System.out.println("cup 4");
			beginCup();
			System.out.println("cup 5");

			return;
		}

		Constants.discardCup();
		Constants.saveCup();
		MyApplication.career.resetCup();
		cupStarted = true;
		newCup = false;
		startNewCup();

	}

	/**
	 * Resets the selection to country 0 and fills and centres the cup setup texts. It then loads
	 * the flag sheet and kit palette for the selected country and slides to state 21.
	 */
	private void startNewCup() {

		rowStep = 0;
		resetCupSelection();

		GameAssets.setWrappedText("START_CUP",
				GameAssets.menuSpriteWidth - 4, TextRenderer.getLineHeight() << 1);

		cupInfoLabels[0] = null;
		cupInfoX[0] = 0;

		cupInfoLabels[1] = MyApplication.texts.getText("COUNTRY");
		// Centred: (screenWidth - text width) >> 1.
		cupInfoX[1] = GameAssets.screenWidth - TextRenderer
				.stringWidth(cupInfoLabels[1]) >> 1;

		cupInfoLabels[2] = Constants.countryNames[Constants.selectedFlag];

		cupInfoX[2] = GameAssets.screenWidth - TextRenderer
				.stringWidth(cupInfoLabels[2]) >> 1;

		cupInfoLabels[3] = MyApplication.texts.getText("GROUP");
		cupInfoX[3] = GameAssets.screenWidth - TextRenderer
				.stringWidth(cupInfoLabels[3]) >> 1;

		cupInfoLabels[4] = MyApplication.career
				.countryName(Constants.selectedFlag);
		cupInfoX[4] = GameAssets.screenWidth - TextRenderer
				.stringWidth(cupInfoLabels[4]) >> 1;
		updateTimeText(true);

		int setNum;
		// selectedFlag was just reset to 0, so this picks sheet 0; the other branches apply only
		// if that reset changes.
		if ((setNum = Constants.selectedFlag / 8) == 0)

			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesI.png"), 8, 1);

		if (setNum == 1)
			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesII.png"), 8, 1);

		if (setNum == 2)

			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesIII.png"), 8, 1);

		if (setNum == 3)
			GameAssets.stateIconSprite = new Sprite(new Image(
					"/StatesIV.png"), 8, 1);

		changeState(21, true);

		GameAssets.timeImage = MyApplication.loadPalettedImage(paletteIndex + 1
				+ ".pal", "/dress.p");

		// Stores the kit image size in GameAssets, where paintTeamSelect reads it for its
		// alignment.
		GameAssets.timeWidth = GameAssets.timeImage.getWidth();
		GameAssets.timeHeight = GameAssets.timeImage.getHeight();
	}

	/**
	 * Tap on the kickoff time row: the left quarter decrements and the right quarter increments,
	 * while the middle half does nothing. With width 240 the limits are 60 and 180.
	 */
	private void touchPrevPage(int x) {

		int threshold1 = GameAssets.screenWidth >> 2;
		int threshold2 = 3 * (GameAssets.screenWidth >> 2);

		if (x < threshold1)
			decrementKickoffTime();

		else if (x > threshold2)
			incrementKickoffTime();

		updateTimeText(false);

	}

	/**
	 * Flips the sound flag, updates the options label, and starts menu music or stops all sound to
	 * match.
	 */
	private void toggleSound() {
		Constants.soundOn = !Constants.soundOn;
		optionValues[1] = Constants.soundOn ?

		toggleLabels[0] : toggleLabels[1];

		if (Constants.soundOn) {
			Sound.playMenuMusic();
			return;
		}
		Sound.stop();

	}

	/**
	 * Either outer quarter of the row toggles sound; the middle half is ignored.
	 */
	private void touchToggleSound(int x) {

		int threshold1 = GameAssets.screenWidth >> 2;
		int threshold2 = 3 * (GameAssets.screenWidth >> 2);
		if (x < threshold1) {
			toggleSound();
			return;
		}
		if (x > threshold2) {
			toggleSound();
		}

	}

	/**
	 * Outer quarters of the team row step the team back or forward.
	 */
	private void touchCycleOption(int x) {

		int threshold1 = GameAssets.screenWidth >> 2;
		int threshold2 = 3 * (GameAssets.screenWidth >> 2);

		if (x < threshold1) {
			prevTeamColor();
			return;
		}
		if (x > threshold2) {
			nextTeamColor();
		}
	}

	/**
	 * Outer quarters of row 3 step the uniform back or forward.
	 */
	private void handleScrollDrag(int x) {

		int threshold1 = GameAssets.screenWidth >> 2;
		int threshold2 = 3 * (GameAssets.screenWidth >> 2);

		if (x < threshold1) {
			prevGroup();
			return;
		}
		if (x > threshold2) {
			nextGroup();
		}
	}

	/**
	 * Team index wraps within 0 to 4, and the displayed value follows.
	 */
	private void nextTeamColor() {
		if (++Constants.teamIndex > 4)
			Constants.teamIndex = 0;

		optionValues[0] = Constants.teamNames[Constants.teamIndex];
	}

	private void prevTeamColor() {
		if (--Constants.teamIndex < 0)
			Constants.teamIndex = 4;

		optionValues[0] = Constants.teamNames[Constants.teamIndex];
	}

	/**
	 * Uniform index wraps within 0 to 2.
	 */
	private void prevGroup() {
		if (--Constants.uniformIndex < 0)
			Constants.uniformIndex = 2;
		optionValues[3] = Constants.uniformNames[Constants.uniformIndex];

	}

	private void nextGroup() {
		if (++Constants.uniformIndex > 2)
			Constants.uniformIndex = 0;
		optionValues[3] = Constants.uniformNames[Constants.uniformIndex];
	}

	/**
	 * Steps the opponent back with wrap-around, skips the player's country, then reloads the flag
	 * sheet if the new index lies on another sheet.
	 */
	private void prevCountry() {
		if (--countryIndex < 0)
			countryIndex = 31;

		skipSelectedCountry(false);

		updateFlagImage();

	}

	private void nextCountry() {

		if (++countryIndex > 31)
			countryIndex = 0;

		skipSelectedCountry(true);
		updateFlagImage();

	}

	/**
	 * Steps the player's country back and derives frame and group from it: 13 gives kitIndex 5 and
	 * group 1. The opponent is moved off the same country and the player's flag sheet is reloaded.
	 */
	private void previousStateSelection() {
		if (--stateSelection < 0)
			stateSelection = 31;

		kitIndex = stateSelection % 8;
		Constants.selectedFlag = stateSelection;
		Constants.selectedGroup = stateSelection >> 3;
		skipSelectedCountry(true);
		loadCountryFlags();
	}

	private void nextStateSelection() {
		if (++stateSelection > 31)
			stateSelection = 0;

		kitIndex = stateSelection % 8;
		Constants.selectedFlag = stateSelection;
		Constants.selectedGroup = stateSelection >> 3;
		skipSelectedCountry(false);
		loadCountryFlags();
	}

	/**
	 * Puts the player's country, kit and flag sheet back to index 0 in both Constants and this
	 * menu.
	 */
	private void resetCupSelection() {

		Constants.selectedFlag = 0;
		Constants.selectedGroup = 0;
		stateSelection = 0;
		kitIndex = 0;
		paletteIndex = 0;
		flagFrame = 0;
	}

	/**
	 * Runs the highlighted submenu entry: 0 friendly setup, 1 cup, 2 tutorial screen.
	 */
	private void selectSubMenuItem() {
		if (mainMenuIndex == 0) {
			resetCupSelection();
			// Value 4 matches no sheet, so the updateFlagImage call below reloads the opponent
			// sheet.
			imageSet = 4;
			skipSelectedCountry(true);
			loadCountryFlags();
			updateFlagImage();
			updateTimeText(false);
			// Centres four rows and three gaps: 320, 30 and 6 give (320 - 120 - 18) >> 1 = 91.
			optionsY = GameAssets.screenHeight - 4 * GameAssets.menuRowHeight
					- 3 * GameAssets.menuRowGap >> 1;
			optionIndex = 0;
			changeState(10, true);
			return;
		}

		if (mainMenuIndex == 1) {
			cupStarted = true;
			newCup = false;

			if (Constants.cupExists()) {
				System.out.println("cup existuje a ideme pokracovat");
			} else {
				System.out.println("cup neexistuje a teda je problme");
			}

			// With no saved cup there is nothing to continue, so the continue-or-new page is
			// skipped.
			if (!Constants.cupExists()) {
				startNewCup();
				return;
			}

			choiceLabels[0] = MyApplication.texts.getText("CONTINUE");
			choiceX[0] = GameAssets.screenWidth
					- TextRenderer.stringWidth(choiceLabels[0]) >> 1;
			choiceLabels[1] = MyApplication.texts.getText("NEW_CUP");
			choiceX[1] = GameAssets.screenWidth
					- TextRenderer.stringWidth(choiceLabels[1]) >> 1;
			changeState(11, true);
			return;
		}

		if (mainMenuIndex == 2) {
			// Menu assets are released before the tutorial screen replaces this one.
			GameAssets.unloadMenuScreen();
			MyApplication.tutorialScreen = new TutorialScreen();
			MyApplication.currentScreen = MyApplication.tutorialScreen;
			MyApplication.pendingScreen = null;
			return;
		}
	}

	// Keeps the opponent from being the player's own country
	private void skipSelectedCountry(boolean forward) {
		// One step is enough, because only one index can equal selectedFlag. Example: flag 31 and
		// opponent 31 moving forward gives 0.
		if (countryIndex == Constants.selectedFlag) {
			if (forward) {
				countryIndex++;
				if (countryIndex > 31) {
					countryIndex = 0;
					return;
				}
			} else {
				countryIndex--;
				if (countryIndex < 0) {
					countryIndex = 31;
				}
			}
		}
	}

	/**
	 * Prepares the cup match and teams, then leaves for the game screen with cupStarted set.
	 */
	private void beginCup() {
		Constants.prepareCupMatch();

		cupStarted = true;

		Constants.prepareCupTeams();

		openCupScreen();
	}

	private void finishCup() {
		Constants.prepareSingleMatch();
		cupStarted = false;

		// For a friendly match the slot holds the opponent's country index.
		Constants.cupSlot = countryIndex;

		openCupScreen();
	}

	/**
	 * Adds 30 seconds within 3:00 to 45:00. Example: 44:30 becomes 45:00. From 45:00 the seconds
	 * become 30, and the check below forces them back to 0, so the time stays at the maximum.
	 */
	private void incrementKickoffTime() {
		Constants.kickoffSeconds += 30;

		if (Constants.kickoffSeconds >= 60) {
			Constants.kickoffSeconds = 0;

			if (++Constants.kickoffMinutes > 45) {
				Constants.kickoffMinutes = 45;
				Constants.kickoffSeconds = 0;
			}

		}

		if (Constants.kickoffMinutes == 45)
			Constants.kickoffSeconds = 0;

		updateTimeText(false);
	}

	/**
	 * Subtracts 30 seconds, borrowing a minute: 10:00 becomes 9:30. From 3:00 the borrow gives
	 * 2:30, which is clamped back to 3:00.
	 */
	private void decrementKickoffTime() {
		Constants.kickoffSeconds -= 30;

		if (Constants.kickoffSeconds < 0) {
			Constants.kickoffSeconds = 30;

			if (--Constants.kickoffMinutes < 3) {
				Constants.kickoffMinutes = 3;
				Constants.kickoffSeconds = 0;
			}

		}

		updateTimeText(false);
	}

	/**
	 * Same stepping as the kickoff version, but on the cup match time, and the formatted text goes
	 * only to infoText and timeText.
	 */
	private void decrementGameTime() {

		Constants.gameSeconds -= 30;

		if (Constants.gameSeconds < 0) {
			Constants.gameSeconds = 30;

			if (--Constants.gameMinutes < 3) {
				Constants.gameMinutes = 3;
				Constants.gameSeconds = 0;

			}

		}

		updateTimeText(true);
	}

	/**
	 * Cup match time counterpart of incrementKickoffTime, with the same 45:00 ceiling.
	 */
	private void incrementGameTime() {

		Constants.gameSeconds += 30;

		if (Constants.gameSeconds >= 60) {
			Constants.gameSeconds = 0;

			if (++Constants.gameMinutes > 45) {
				Constants.gameMinutes = 45;
				Constants.gameSeconds = 0;
			}

		}

		if (Constants.gameMinutes == 45)
			Constants.gameSeconds = 0;

		updateTimeText(true);
	}

	/**
	 * Formats minutes and seconds as "m:ss" into infoText, which works because seconds are only
	 * ever 0 or 30: 12 and 30 give "12:30", 5 and 0 give "5:00". The kickoff variant also updates
	 * the options value, and both copy the result into timeText.
	 */
	private void updateTimeText(boolean gameOption) {
		infoText.setLength(0);

		if (gameOption) {
			infoText.append(Constants.gameMinutes).append(":");
			if (Constants.gameSeconds == 0)
				infoText.append("00");
			else
				infoText.append(Constants.gameSeconds);
		} else {
			infoText.append(Constants.kickoffMinutes).append(":");
			if (Constants.kickoffSeconds == 0)
				infoText.append("00");
			else
				infoText.append(Constants.kickoffSeconds);

			optionValues[2] = infoText.toString();
		}
		timeText.setLength(0);
		timeText.append((Object) infoText);
	}

	@Override
	public final void onKeyReleased(InputEvent event) {

	}

	/**
	 * Only the instructions page reacts to a release; GameAssets scrolls by the drag since the
	 * press, and the page is repainted only when it moved.
	 */
	@Override
	public final void onPointerReleased(int x, int y) {

		switch (screenState) {

		case 9:
			if (GameAssets.updateTouchScroll(y)) {
				Core.getInstance().repaint();
				System.gc();

			}

			break;

		default:
			break;
		}
	}

	@Override
	public final void onPointerDragged(int x, int y) {

	}

	/**
	 * Tap dispatch per page. Unlike key input, taps are handled whether or not a slide is in
	 * progress.
	 */
	@Override
	public final void onPointerPressed(int x, int y) {

		switch (screenState) {

		// TITLE SCREEN
		case 2: {
			// The right soft button on the main menu opens the quit dialog.
			if (GameAssets.isRightButtonTouch(x, y)) {
				selectMenuItem(4);
				return;
			}

			int bgOffsetX = GameAssets.menuIconBgWidth - GameAssets.menuIconWidth
					>> 1;
			int bgoffsetY = GameAssets.menuIconBgHeight
					- GameAssets.menuIconHeight >> 1;

			for (int i = 0; i < 4; i++) {

				// Strict bounds, so a tap on an icon's exact edge selects nothing. A hit selects
				// and activates the icon at once.
				if (x > GameAssets.xOffsets[i] + bgOffsetX
						&& x < GameAssets.xOffsets[i] + bgOffsetX
								+ GameAssets.menuIconWidth
						&& y > GameAssets.yOffsets[i] + bgoffsetY
						&& y < GameAssets.yOffsets[i] + bgoffsetY
								+ GameAssets.menuIconHeight) {

					menuIndex = i;

					selectMenuItem(menuIndex);

				}
			}
			return;
		}

		// GAME OPTIONS
		case 3: {

			// The left button commits the settings the same way the confirm key does.
			if (GameAssets.isLeftButtonTouch(x, y)) {
				Constants.chooseTeam();
				Constants.selectedTeam = Constants.teamNames[Constants.teamIndex];
				MenuAssets.reloadAssets();

				changeState(2, false);

				return;
			}

			int buttonHeight = GameAssets.menuRowHeight + GameAssets.menuRowGap;

			if (x >= menuX && x <= menuX + GameAssets.menuWidth) {
				if (y > menuY && y < menuY + (buttonHeight << 2)) {
					// Row from y: with menuY 91 and stride 36, y 170 gives 79 / 36 = 2, the
					// kickoff time row.
					selectedRow = (y - menuY) / buttonHeight;

					if (selectedRow == 0)
						touchCycleOption(x);

					if (selectedRow == 1)
						touchToggleSound(x);
					if (selectedRow == 2)
						touchPrevPage(x);

					if (selectedRow == 3)
						handleScrollDrag(x);

				}

				Core.getInstance().repaint();

			}
			return;
		}

		// CHOOSE CUP TEAM
		case 4:

			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(7, false);
				return;
			}

			else if (GameAssets.isLeftButtonTouch(x, y)) {

				Constants.selectedFlag = paletteIndex;
				Constants.selectedGroup = flagFrame;
				changeState(7, false);

				return;
			} else if (x < GameAssets.screenWidth >> 1) {
				previousKit();
				return;
			}
			nextKit();
			return;

		// ABOUT SCREEN
		case 5:

			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(2, false);
				return;
			}
			break;

		// QUIT MENU
		case 6:
			if (GameAssets.isLeftButtonTouch(x, y)) {

				Core.getInstance().returnToMenu();
				return;

			}
			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(2, false);
				return;
			}
			break;

		// CUP MENU
		case 7: {

			if (GameAssets.isRightButtonTouch(x, y)) {

				changeState(2, false);

				return;
			}

			int buttonHeight = GameAssets.menuRowHeight + GameAssets.menuRowGap;

			if (y > menuY
					&& y < menuY + buttonHeight * visibleItems) {

				// The row under the finger is selected and run immediately.
				mainMenuIndex = (y - menuY)

				/ buttonHeight;

				selectSubMenuItem();
				Core.getInstance().repaint();
				return;

			}
			break;
		}

		// GAME INSTRUCTIONS
		case 9:

			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(2, false);
				return;
			}
			// Anchor for the drag that onPointerReleased turns into a scroll.
			GameAssets.touchAnchorY = y;

			return;

		// MATCH OPTIONS
		case 10: {

			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(7, false);
				return;
			}

			if (GameAssets.isLeftButtonTouch(x, y)) {

				finishCup();

				return;
			}

			int optionsHeight = GameAssets.menuRowHeight + GameAssets.menuRowGap;
			int top = optionsY;

			if (y > top && y < top + GameAssets.menuRowHeight * 4
					+ GameAssets.menuRowGap * 3) {

				int row;
				// The range check above keeps y below four rows plus three gaps, so the row is at
				// most 3.
				if ((row = (y - top) / optionsHeight) < 4) {

					optionIndex = row;

					if (row != 1)

						Core.getInstance().repaint();

				}

				// A second tap on the same row changes its value
				if (lastOptionIndex == optionIndex) {
					// The left half steps the row's value back and the right half steps it
					// forward; row 1 has no value and is never repainted here.
					if (x < GameAssets.screenWidth >> 1) {

						if (optionIndex == 0)
							previousStateSelection();

						else if (optionIndex == 2)
							prevCountry();

						else if (optionIndex == 3)
							decrementKickoffTime();

					} else if (optionIndex == 0)
						nextStateSelection();

					else if (optionIndex == 2)
						nextCountry();

					else if (optionIndex == 3)
						incrementKickoffTime();

					if (row != 1) {

						Core.getInstance().repaint();
						return;
					}

				} else
					lastOptionIndex = optionIndex;

			}

			return;
		}

		// CUP CONTINUE OR NEW
		case 11: {

			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(7, false);

			}

			int rowHeight = GameAssets.menuRowHeight + GameAssets.menuRowGap;

			// Same vertical centring as paintPairMenu, so taps line up with the drawn rows; the
			// tapped choice runs at once.
			int rowTop = GameAssets.screenHeight - (rowHeight << 1) + GameAssets.menuRowGap
					>> 1;

			if (y > rowTop && y < rowTop + (rowHeight << 1)) {

				choiceIndex = (y - rowTop)

				/ rowHeight;

				showPairChoice(choiceIndex);
				Core.getInstance().repaint();

			}

			break;
		}

		// CUP INFO
		case 21: {

			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(7, false);
				return;
			}

			else if (GameAssets.isLeftButtonTouch(x, y)) {
				saveAndStart();
				return;
			}

			// Assumes a two-line header, as drawn when cupInfoLabels[0] is set. Rows are spaced by
			// row height plus 10. Example: titleY 10, title height 40 and line height 14 give top
			// 83; with rows 30 high, y 130 gives 47 / 40 = 1, the country row.
			int listTop = GameAssets.titleY + GameAssets.titleHeightPx + 5
					+ TextRenderer.getLineHeight() * 2;

			int listBottom = listTop + GameAssets.menuRowHeight * 2 + 10;

			if (y >= listTop && y <= listBottom
					&& x >= menuX && x <= menuX + GameAssets.menuWidth) {

				cupPage = (y - listTop)

				/ (GameAssets.menuRowHeight + 10);

				// The left half decreases the time or steps the country back; the right half
				// increases it or steps forward.
				if (x < GameAssets.screenWidth >> 1) {

					if (cupPage == 0)
						decrementGameTime();
					if (cupPage == 1) {
						previousKit();
						return;
					}

				} else {
					if (cupPage == 0)
						incrementGameTime();
					if (cupPage == 1)
						nextKit();

				}
			}

			return;
		}

		// CUP PREVIEW
		case 22:

			if (GameAssets.isRightButtonTouch(x, y)) {
				changeState(21, false);
				return;
			}

			else if (GameAssets.isLeftButtonTouch(x, y)) {

				// Same effect as the confirm key on the preview page.
				Constants.cupSlot = MyApplication.career.currentCupId();
				beginCup();
				return;
			}

			break;

		default:
			break;

		}
	}

	/**
	 * Marks key codes 52 and 54 as released in InputKeys, the codes the key handler treats like
	 * game actions 2 and 5.
	 */
	public final void resetKeys() {
		InputKeys.getInstance().releaseKey(52);
		InputKeys.getInstance().releaseKey(54);
	}

	@Override
	public void onPause() {
		Sound.setMusicVolume(0);
		Sound.setEffectsVolume(0);

	}

	@Override
	public void onResume() {
		Sound.setMusicVolume(100);
		Sound.setEffectsVolume(100);
	}
}
