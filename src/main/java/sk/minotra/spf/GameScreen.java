/*
 * Runs one football match screen as a state machine held in the static field state. update
 * advances the simulation and the clock for the current state, paint draws that state, and the key
 * and pointer handlers move between states. Loading (state 1) builds or reuses the shared
 * MatchSession and leads through formation choice and the coin toss into open play (state 2). When
 * MatchSession reports isGoal, isBallOut, isGoalKick or isFoul, or the clock expires, a message
 * state opens; confirming it calls a set-up method that places the pieces and runs a short
 * scripted phase (8, 9, 11 or 12) before play resumes. When the clock runs out a second time the
 * result table appears, and in career mode finishTurn records the result and routes to the end,
 * win or next-match screens. Most fields are static, so they outlive one GameScreen and change
 * only where a method assigns them.
 */
package sk.minotra.spf;

import java.util.Vector;
import simple.core.Core;
import simple.input.InputEvent;
import simple.input.InputKeys;
import simple.video.Graphics;
import simple.video.Image;

public final class GameScreen implements GameCallbacks {
	/**
	 * Read once when the class loads; redrawOverlay fills the top bar across this width rather
	 * than across GameAssets.screenWidth.
	 */
	static final int CANVAS_WIDTH = Core.getInstance().getDisplay().getScreen().getWidth();
	/**
	 * Current screen state: update, paint and every input handler switch on it, and each set-up
	 * method ends by assigning the next value.
	 */
	static int state;
	/**
	 * State to return to when the pause menu's resume item is chosen; pauseGame is the only
	 * writer, so leaving the instructions or quit screens through goIdle keeps the state that was
	 * saved before the pause.
	 */
	static int savedState;
	MyApplication core;
	/**
	 * Cleared when a placement or throw-in phase starts and set once the teams have settled or the
	 * pass has been issued; those phases end only when it is true and the ball is at rest on the
	 * ground.
	 */
	static boolean turnStarted;
	/**
	 * Shared by all instances: initSession creates it only when it is null and exitToMenu sets it
	 * back to null, so a GameScreen built after a return to the menu starts a new session.
	 */
	private static MatchSession match;
	/**
	 * Skill points the list screen can still hand out; the static initialiser sets 1 and the list
	 * handlers only decrement it, so a new GameScreen does not restore it.
	 */
	static int hintsLeft;
	/**
	 * Selects both the text paintMessage shows in state 10 and the set-up method that confirming
	 * it runs: 0 layoutPlacement, 1 prepareMove, 2 prepareAttack, 3 selectNearestPieces, 4
	 * showFormation(false), 5 startTimeout.
	 */
	private static int menuChoice;
	/**
	 * Chosen by choosePlacement: 1 makes piece 10 walk up to the ball, 0 places the teams from the
	 * slot tables; paintMessage also uses it to pick between two ball-out texts.
	 */
	private static int placementMode;
	public static boolean repaintNeeded;
	/**
	 * In state 11, false while both teams walk to their slots; once both report settled it turns
	 * true, after which the assisting piece waits for the ball and a key release kicks it.
	 */
	public static boolean phaseDone;
	StringBuffer timerText = new StringBuffer();
	/**
	 * Wall-clock second seen at the last tick; tickTimer removes one game second whenever this
	 * value changes, so the clock runs at real time whatever the frame rate.
	 */
	long lastSecond = System.currentTimeMillis() / 1000L;
	long nowSecond;
	int seconds;
	int minutes;
	/**
	 * Clock expiries left before the result table; the first expiry restarts the clock for the
	 * second period and the second ends the match.
	 */
	int periodsLeft = 2;
	public static String message;
	public static String tossText;
	/**
	 * False until the first confirm on the toss screen; from then on tossText holds the result
	 * message and the next confirm starts play.
	 */
	public static boolean tossPending;
	private static boolean careerMode;
	private static int menuIndex;
	private static int animFrame;
	private static int formationIndex;
	/**
	 * Text lines shared by several screens: slot 0 holds the formation or quit heading, slots 0
	 * and 1 the toss instructions, slots 2 and 3 the toss result; lineX[0] is the centred x of
	 * slot 0.
	 */
	private String[] lines = new String[5];
	private int[] lineX = new int[5];
	private boolean continueMode = false;
	private int offsetX = 0;
	private int offsetY = 0;
	private int arrowX;
	private int arrowY;
	boolean manualPlay = false;
	/**
	 * Heading lines drawn above the skill bars in paintList; their count also shifts the touch hit
	 * test in state 17.
	 */
	Vector menuItems = new Vector<>();
	int[] menuX = new int[5];
	static int titleY;
	static int boardY;
	public static int layoutWidth;
	public static int layoutHeight;
	public static int rowGap;
	public static int colGap;
	/**
	 * Set by startTimeout; while it is set, the next goal in play goes straight to the result
	 * table through consumeResultPending instead of the goal message.
	 */
	public static boolean resultPending;
	/**
	 * Piece that receives the ball in prepareMove and is restarted with startPlay when state 9
	 * ends; in state 8 it is the away piece chosen as the pass receiver.
	 */
	Piece active;
	/**
	 * Ten slot numbers each, index i for piece i; like every slot in this class they become field
	 * coordinates as slotColumn times 60 and slotRow times 88.
	 */
	private static int[] leftSlots;
	private static int[] rightSlots;
	/**
	 * In state 12 the assist piece holds the ball and passes to the recipient; in state 11
	 * assistPiece is the teammate the kicker passes to.
	 */
	private static Piece assistPiece;
	private static Piece recipientPiece;
	private boolean introShown = false;
	/**
	 * In layoutPlacement mySide is the team that did not touch the ball last and takes the
	 * restart, otherSide the team that did; selectNearestPieces reuses otherSide for the team that
	 * is not attacking.
	 */
	Player otherSide;
	Player mySide;
	/**
	 * Vertical shift given to piece 10 in placement mode 1: 15 for direction 2, -15 for direction
	 * 4, otherwise 0.
	 */
	int bonusOffset;
	/**
	 * Set by finishTurn when home outscored away; checkEndOfMatch reads it at stage 7 to choose
	 * the win picture or the game-over end screen.
	 */
	boolean firstWon = false;
	/**
	 * Set by showWinImage; confirming on the win screen leaves for the menu only while it is set,
	 * and it is cleared first.
	 */
	boolean finishRequested = false;
	/**
	 * Two-element out-parameter that Geometry.computeDirection fills with the kick target x and y.
	 */
	private int[] hitPoint = new int[2];
	/**
	 * Row headings of the result table; resultRows holds one home value and one away value per
	 * heading.
	 */
	static String[] menuLabels;
	static String[][] resultRows;
	/**
	 * Shared layout values written by computeResults, by paintFormation on every frame and by
	 * handleMenuSelect for the instructions screen; each of these screens sets them before it
	 * draws with them.
	 */
	static int resultTop;
	static int resultX;
	static int resultWidth;
	static int resultY;
	static String headerText;
	static String verdictText;
	/**
	 * tossResult chooses the attacker after the toss: 0 gives the home team the attack, any other
	 * value the away team, and 1 also shows the TOSS_WIN text.
	 */
	static int tossFrame;
	static int tossResult;
	/**
	 * Branch of the end screen: 0 standings after a career match, 1 standings drawn with the extra
	 * flag followed by the next match, 2 game over followed by a career reset.
	 */
	private static int endMode;
	/**
	 * Horizontal offset of the ball drawn under the coin; update adds tossStep (plus or minus 5)
	 * on each frame of state 14 until the magnitude reaches GameAssets.itemWidth.
	 */
	int tossOffset = 0;
	int tossStep = 0;
	/**
	 * One fifteenth of the formation preview's width and height, set by computeCellSizes during
	 * loading and used to place formation dots.
	 */
	private int cellWidth;
	private int cellHeight;
	private int listY;
	private int itemWidth;
	private int itemHeight;
	private int itemGap;
	private int itemTextDy;
	private int selectedIndex;
	private int listX;
	private int listStartY;
	StringBuffer statusBuilder = new StringBuffer();
	static int statusX;
	/**
	 * Row of the previous tap on the skill list; a second tap on the same row spends a point, and
	 * starting at -1 makes the first tap only select.
	 */
	int lastHoverIndex = -1;
	int hoverLimit;
	/**
	 * Drive the pause before an in-game message: beginTransition resets the counter and stores the
	 * pending message, and state 22 adds dt until the limit.
	 */
	private static int frameCounter;
	private static int pendingState;

	// in manual play the clock is shortened to five seconds
	private void resetTimer() {
		// Runs after each clock load, so in manual play the shortened clock replaces the career or
		// kickoff values.
		if (manualPlay) {
			this.seconds = 5;
			this.minutes = 0;
		}
	}

	/**
	 * Records the mode flags, loads the clock and refreshes the result headings; the heavy loading
	 * is left to the first update in state 1.
	 */
	public GameScreen(boolean career, boolean continueMode) {
		this.core = MyApplication.getInstance();
		this.core.prepareScreen();
		this.continueMode = continueMode;
		careerMode = career;
		// The minutes field has not been loaded yet at this point, so the timer text reads with
		// the field's earlier value until beginToss or tickTimer rebuilds it.
		this.timerText.setLength(0);
		this.timerText.append(this.minutes).append(":").append("00");
		tossPending = false;
		tossText = null;
		if (!careerMode) {
			this.seconds = Constants.kickoffSeconds;
			this.minutes = Constants.kickoffMinutes;
		} else {
			this.seconds = Constants.gameSeconds;
			this.minutes = Constants.gameMinutes;
		}
		resetTimer();

		initHeadings();

		// Makes the next update run the one-time loading branch.
		state = 1;
	}

	/**
	 * Sets up extra time after a drawn career cup match: a two-minute clock, the result flag, then
	 * a restart through selectNearestPieces. Example: 2:00 becomes 1:59 on the first tick, and the
	 * next goal ends the match.
	 */
	private void startTimeout() {
		resultPending = true;
		this.seconds = 0;
		this.minutes = 2;
		selectNearestPieces();
	}

	/**
	 * Layouts 0, 1 and 2 each set all four values; any other layout number keeps the values
	 * already stored.
	 */
	private static void applyLayout(int layout) {
		if (layout == 0) {
			rowGap = 10;
			colGap = 8;
			layoutWidth = 25;
			layoutHeight = 75;
			return;
		}
		if (layout == 1) {
			layoutWidth = 60;
			layoutHeight = 65;
			rowGap = 8;
			colGap = 8;
			return;
		}
		if (layout == 2) {
			rowGap = 8;
			colGap = 8;
			layoutWidth = 95;
			layoutHeight = 50;
		}
	}

	private static void initSession() {
		if (match == null) {
			match = new MatchSession();

			// A new session starts with home piece 9 owning the ball.
			Ball.giveTo(match.homeTeam().piece(9));
		}

		applyLayout(Constants.layout);
	}

	/**
	 * Career games that continue a saved cup go straight to the end-of-match check; every other
	 * start opens the formation screen with introShown set, so its confirm leads to the toss.
	 */
	private void setupBoard() {
		if (careerMode) {
			if (this.continueMode) {
				checkEndOfMatch();
			} else {
				showFormation(true);
			}
		} else {
			showFormation(true);
		}
		// After the camera moves, the shadow offset, the view and its alignment are updated
		// together from the same camera values; the same three calls follow every camera change in
		// this class.
		MatchSession.cameraCenter();

		GameAssets.setShadowOffset(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().setView(MatchSession.cameraX, MatchSession.cameraY);
		getMatch().alignView(MatchSession.cameraX);
	}

	public static MatchSession getMatch() {
		return match;
	}

	private static void enterPlayingState() {
		state = 2;
	}

	/**
	 * Called every frame with the elapsed time. Most states only repaint; 10 and 19 wait for input
	 * without repainting. State 1 runs once because setupBoard always leaves it for 16, 20 or 23.
	 */
	public final void update(long dt) {
		switch (state) {
		case 1:
			GameAssets.loadGroundAssets();

			initSession();
			computeCellSizes();

			updateStatus();
			GameLogic.init();
			Sound.playGameMusic();
			// Shift binds looser than minus, so this reads (a - b) >> 1 and centres a height in
			// the bar. Example: bar 30 and icon 20 give 5. The same idiom centres most text and
			// sprites below.
			titleY = GameAssets.topBarHeight - GameAssets.powerHeight >> 1;
			boardY = GameAssets.topBarHeight - TextRenderer.getLineHeight() >> 1;
			redrawOverlay();
			setupBoard();

			MyApplication.finishLoading();
			return;
		case 2:
			// The session is stepped first, then its event flags are read, then the clock. Several
			// events in one frame each assign state and the last one wins: a goal and a foul
			// together end in state 10 with menuChoice 2.
			tickSession();

			if (MatchSession.isGoal()) {
				updateStatus();
				// While extra time is running a goal skips the goal message; consumeResultPending
				// clears the flag and opens the result table.
				if (!consumeResultPending()) {
					openIngameMenu(3);
				}
			}
			if (MatchSession.isBallOut()) {
				beginTransition(0);
			}
			if (MatchSession.isGoalKick()) {
				// The flag is cleared here so a single goal kick starts one transition.
				MatchSession.setGoalKick(false);
				beginTransition(1);
			}

			if (getMatch().isFoul()) {
				openIngameMenu(2);
			}
			// tickTimer can still open the half-time or extra-time message or the result table,
			// overriding whatever state the checks above chose.
			tickTimer();
			break;
		case 3:
		case 4:
		case 5:
			this.core.repaint();
			return;
		case 6:
			this.core.repaint();
			return;
		case 8:
			// A ball lying stopped and ownerless outside the field bounds goes back to mySide's
			// piece 9, and the rest of this frame is skipped.
			if (Ball.getSpeed() == 0 && Ball.getOwner() == null) {
				if (Ball.getY() < 0 || Ball.getY() > MatchSession.HEIGHT) {
					Ball.giveTo(this.mySide.piece(9));
					return;
				}
				if (Ball.getX() < 0 || Ball.getX() > MatchSession.WIDTH) {
					Ball.giveTo(this.mySide.piece(9));
					return;
				}
			}
			// Placement mode 1: piece 10 keeps walking to the ball and play resumes on the first
			// frame it reports being at its target.
			if (placementMode == 1) {
				if (!this.mySide.piece(10).isAtTarget()) {
					this.mySide.piece(10).moveTo(Ball.getX(), Ball.getY(), false);
					getMatch().update();
				} else {
					enterPlayingState();
				}
				MatchSession.ballControl().update();
			} else {
				MatchSession.ballControl().update();

				// Runs on every update of state 8 while the away side restarts, choosing a
				// receiver and issuing the pass each time. The pass strength is 150 on screens at
				// least 360 wide, otherwise 200.
				if (this.mySide == getMatch().awayTeam()) {
					this.active = getMatch().awayTeam().piece(Geometry.random(9));
					this.active.setSelected(true);
					Ball.setTarget(this.active);
					if (GameAssets.screenWidth >= 360) {
						MatchSession.ballControl().passTo(this.active, 150);
					} else {
						MatchSession.ballControl().passTo(this.active, 200);
					}

					turnStarted = true;
				} else {
					// When the home side restarts, the selector is stopped while both teams walk
					// to their slots.
					if (getMatch().selector() != null) {
						getMatch().selector().stop();
					}

					getMatch().homeTeam().arrange(false, true);
					getMatch().awayTeam().arrange(false, true);
				}

				// The phase ends only after the pass has started and the ball has stopped on the
				// ground; the selector is restarted so the player regains control.
				if (!Ball.isMoving() && turnStarted && !Ball.isInAir()) {
					getMatch().selector().start();
					enterPlayingState();
				}
			}
			this.core.repaint();
			return;
		case 9:
			// Same bounds rule as state 8, but the stray ball goes back to the piece chosen in
			// prepareMove.
			if (Ball.getSpeed() == 0 && Ball.getOwner() == null) {
				if (Ball.getY() < 0 || Ball.getY() > MatchSession.HEIGHT) {
					Ball.giveTo(this.active);
					return;
				}
				if (Ball.getX() < 0 || Ball.getX() > MatchSession.WIDTH) {
					Ball.giveTo(this.active);
					return;
				}
			}

			// Both teams keep arranging; turnStarted is set once both report settled.
			getMatch().homeTeam().arrange(true, false);
			getMatch().awayTeam().arrange(true, false);
			if ((getMatch().homeTeam().isSettled())
					&& (getMatch().awayTeam().isSettled())) {
				turnStarted = true;
			}
			// While turnStarted is set and an away piece owns the ball, a random away piece is
			// selected and passed to with strength 45.
			if (turnStarted && Ball.isOwned()
					&& Ball.getOwner().team() == getMatch().awayTeam()) {
				Piece p;
				p = getMatch().awayTeam().piece(Geometry.random(10));
				p.setSelected(true);
				Ball.setTarget(p);
				MatchSession.ballControl().passTo(p, 45);
			}

			MatchSession.ballControl().update();

			// Ends the throw-in once the ball rests on the ground and restarts the piece that
			// threw it.
			if (!Ball.isMoving() && turnStarted && !Ball.isInAir()) {
				enterPlayingState();

				this.active.startPlay();
			}

			// A home owner is told to hold the ball on every frame of this state.
			if (Ball.isOwned() && Ball.getOwner().team() == getMatch().homeTeam()) {
				Ball.getOwner().holdBall();
			}

			this.core.repaint();
			return;
		case 10:
			return;
		case 11:
			// Two stages: first both teams arrange until settled, then the assisting piece waits
			// for the kick that onKeyReleased makes once phaseDone is set.
			if (!phaseDone) {
				getMatch().homeTeam().arrange(true, false);
				getMatch().awayTeam().arrange(true, false);
				if ((getMatch().homeTeam().isSettled())
						&& (getMatch().awayTeam().isSettled())) {
					phaseDone = true;
				}
			} else {
				// The assisting piece turns to follow the ball; when it becomes the owner, passing
				// is cleared and play resumes.
				assistPiece.faceTo(Ball.getX(), Ball.getY());
				MatchSession.ballControl().update();
				if (Ball.getOwner() != null) {
					Ball.getOwner().holdBall();
				}

				if (assistPiece == Ball.getOwner()) {
					assistPiece = null;

					getMatch().setPassing(false, null, null);
					enterPlayingState();
				}
			}
			this.core.repaint();
			return;
		case 12:
			// Ends when the recipient owns the ball; the kick itself comes from a key release or a
			// screen press in state 12.
			if (Ball.getOwner() != null) {
				if (Ball.getOwner() == recipientPiece) {
					enterPlayingState();
				}
			}
			MatchSession.ballControl().update();
			break;
		case 13:
			this.core.repaint();
			return;
		case 14:
			// the coin slides sideways until it reaches the limit
			if (Math.abs(tossOffset) >= GameAssets.itemWidth) {
				return;
			}
			tossOffset += tossStep;
			break;
		case 15:
			this.core.repaint();
			return;
		case 16:
			this.core.repaint();
			return;
		case 17:
			this.core.repaint();
			return;
		case 18:
			this.core.repaint();
			return;
		case 19:
			return;
		case 20:
			this.core.repaint();
			return;
		case 21:
			this.core.repaint();
			return;
		case 22:
			// short pause before the pending in-game message is shown
			if ((frameCounter += dt) >= 600) {
				// For a ball-out pause the placement is chosen before the message opens, so
				// paintMessage can pick its text from placementMode. Example: with dt of 50, the
				// message opens on the twelfth frame.
				if (pendingState == 0) {
					MatchSession.setBallOut(false);

					choosePlacement();
				}
				openIngameMenu(pendingState);
				break;
			}
			// The ball keeps moving during the pause.
			MatchSession.ballControl().update();
			break;
		case 23:
			this.core.repaint();
			return;
		default:
			return;
		}

		this.core.repaint();
	}

	/**
	 * Returns false and changes nothing when no result is pending; otherwise clears the flag and
	 * shows the result table.
	 */
	private static boolean consumeResultPending() {
		if (!resultPending) {
			return false;
		}
		resultPending = false;
		computeResults();
		return true;
	}

	/**
	 * Brings the view in line with the camera, stores the message choice and enters state 10,
	 * where a confirm runs the matching set-up method.
	 */
	private void openIngameMenu(int menu) {
		GameAssets.setShadowOffset(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().setView(MatchSession.cameraX, MatchSession.cameraY);
		getMatch().alignView(MatchSession.cameraX);
		menuChoice = menu;
		state = 10;
		this.core.repaint();
	}

	/**
	 * introShown true makes the formation confirm start the toss; false (the half-time path) makes
	 * it call resetRound. Positions are reset and the camera frozen while the formation is chosen.
	 */
	private void showFormation(boolean introShown) {
		this.introShown = introShown;
		match.resetPositions();
		this.lines[0] = MyApplication.texts.getText("FORMATION");
		this.lineX[0] = GameAssets.screenWidth - TextRenderer
				.stringWidth(this.lines[0])
				>> 1;
		MatchSession.freezeCamera();
		state = 16;
	}

	/**
	 * Restarts play with a short pass between the two pieces of the non-attacking side that are
	 * nearest the ball, then waits in state 12 for the player's kick.
	 */
	private void selectNearestPieces() {
		Ball.stop();

		// The same x and y that prepareMove and choosePlacement use to split the field into left,
		// right, upper and lower parts.
		Ball.setPosition(450, 660);

		GameAssets.setShadowOffset(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().setView(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().alignView(MatchSession.cameraX);
		this.otherSide = getMatch().attackingTeam() == getMatch().homeTeam() ? getMatch().awayTeam() : getMatch()
				.homeTeam();

		// Only pieces closer than 15 grid units qualify, and the strict comparison keeps the lower
		// index on ties. Example: distances 3, 7, 3 give nearest 0 and then second 2.
		int nearestIndex = -1;
		int secondIndex = -1;
		int nearestDist = 15;
		for (int i = 0; i < 10; i++) {
			int d;
			if ((d = Geometry.distance(this.otherSide
					.piece(i).gridX(), this.otherSide.piece(i).gridY(), Ball.gridX(),
					Ball.gridY())) < nearestDist) {
				nearestDist = d;
				nearestIndex = i;
			}
		}
		int secondDist = 15;
		// The second search skips the nearest piece; if no piece qualifies, the index stays -1.
		for (int i = 0; i < 10; i++) {
			int d = Geometry.distance(this.otherSide
					.piece(i).gridX(), this.otherSide.piece(i).gridY(), Ball.gridX(),
					Ball.gridY());
			if ((i != nearestIndex) && (d < secondDist)) {
				secondDist = d;
				secondIndex = i;
			}
		}

		// Pieces of both teams are stopped before the two chosen pieces are placed.
		for (int i = 0; i < 10; i++) {
			getMatch().homeTeam().piece(i).stop();
			getMatch().awayTeam().piece(i).stop();
		}

		assistPiece = this.otherSide.piece(nearestIndex);
		recipientPiece = this.otherSide.piece(secondIndex);

		assistPiece.setPosition(450, 660);

		// The recipient stands to the left of the ball on the same row, at 330 plus one sprite
		// width.
		recipientPiece.setPosition(330 + GameAssets.playerSpriteWidth, 660);

		Ball.giveTo(assistPiece);
		assistPiece.faceTo(
				recipientPiece.getX(), recipientPiece.getY());
		recipientPiece.faceTo(
				assistPiece.getX(), assistPiece.getY());

		assistPiece.prepareKick();

		match.stopAll();

		MatchSession.freezeCamera();

		// A selector is created here only when the other side's controlType is 1 and none exists
		// yet.
		if ((this.otherSide.controlType() == 1) && (getMatch().selector() == null)) {
			startNextTurn();
		}

		GameAssets.setShadowOffset(MatchSession.cameraX, MatchSession.cameraY);

		state = 12;
	}

	/**
	 * Sets up a free kick: both teams are placed on their slots, the kicker stands on the foul
	 * spot, and the nearest teammate runs to receive the pass in state 11.
	 */
	private static void prepareAttack() {
		Ball.stop();

		// The selector's current choice is copied to the home team before the selector is cleared;
		// prepareMove and layoutPlacement do the same.
		if (getMatch().selector() != null) {
			getMatch().homeTeam().select(
					getMatch().selector()
							.selectedIndex());
			getMatch().clearSelector();
		}

		assistPiece = null;
		for (int i = 0; i < 10; i++) {
			// Slot number to field point is column times 60 and row times 88; setPosition and
			// moveTo get the same point so the pieces appear there without walking.
			int x = MatchSession.slotColumn(getMatch()
					.attackers().piece(i)
					.attackSlot())
					* 60;
			int y = MatchSession.slotRow(getMatch()
					.attackers().piece(i)
					.attackSlot())
					* 88;
			getMatch().attackers().piece(i).setPosition(x, y);
			getMatch().attackers().piece(i).moveTo(x, y, false);

			x = MatchSession.slotColumn(getMatch()
					.defenders().piece(i)
					.defenceSlot())
					* 60;
			y = MatchSession.slotRow(getMatch()
					.defenders().piece(i)
					.defenceSlot())
					* 88;
			getMatch().defenders().piece(i).setPosition(x, y);
			getMatch().defenders().piece(i).moveTo(x, y, false);
		}

		// The kicker's target and position are both set to the foul spot, so it starts on the
		// ball.
		Ball.setPosition(MatchSession.foulX(), MatchSession.foulY());

		getMatch().kicker()
				.moveTo(Ball.getX(), Ball.getY(), false);

		getMatch().kicker()
				.setPosition(Ball.getX(), Ball.getY());

		int attackerX = getMatch().kicker()
				.gridX();
		int attackerY = getMatch().kicker()
				.gridY();
		// Picks the attacker nearest the kicker within 15 grid units, skipping the kicker itself.
		int secondIndex = -1;
		int secondDist = 15;
		for (int i = 0; i < 10; i++) {
			int d;
			if (getMatch().attackers().piece(i) != getMatch().kicker()
					&& (d = Geometry.distance(attackerX, attackerY, getMatch()
							.attackers().piece(i).gridX(),
							getMatch().attackers().piece(i).gridY())) < secondDist) {
				secondDist = d;
				secondIndex = i;
			}
		}
		assistPiece = getMatch().attackers().piece(
				secondIndex);

		// The receiver runs 120 units along the ball's row, rightward when the ball is at x 450 or
		// less and leftward otherwise. Example: x 200 gives a target of 320, x 700 gives 580.
		int offset = Ball.getX() <= 450 ? 1 : -1;

		assistPiece.moveTo(
				Ball.getX() + offset * 120,
				Ball.getY(), false);
		getMatch().setPassing(true, getMatch().kicker(), assistPiece);

		getMatch().kicker()
				.team().prepareSetPiece();
		// Both flags are cleared so state 11 starts with the arranging stage.
		repaintNeeded = false;
		phaseDone = false;
		state = 11;
	}

	/**
	 * Sets up a throw-in for the team that did not touch the ball last: its pieces go to attack
	 * slots, the other team's to defence slots, and its piece 9 takes the ball from beside the
	 * field.
	 */
	private void prepareMove() {
		Player opponent = Ball.lastTeam() == getMatch().homeTeam() ? getMatch()
				.awayTeam() : getMatch().homeTeam();

		turnStarted = false;
		Ball.stop();

		if (getMatch().selector() != null) {
			getMatch().homeTeam().select(
					getMatch().selector()
							.selectedIndex());
			getMatch().clearSelector();
		}
		int offsetX = 0;
		int offsetY = 0;
		for (int i = 0; i < 10; i++) {
			offsetX = MatchSession.slotColumn(opponent
					.piece(i).attackSlot())
					* 60;
			offsetY = MatchSession.slotRow(opponent
					.piece(i).attackSlot())
					* 88;
			opponent.piece(i).setPosition(offsetX, offsetY);
			opponent.piece(i).moveTo(offsetX, offsetY,
					false);
			offsetX = MatchSession.slotColumn(Ball.lastTeam()
					.piece(i).defenceSlot())
					* 60;
			offsetY = MatchSession.slotRow(Ball.lastTeam()
					.piece(i).defenceSlot())
					* 88;
			Ball.lastTeam().piece(i).setPosition(offsetX, offsetY);
			Ball.lastTeam().piece(i).moveTo(offsetX, offsetY,
					false);
		}

		this.active = opponent.piece(9);
		// The thrower stands at x -20 or 920 by which side of x 450 the ball is on, on the ball's
		// row, and faces the point used by selectNearestPieces.
		this.active.setPosition(Ball.getX() < 450 ? -20 : 920, Ball.getY());
		this.active.moveTo(Ball.getX() < 450 ? -20 : 920, Ball.getY(), false);

		this.active.faceTo(450, 660);

		Ball.giveTo(this.active);
		this.active.enterField();

		if (Ball.getX() < 450) {
			MatchSession.cameraLeft();
		} else {
			MatchSession.cameraRight();
		}

		GameAssets.setShadowOffset(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().setView(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().alignView(MatchSession.cameraX);

		// A selector is created only when the away side takes the throw and none exists.
		if ((getMatch().selector() == null)
				&& (opponent == getMatch().awayTeam())) {
			getMatch().createSelector();
		}
		repaintNeeded = false;
		state = 9;
	}

	/**
	 * Six fixed restart spots, each with a matching camera move; any other value only stops the
	 * ball where it is.
	 */
	private static void positionView(int position) {
		Ball.stop();

		switch (position) {
		case 0:
			Ball.setPosition(0, 0);
			MatchSession.cameraTopLeft();
			return;
		case 1:
			Ball.setPosition(450, 88);
			MatchSession.cameraCenter();
			return;
		case 2:
			Ball.setPosition(MatchSession.WIDTH, 0);
			MatchSession.cameraTopRight();
			return;
		case 3:
			Ball.setPosition(0, MatchSession.HEIGHT);
			MatchSession.cameraBottomLeft();
			return;
		case 4:
			Ball.setPosition(450, 1232);
			MatchSession.cameraCenter();
			return;
		case 5:
			Ball.setPosition(MatchSession.WIDTH, MatchSession.HEIGHT);
			MatchSession.cameraBottomRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Used after the half-time formation: both teams are reset and the side that did not touch the
	 * ball last attacks before the usual two-piece restart.
	 */
	private void resetRound() {
		match.homeTeam().reset();
		match.awayTeam().reset();

		match.setAttacker(match.homeTeam() == Ball
				.lastTeam() ? match.awayTeam() : match
				.homeTeam());
		getMatch().clearSelector();

		selectNearestPieces();
	}

	/**
	 * Chooses the restart spot from the last toucher's direction and the ball's position. Example:
	 * direction 2 with the ball at (300, 400) gives spot 0 and mode 0; direction 4 with the ball
	 * at (600, 900) gives spot 5 and mode 0. Other directions leave placementMode as it was and
	 * bonusOffset at 0.
	 */
	private void choosePlacement() {
		int x = Ball.getX();
		int y = Ball.getY();
		this.bonusOffset = 0;
		if (Ball.lastTeam().direction() == 2) {
			if (y < 660) {
				positionView(x < 450 ? 0 : 2);
				placementMode = 0;
			} else {
				positionView(4);
				placementMode = 1;
				this.bonusOffset = 15;
			}
		}
		if (Ball.lastTeam().direction() == 4) {
			if (y < 660) {
				positionView(1);
				placementMode = 1;
				this.bonusOffset = -15;
			} else {
				positionView(x < 450 ? 3 : 5);
				placementMode = 0;
			}
		}
	}

	/**
	 * Places both teams for a restart after the ball leaves play, then hands the phase to state 8
	 * with a selector ready.
	 */
	private void layoutPlacement() {
		turnStarted = false;
		mySide = Ball.lastTeam() == getMatch().homeTeam() ? getMatch().awayTeam()
				: getMatch().homeTeam();
		otherSide = this.mySide == getMatch().homeTeam() ? getMatch()
				.awayTeam() : getMatch().homeTeam();

		turnStarted = false;
		// The restarting side is prepared before the placement is chosen and its pieces are moved.
		this.mySide.prepare();

		if (getMatch().selector() != null) {
			getMatch().homeTeam().select(
					getMatch().selector()
							.selectedIndex());

			getMatch().clearSelector();
		}

		choosePlacement();
		int offsetX = 0;
		int offsetY = 0;
		if (placementMode == 1) {
			// Piece 10 moves to x 450 and is shifted vertically by bonusOffset; moveTo then
			// targets the new y, so it does not walk back.
			this.mySide.piece(10).setPosition(450, this.mySide.piece(10).getY() + this.bonusOffset);

			this.mySide.piece(10).moveTo(450, this.mySide.piece(10).getY(), false);

			MatchSession.ballControl().setMode(0);

			MatchSession.cameraCenter();

			for (int i = 0; i < 10; i++) {
				int x = MatchSession.slotColumn(this.mySide.piece(i).attackSlot()) * 60;
				int y = MatchSession.slotRow(this.mySide.piece(i).attackSlot()) * 88;
				this.mySide.piece(i).moveTo(x, y, false);
				this.mySide.piece(i).setPosition(x, y);

				x = MatchSession.slotColumn(this.otherSide.piece(i).defenceSlot()) * 60;

				y = MatchSession.slotRow(this.otherSide.piece(i).defenceSlot()) * 88;
				this.otherSide.piece(i).moveTo(x, y, false);
				this.otherSide.piece(i).setPosition(x, y);
			}
		} else {
			// The locals start at 0 and are assigned only when the ball-height test passes, so
			// otherwise each piece takes the last assigned point.
			if (placementMode == 0) {
				for (int i = 0; i < 10; i++) {
					if (Ball.lastTeam().direction() == 2) {
						if (Ball.getY() < GameAssets.screenHeight >> 1) {
							offsetX = MatchSession.slotColumn(leftSlots[i]) * 60;
							offsetY = MatchSession.slotRow(leftSlots[i]) * 88;
						}
					} else if (Ball.getY() > GameAssets.screenHeight >> 1) {
						offsetX = MatchSession.slotColumn(rightSlots[i]) * 60;

						offsetY = MatchSession.slotRow(rightSlots[i]) * 88;
					}

					this.mySide.piece(i).setPosition(offsetX, offsetY);
					this.mySide.piece(i).moveTo(offsetX, offsetY, false);

					this.mySide.piece(i).faceTo(Ball.getX(), Ball.getY());

					// Each opponent stands 20 units right of the matching restarting piece, and
					// both face the ball.
					this.otherSide.piece(i).setPosition(offsetX + 20, offsetY);
					this.otherSide.piece(i).moveTo(offsetX + 20, offsetY, false);

					this.otherSide.piece(i).faceTo(Ball.getX(), Ball.getY());
				}

				// Piece 9 of the restarting side stands on the ball.
				this.mySide.piece(9).setPosition(Ball.getX(), Ball.getY());

				this.mySide.piece(9).moveTo(Ball.getX(), Ball.getY(), false);
			}
		}

		GameAssets.setShadowOffset(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().setView(MatchSession.cameraX, MatchSession.cameraY);

		getMatch().alignView(MatchSession.cameraX);

		startNextTurn();

		state = 8;
		this.core.repaint();
	}

	/**
	 * Leaves an existing selector in place and creates one only when none exists.
	 */
	private static void startNextTurn() {
		if (getMatch().selector() != null) {
			return;
		}

		getMatch().createSelector();
	}

	/**
	 * Draws the result table from the values computeResults stored: heading with a rule under it,
	 * centred verdict, a gap of three lines, then one row per heading.
	 */
	private static void paintResults(Graphics g) {
		GameAssets.drawFieldGrid(g, 11, 12);

		resultY = resultTop;
		TextRenderer.drawString(g, resultX, resultY, headerText);

		resultY += TextRenderer.getLineHeight();

		g.setColor(0);
		// The rule starts 10 units left of the heading and is 20 units wider, so it overhangs the
		// heading by 10 on each side.
		g.drawLine(resultX - 10, resultY, resultX - 10
				+ resultWidth, resultY);
		resultY += 2;

		TextRenderer.drawString(g,
				GameAssets.screenWidth - TextRenderer.stringWidth(verdictText)
						>> 1, resultY, verdictText);
		resultY += TextRenderer.getLineHeight() * 3;
		// Each row has its heading centred, the home value at x itemHeight and the away value
		// right-aligned with the same margin.
		for (int i = 0; i < menuLabels.length; i++) {
			TextRenderer.drawString(g, GameAssets.screenWidth
					- TextRenderer.stringWidth(menuLabels[i]) >> 1, resultY, menuLabels[i]);

			TextRenderer.drawString(g, GameAssets.itemHeight, resultY, resultRows[i][0]);

			TextRenderer.drawString(g, GameAssets.screenWidth - GameAssets.itemHeight
					- TextRenderer.stringWidth(resultRows[i][1]), resultY, resultRows[i][1]);

			resultY += TextRenderer.getLineHeight();
		}
	}

	/**
	 * Fills the result rows, lays the table out and enters state 13.
	 */
	private static void computeResults() {
		resultRows[0][0] = Constants.countryNames[Constants.homeTeam];
		resultRows[0][1] = Constants.countryNames[Constants.awayTeam];

		resultRows[1][0] = new StringBuffer().append("").append(match.homeTeam().score()).toString();

		resultRows[1][1] = new StringBuffer().append("").append(match.awayTeam().score()).toString();

		// Possession is shown as percentages whose sum is 100. Example: 30 and 10 give 75 and 25;
		// 1 and 2 give 33 and 67, because the away share is computed as the remainder.
		int sum = match.homeTeam().possession()
				+ match.awayTeam().possession();
		resultRows[2][0] = new StringBuffer().append("").append(match.homeTeam().possession() * 100 / sum)
				.toString();

		resultRows[2][1] = new StringBuffer().append("")
				.append(100 - match.homeTeam().possession() * 100 / sum).toString();

		// Each side's figure in this row is its own score plus the other side's saves.
		resultRows[3][0] = new StringBuffer().append("").append(match.homeTeam().score() + match.awayTeam().saves())
				.toString();

		resultRows[3][1] = new StringBuffer().append("").append(match.awayTeam().score() + match.homeTeam().saves())
				.toString();

		headerText = MyApplication.texts.getText("36");

		resultWidth = TextRenderer.stringWidth(headerText) + 20;
		resultX = GameAssets.screenWidth - TextRenderer.stringWidth(headerText)
				>> 1;

		resultTop = GameAssets.screenHeight - TextRenderer.getLineHeight()
				* (resultRows.length + 5) + 2 >> 1;
		// The verdict text is chosen by comparing scores: equal gives 65, home ahead gives 63,
		// otherwise 64.
		verdictText = match.homeTeam().score() == match.awayTeam()
				.score() ? MyApplication.texts.getText("65")
				: match.homeTeam().score() > match.awayTeam()
						.score() ? MyApplication.texts.getText("63") : MyApplication.texts
						.getText("64");

		state = 13;
	}

	/**
	 * Draws the match, the top bar, the grid and a centred game-over line for state 21.
	 */
	private static void paintGameOver(Graphics g) {
		match.paint(g);
		paintFrame(g);

		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		GameAssets.drawFieldGrid(g, 11, 13);
		GameAssets.drawLeftButton(g, 2);

		message = "GAME OVER";
		TextRenderer.drawString(g,
				GameAssets.screenWidth - TextRenderer.stringWidth(message)
						>> 1, (GameAssets.screenHeight >> 1) - 10,
				message);
	}

	/**
	 * Draws state 23 by endMode: standings without or with the extra flag for 0 and 1, a game-over
	 * line for 2.
	 */
	private static void paintEnd(Graphics g) {
		match.paint(g);
		paintFrame(g);

		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		GameAssets.drawFieldGrid(g, 11, 14);
		if (endMode == 0) {
			MyApplication.career.paintTable(g, 0, GameAssets.getTitleY(), GameAssets.menuSpriteWidth, false);
		} else if (endMode == 1) {
			MyApplication.career.paintTable(g, 0, GameAssets.getTitleY(), GameAssets.menuSpriteWidth, true);
		} else if (endMode == 2) {
			message = "GAME OVER";
			TextRenderer.drawString(g,
					GameAssets.screenWidth - TextRenderer.stringWidth(message)
							>> 1,
					(GameAssets.screenHeight >> 1) - 10, message);
		}
		GameAssets.drawLeftButton(g, 2);
	}

	/**
	 * Advances the end screen by one step per confirm, by endMode.
	 */
	private void handleEndScreen() {
		if (endMode == 0) {
			// From stage 3 on, the round is played here because finishTurn plays it only below
			// stage 3.
			if (MyApplication.career.stage >= 3) {
				MyApplication.career.playRound();
				MyApplication.career.sortTable();
			}
			// Qualification picks the next branch: qualified teams see the standings again with
			// the flag set, the rest see game over.
			if (!MyApplication.career.isQualified()) {
				endMode = 2;
			}
			if (MyApplication.career.isQualified()) {
				endMode = 1;
			}
		} else if (endMode == 1) {
			// The next opponent's palettes are loaded and resetClock leads to the formation
			// screen.
			Constants.awayTeam = MyApplication.career.nextOpponent();
			GameAssets.loadTeamPalettes(Constants.homeTeam + 1,
					Constants.awayTeam + 1);
			resetClock();
		} else if (endMode == 2) {
			Constants.resetCareer();
			MyApplication.career.resetCup();

			exitToMenu();
		}
	}

	private static void paintBoard(Graphics g) {
		match.paint(g);
		paintFrame(g);

		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		GameAssets.drawFieldGrid(g, 11, 14);
		GameAssets.drawLeftButton(g, 2);
	}

	/**
	 * Draws the in-game message of state 10 as a band across the middle of the screen above the
	 * frozen match.
	 */
	private static void paintMessage(Graphics g) {
		match.paint(g);
		paintFrame(g);

		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		g.setColor(0xFAFD01);
		g.fillRect(0, (GameAssets.screenHeight >> 1) - 20,
				GameAssets.screenWidth, 40);

		g.setColor(0x030203);
		// The outline starts at -1 and is 2 units wider than the screen, so its side edges fall
		// off-screen.
		g.drawRect(-1, (GameAssets.screenHeight >> 1) - 20,
				GameAssets.screenWidth + 2, 40);

		message = "";
		if (menuChoice == 0) {
			if (placementMode == 1) {
				message = MyApplication.texts.getText("INGAME_6");
			} else {
				message = MyApplication.texts.getText("INGAME_5");
			}
		} else if (menuChoice == 1) {
			message = MyApplication.texts.getText("INGAME_4");
		} else if (menuChoice == 2) {
			message = MyApplication.texts.getText("INGAME_1");
		} else if (menuChoice == 3) {
			message = MyApplication.texts.getText("INGAME_2");
		} else if (menuChoice == 4) {
			message = MyApplication.texts.getText("INGAME_3");
		} else if (menuChoice == 5) {
			message = MyApplication.texts.getText("67");
		}
		TextRenderer.drawString(g,
				GameAssets.screenWidth - TextRenderer.stringWidth(message) >> 1,
				(GameAssets.screenHeight >> 1) - 10, message);

		paintOverlay(g);
		GameAssets.drawLeftButton(g, 2);
	}

	/**
	 * Draws state 20: the win picture centred, or centred text alone when no picture is loaded.
	 */
	private static void paintWin(Graphics g) {
		match.paint(g);
		paintFrame(g);

		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		GameAssets.drawFieldGrid(g, 10, 10);
		GameAssets.drawLeftButton(g, 2);

		if (GameAssets.gameFlagImage == null) {
			GameAssets.drawCenteredText(g);
		} else {
			GameAssets.gameFlagImage.draw(g,
					GameAssets.screenWidth
							- GameAssets.gameFlagImage.getWidth() >> 1,
					GameAssets.screenHeight
							- GameAssets.gameFlagImage.getHeight() >> 1);

			// The wrapped text is drawn starting at the picture's bottom edge.
			GameAssets.drawText(g, 0, (GameAssets.screenHeight - GameAssets.gameFlagImage.getHeight() >> 1)
					+ GameAssets.gameFlagImage.getHeight());
		}
	}

	private static void tickSession() {
		match.update();
	}

	private static void goIdle() {
		state = 3;
	}

	/**
	 * Saves the current state before showing the pause menu; goIdle shows the same menu without
	 * touching the saved state.
	 */
	private static void pauseGame() {
		savedState = state;
		state = 3;
	}

	private void resumeGame() {
		state = savedState;
		this.core.repaint();
	}

	/**
	 * In career mode this records the result, saves progress and routes to the next screen;
	 * otherwise it clears the match stats and returns to the menu.
	 */
	private void finishTurn() {
		if (careerMode) {
			this.firstWon = false;
			// A draw adds stat 3 for both teams, a loss adds stat 2 for the player and stat 1 for
			// the opponent, and a win the reverse; only a win sets firstWon.
			if (match.homeTeam().score() == match
					.awayTeam().score()) {
				MyApplication.career
						.addStat(MyApplication.career.playerTeam(), 3, 1);

				MyApplication.career
						.addStat(MyApplication.career.opponentTeam(), 3, 1);
			} else if (match.homeTeam().score() < match
					.awayTeam().score()) {
				MyApplication.career
						.addStat(MyApplication.career.playerTeam(), 2, 1);

				MyApplication.career
						.addStat(MyApplication.career.opponentTeam(), 1, 1);
			} else if (match.homeTeam().score() > match
					.awayTeam().score()) {
				this.firstWon = true;
				MyApplication.career
						.addStat(MyApplication.career.playerTeam(), 1, 1);

				MyApplication.career
						.addStat(MyApplication.career.opponentTeam(), 2, 1);
			}
			// Stat 5 grows by the home team's goals.
			MyApplication.career
					.addStat(MyApplication.career.playerTeam(), 5, match.homeTeam().score());

			MyApplication.career.advance();

			if (MyApplication.career.stage < 3) {
				MyApplication.career.playRound();
				MyApplication.career.sortTable();
			}
			MyApplication.career.saveProgress(32);
			// checkEndOfMatch reads firstWon, so it must run after the score comparison above; the
			// match stats are cleared afterwards.
			checkEndOfMatch();

			match.homeTeam().clearStats();
			match.awayTeam().clearStats();
		} else {
			match.homeTeam().clearStats();
			match.awayTeam().clearStats();
			exitToMenu();
		}
	}

	/**
	 * Starts or stops the menu music by the sound setting, swaps in a new menu screen, and drops
	 * the screen and the session; state 0 makes update and paint do nothing.
	 */
	private static void exitToMenu() {
		if (Constants.soundOn) {
			Sound.playMenuMusic();
		} else {
			Sound.stop();
		}
		MyApplication.menuScreen = new FootballMenu();
		MyApplication.currentScreen = MyApplication.menuScreen;
		MyApplication.gameScreen = null;
		match = null;
		state = 0;
	}

	/**
	 * Loads the win picture and text, marks that a confirm may leave, and enters state 20.
	 */
	private void showWinImage() {
		GameAssets.gameFlagImage = new Image("/win.png");
		GameAssets.setWrappedText("62",
				9 * GameAssets.tileWidth, 9 * GameAssets.tileWidth);

		this.finishRequested = true;

		state = 20;
		this.core.repaint();
	}

	/**
	 * Starts the next career match: the clock is reloaded with two periods, the status bar
	 * rebuilt, and the formation screen opened with the toss to follow.
	 */
	private void resetClock() {
		if (!careerMode) {
			this.seconds = Constants.kickoffSeconds;
			this.minutes = Constants.kickoffMinutes;
		} else {
			this.seconds = Constants.gameSeconds;
			this.minutes = Constants.gameMinutes;
		}
		resetTimer();

		this.periodsLeft = 2;

		this.timerText.setLength(0);
		this.timerText.append(this.minutes).append(":")
				.append("00");

		updateStatus();
		showFormation(true);

		redrawOverlay();
	}

	/**
	 * Prepares the coin toss: pieces stopped and reset, toss lines cleared, instructions wrapped,
	 * the clock reloaded, then state 14.
	 */
	private void beginToss() {
		tossPending = false;
		this.introShown = false;

		this.tossOffset = 0;
		this.tossStep = 0;
		match.stopAll();
		match.resetPositions();
		MatchSession.freezeCamera();
		this.lines[0] = null;
		this.lines[1] = null;
		this.lines[2] = null;
		this.lines[3] = null;
		GameAssets.textLines = TextRenderer.wrapText(
				MyApplication.texts.getText("TOSS"), 11
						* GameAssets.tileWidth);
		// At most the first two wrapped lines of the instructions are kept.
		if (GameAssets.textLines.size() != 1) {
			this.lines[0] = GameAssets.textLines.elementAt(0).toString();
			this.lines[1] = GameAssets.textLines.elementAt(1).toString();
		} else {
			this.lines[0] = GameAssets.textLines.elementAt(0).toString();
		}

		if (!careerMode) {
			this.seconds = Constants.kickoffSeconds;
			this.minutes = Constants.kickoffMinutes;
		} else {
			this.seconds = Constants.gameSeconds;
			this.minutes = Constants.gameMinutes;
		}
		resetTimer();

		this.timerText.setLength(0);
		// Seconds are zero-padded, so 3 minutes and 5 seconds read 3:05.
		this.timerText.append(this.minutes).append(":")
				.append(this.seconds < 10 ? "0" : "").append(this.seconds);

		redrawOverlay();

		state = 14;
	}

	/**
	 * Key input by state; key code 48 is handled after the switch in every state.
	 */
	public final void onKeyPressed(InputEvent input) {
		switch (state) {
		case 2:
		case 8:
		case 9:
			// During play and the scripted phases, key 49 moves the selector on, while key 55, key
			// 53 or game action 8 activate it; in manual play keys 57 and 51 add a goal for home
			// or away.
			if ((input.keyCode == 49) && (match.selector() != null)) {
				match.selector().selectNext();
			} else if ((input.keyCode == 55) && (match.selector() != null)) {
				match.selector().activate();
			}
			if ((input.keyCode == 53)
					|| (input.gameAction == 8)) {
				if (match.selector() != null) {
					match.selector().activate();
				}
			}

			if (this.manualPlay) {
				if (input.keyCode == 57) {
					match.homeTeam().addScore(1);

					updateStatus();
				}
				if (input.keyCode == 51) {
					match.awayTeam().addScore(1);

					updateStatus();
				}
			}
			break;
		case 3:
			if ((input.keyCode == 53)
					|| (input.gameAction == 8)) {
				handleMenuSelect();
			} else if ((input.keyCode == 50)
					|| (input.gameAction == 1)) {
				// The pause menu index stays within 0 to 3.
				menuIndex = (--menuIndex >= 0) ? menuIndex : 0;
			} else if ((input.keyCode == 56)
					|| (input.gameAction == 6)) {
				if (++menuIndex > 3) {
					menuIndex = 3;
				}
			}
			break;
		case 10:
			// Confirm on a message runs the set-up method that menuChoice names; onPointerPressed
			// dispatches the same way.
			if ((input.keyCode == InputKeys.SOFT_LEFT) || (input.gameAction == InputKeys.SOFT_LEFT)) {
				if (menuChoice == 0) {
					layoutPlacement();
				}
				if (menuChoice == 1) {
					prepareMove();
				}
				if (menuChoice == 2) {
					prepareAttack();
				}
				if (menuChoice == 3) {
					selectNearestPieces();
				}
				if (menuChoice == 4) {
					showFormation(false);
				}
				if (menuChoice == 5) {
					startTimeout();
				}
			} else if ((input.keyCode == InputKeys.SOFT_RIGHT) || (input.gameAction == InputKeys.SOFT_RIGHT)) {
				pauseGame();
			}
			break;
		case 13:
			if (input.keyCode == InputKeys.SOFT_RIGHT) {
				pauseGame();
			} else if (input.keyCode == InputKeys.SOFT_LEFT) {
				finishTurn();
			}
			break;
		case 14:
			if ((input.keyCode == InputKeys.SOFT_LEFT) || (input.gameAction == InputKeys.SOFT_LEFT)) {
				// Second confirm: the toss result picks the attacker and play restarts with the
				// two-piece pass.
				if (tossPending) {
					tossText = null;
					match
							.setAttacker(tossResult == 0 ? match.homeTeam()
									: match.awayTeam());

					selectNearestPieces();

					return;
				}
				tossPending = true;
				tossResult = Geometry.random(2);
				tossStep = tossResult == 1 ? -5 : 5;
				tossText = tossResult == 1 ? MyApplication.texts
						.getText("TOSS_WIN") : MyApplication.texts.getText("TOSS_LOST");
				System.out.println(new StringBuffer().append("str2: ").append(
						tossText).toString());
				GameAssets.textLines = TextRenderer.wrapText(tossText,
						11 * GameAssets.tileWidth);

				this.lines[2] = GameAssets.textLines
						.elementAt(0).toString();
				if (GameAssets.textLines.size() != 1) {
					this.lines[3] = GameAssets.textLines
							.elementAt(1).toString();
				}
				return;
			} else if ((input.keyCode == InputKeys.SOFT_RIGHT) || (input.gameAction == InputKeys.SOFT_RIGHT)) {
				pauseGame();
			}
			break;
		case 15:
			if (input.keyCode == InputKeys.SOFT_LEFT) {
				Constants.awayTeam = MyApplication.career.nextOpponent();

				GameAssets.loadTeamPalettes(Constants.homeTeam + 1,
						Constants.awayTeam + 1);
				resetClock();
			}
			break;
		case 16:
			// Left and right change the formation index, clamped to 0 through formationCount - 1,
			// and apply it at once.
			if ((input.keyCode == 52) || (input.gameAction == 2)) {
				if (--formationIndex <= 0) {
					formationIndex = 0;
				}
				Constants.setFormation(formationIndex);
			} else if ((input.keyCode == 54) || (input.gameAction == 5)) {
				if (++formationIndex > Constants.formationCount - 1) {
					formationIndex = Constants.formationCount - 1;
				}
				Constants.setFormation(formationIndex);
			}
			// Confirm gives the home team the chosen formation, then starts the toss or the
			// half-time restart by introShown.
			if ((input.keyCode == InputKeys.SOFT_LEFT) || (input.gameAction == InputKeys.SOFT_LEFT)) {
				getMatch().homeTeam().setFormation(Constants.formation);

				if (this.introShown) {
					beginToss();
				} else {
					resetRound();
				}
			}
			this.core.repaint();
			break;
		case 17:
			if ((input.keyCode == 50) || (input.gameAction == 1)) {
				// The selected skill row stays within 0 to 4; a fire press raises it by one while
				// below 5 and points remain.
				if (--selectedIndex <= 0) {
					selectedIndex = 0;
				}
			} else if ((input.keyCode == 56) || (input.gameAction == 6)) {
				if (++selectedIndex >= 4) {
					selectedIndex = 4;
				}
			} else if ((input.keyCode == InputKeys.SOFT_LEFT) || (input.gameAction == InputKeys.SOFT_LEFT)) {
				getMatch().homeTeam().setFormation(Constants.formation);
				checkEndOfMatch();
			} else if (((input.keyCode == 53) || (input.gameAction == 8))
					&& (Constants.skills[selectedIndex] < 5)
					&& (hintsLeft > 0)) {
				Constants.skills[selectedIndex] += 1;
				hintsLeft -= 1;
			}
			// The description text follows the selected row after every key press.
			paintAttackHint(selectedIndex);
			break;
		case 18:
			if ((input.keyCode == InputKeys.SOFT_LEFT) || (input.gameAction == InputKeys.SOFT_LEFT)) {
				state = 3;
			} else if ((input.keyCode == 50) || (input.gameAction == 1)) {
				GameAssets.scrollTextUp();
			} else if ((input.keyCode == 56) || (input.gameAction == 6)) {
				GameAssets.scrollTextDown();
			}
			break;
		case 19:
			if ((input.keyCode == InputKeys.SOFT_LEFT) || (input.gameAction == InputKeys.SOFT_LEFT)) {
				exitToMenu();
			} else if ((input.keyCode == InputKeys.SOFT_RIGHT) || (input.gameAction == InputKeys.SOFT_RIGHT)) {
				state = 3;
			}
			break;
		case 20:
			if ((input.keyCode == InputKeys.SOFT_LEFT) || (input.gameAction == InputKeys.SOFT_LEFT)) {
				if (this.finishRequested) {
					this.finishRequested = false;
					Constants.resetCareer();

					exitToMenu();
					return;
				}
			}
			break;
		case 21:
			if (input.keyCode == InputKeys.SOFT_LEFT) {
				MyApplication.career.resetCup();

				exitToMenu();
			}
			break;
		case 23:
			if (input.keyCode == InputKeys.SOFT_LEFT) {
				handleEndScreen();
			}
			break;
		default:
			break;
		}
		// Clears both teams' selections and refreshes the session.
		if (input.keyCode == 48) {
			clearAllSelections();
			getMatch().refresh();
		}
	}

	/**
	 * Runs the pause menu item: 0 resumes, 1 asks before quitting (state 19), 2 toggles sound and
	 * saves settings, 3 opens the instructions (state 18).
	 */
	private void handleMenuSelect() {
		if (menuIndex == 0) {
			resumeGame();
		} else if (menuIndex == 1) {
			this.lines[0] = MyApplication.texts.getText("QUESTION");

			this.lineX[0] = GameAssets.screenWidth - TextRenderer.stringWidth(this.lines[0])
					>> 1;
			state = 19;
			core.repaint();
		} else if (menuIndex == 2) {
			Constants.soundOn = !Constants.soundOn;
			if (Constants.soundOn) {
				Sound.playGameMusic();
			} else {
				Sound.stop();
			}
			Constants.saveSettings();
		} else if (menuIndex == 3) {
			// The instructions box is 9 tiles wide and 11 tall, centred on the screen; the scroll
			// arrows sit at its right edge, starting at its top.
			resultTop = GameAssets.screenHeight - 11 * GameAssets.tileHeight
					>> 1;

			FootballMenu.showInstructions(
					9 * GameAssets.tileWidth, 11 * GameAssets.tileHeight);

			arrowX = (GameAssets.screenWidth - 9 * GameAssets.tileWidth
					>> 1) + 9 * GameAssets.tileWidth - GameAssets.smallArrowWidth;
			arrowY = GameAssets.screenHeight - 11
					* GameAssets.tileHeight >> 1;
			state = 18;
		}
	}

	/**
	 * Key releases: during play a soft-right release pauses, in state 11 a release kicks to the
	 * receiver, in state 12 it passes to the recipient.
	 */
	public final void onKeyReleased(InputEvent input) {
		switch (state) {
		case 2:
		case 8:
		case 9:
			if ((input.keyCode == 55) || (input.keyCode == 49)) {
				repaintNeeded = true;
			}
			if ((input.keyCode == 53) || (input.gameAction == 8)) {
				repaintNeeded = true;
				return;
			}
			if ((input.keyCode == InputKeys.SOFT_RIGHT) || (input.gameAction == InputKeys.SOFT_RIGHT)) {
				pauseGame();
				return;
			}
			break;
		case 11:
			// The kick towards the assisting piece uses strength 80 and is made only after the
			// teams have settled.
			if (phaseDone) {
				Geometry.computeDirection(
						this.hitPoint, Ball.getX(),
						Ball.getY(), assistPiece.getX(), assistPiece.getY());

				MatchSession.ballControl().kickTo(this.hitPoint[0], this.hitPoint[1], 80);
				return;
			}
			break;
		case 12:
			// No kick is made once the recipient already owns the ball; otherwise the ball is
			// kicked towards it with strength 30 and passing is marked between the two pieces.
			if (recipientPiece != null) {
				if (Ball.getOwner() != null) {
					if (Ball.getOwner() == recipientPiece) {
						return;
					}
				}
				Geometry.computeDirection(
						this.hitPoint, Ball.getX(),
						Ball.getY(), recipientPiece.getX(), recipientPiece.getY());

				MatchSession.ballControl().kickTo(this.hitPoint[0], this.hitPoint[1], 30);
				getMatch().setPassing(true, assistPiece, recipientPiece);
			}
			repaintNeeded = false;
			break;
		case 16:
			return;
		case 17:
			return;
		default:
			break;
		}
	}

	/**
	 * Reloads the four result headings from the text table, as the static initialiser did.
	 */
	private static void initHeadings() {
		menuLabels[0] = MyApplication.texts.getText("COUNTRY");

		menuLabels[1] = MyApplication.texts.getText("OVER_1");

		menuLabels[2] = MyApplication.texts.getText("OVER_2");

		menuLabels[3] = MyApplication.texts.getText("OVER_4");
	}

	/**
	 * Saves progress, then at stage 7 shows the win picture after a home win or game over
	 * otherwise; at other stages it opens the standings end screen.
	 */
	private void checkEndOfMatch() {
		Constants.saveProgress();
		if (MyApplication.career.stage == 7) {
			if (this.firstWon) {
				showWinImage();
			}

			if (!this.firstWon) {
				endMode = 2;
				state = 23;
			}
		} else {
			endMode = 0;
			state = 23;
		}
	}

	/**
	 * Draws the current state; states 4 and 5 draw nothing.
	 */
	public final void paint(Graphics g) {
		switch (state) {
		case 2:
			paintBackground(g);
			return;
		case 3: {
			// The four pause items are centred as a block with three gaps between them.
			int gap = 3 * GameAssets.itemGap;

			match.paint(g);
			paintFrame(g);

			g.setClip(0, 0,
					GameAssets.screenWidth, GameAssets.screenHeight);

			GameAssets.drawFieldGrid(g, 10, 10);
			// The selected item blinks: animFrame wraps after 200 and the item is drawn on 11 of
			// every 20 frames.
			if (++animFrame > 200) {
				animFrame = 0;
			}
			for (int i = 0; i < 4; i++) {
				GameAssets.ingameSprite.setFrame(i);
				GameAssets.ingameSprite
						.setPosition(GameAssets.screenWidth
								- GameAssets.ingameWidth
								>> 1,
								(GameAssets.screenHeight
										- 4 * GameAssets.ingameHeight - gap >> 1)
										+ i * (GameAssets.ingameHeight + GameAssets.itemGap));

				// The on/off marker is placed on the row of item 2, the sound item, on every pass;
				// it is drawn with that item and during the selected item's blink.
				GameAssets.onOffSprite
						.setFrame(Constants.soundOn ? 0 : 1);
				GameAssets.onOffSprite
						.setPosition((GameAssets.screenWidth
								- GameAssets.ingameWidth
								>> 1)
								+ GameAssets.onOffX,
								(GameAssets.screenHeight
										- 4 * GameAssets.ingameHeight - gap >> 1)
										+ 2 * (GameAssets.ingameHeight + GameAssets.itemGap)
										+ GameAssets.onOffY);
				if (menuIndex != i) {
					GameAssets.ingameSprite.paint(g);
					if (i == 2) {
						GameAssets.onOffSprite.paint(g);
					}
				} else if (animFrame % 20 <= 10) {
					GameAssets.ingameSprite.paint(g);
					GameAssets.onOffSprite.paint(g);
				}
			}
			return;
		}
		case 4:
			return;
		case 5:
			return;
		case 8:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

			match.paint(g);
			paintFrame(g);
			GameAssets.drawPanel(g, this.offsetX, this.offsetY);
			return;
		case 9:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

			match.paint(g);
			paintFrame(g);
			GameAssets.drawPanel(g, this.offsetX, this.offsetY);

			// In state 9 the pause icon is drawn only while the control panel is hidden.
			if (!GameAssets.panelVisible) {
				paintOverlay(g);
				return;
			}
			break;
		case 10:
			paintMessage(g);
			return;
		case 11:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

			match.paint(g);
			paintFrame(g);
			return;
		case 12:
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

			match.paint(g);
			paintFrame(g);

			paintOverlay(g);
			return;
		case 13:
			paintBackground(g);

			paintResults(g);

			paintOverlay(g);
			GameAssets.drawLeftButton(g, 2);
			return;
		case 14:
			paintToss(g);
			return;
		case 15:
			paintBoard(g);
			return;
		case 16:
			paintFormation(g);
			return;
		case 17:
			paintList(g);
			return;
		case 18:
			GameAssets.drawFieldGrid(g, 10, 12);

			GameAssets.drawLeftButton(g, 2);

			GameAssets.drawText(g, 0, resultTop);
			// The up arrow shows unless the text is at its first position, and the down arrow
			// unless it is at maxScroll.
			if (GameAssets.scrollIndex != 0) {
				GameAssets.smallArrowSprite.setFrame(2);

				GameAssets.smallArrowSprite.setPosition(arrowX, arrowY);

				GameAssets.smallArrowSprite.paint(g);
			}

			if (GameAssets.scrollIndex != GameAssets.maxScroll) {
				GameAssets.smallArrowSprite.setFrame(3);

				GameAssets.smallArrowSprite.setPosition(arrowX, arrowY + 10
						* GameAssets.tileWidth + 10);

				GameAssets.smallArrowSprite.paint(g);
				return;
			}
			break;
		case 19:
			g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

			GameAssets.drawBottomBar(g);

			GameAssets.drawLeftButton(g, 2);
			GameAssets.drawRightButton(g, 3);

			TextRenderer.drawString(g, this.lineX[0],
					GameAssets.screenHeight - TextRenderer.getLineHeight() >> 1,
					this.lines[0]);
			return;
		case 20:
			paintWin(g);
			return;
		case 21:
			paintGameOver(g);
			return;
		case 22:
			paintBackground(g);
			break;
		case 23:
			paintEnd(g);
			return;
		default:
			break;
		}
	}

	/**
	 * Draws the toss: spinning coin, instruction lines above it, the ball between the team names
	 * below it, and the result text under that.
	 */
	private void paintToss(Graphics g) {
		match.paint(g);
		paintFrame(g);

		GameAssets.drawFieldGrid(g, 12, 10);

		int mx = GameAssets.screenWidth - GameAssets.coinWidth >> 1;

		int my = GameAssets.screenHeight - GameAssets.coinHeight >> 1;

		// Before the toss the frame counts up to 6 and wraps to 2 on each paint; afterwards the
		// coin shows frame tossResult.
		if (!tossPending) {
			tossFrame += 1;
			if (tossFrame > 6) {
				tossFrame = 2;
			}
		} else {
			tossFrame = tossResult;
		}

		GameAssets.coinSprite.setFrame(tossFrame);

		GameAssets.coinSprite.setPosition(mx, my);

		GameAssets.coinSprite.paint(g);

		GameAssets.drawLeftButton(g, 2);

		if (this.lines[0] != null) {
			TextRenderer.drawString(g,
					GameAssets.screenWidth
							- TextRenderer.stringWidth(this.lines[0]) >> 1, my - TextRenderer.getLineHeight() * 2,
					this.lines[0]);
		}

		if (this.lines[1] != null) {
			TextRenderer.drawString(g,
					GameAssets.screenWidth
							- TextRenderer.stringWidth(this.lines[1]) >> 1, my - TextRenderer.getLineHeight(),
					this.lines[1]);
		}

		int y = my + GameAssets.coinHeight;

		GameAssets.footballSprite.setFrame(0);

		GameAssets.footballSprite
				.setPosition((GameAssets.screenWidth - GameAssets.footballWidth
						>> 1) + tossOffset, y);

		GameAssets.footballSprite.paint(g);

		TextRenderer.drawString(g, GameAssets.itemHeight, y,
				Constants.countryNames[Constants.homeTeam]);

		TextRenderer.drawString(g, GameAssets.screenWidth
				- TextRenderer.stringWidth(Constants.countryNames[Constants.awayTeam])
				- GameAssets.itemHeight, y, Constants.countryNames[Constants.awayTeam]);

		// A one-line result is drawn two lines below the ball row; a two-line result starts one
		// line higher.
		y += (TextRenderer.getLineHeight() << 1);
		if (tossText != null) {
			if (this.lines[3] == null) {
				if (this.lines[2] != null) {
					TextRenderer.drawString(g,
							GameAssets.screenWidth
									- TextRenderer.stringWidth(this.lines[2])
									>> 1, y,
							this.lines[2]);
				}
			} else {
				if (this.lines[2] != null) {
					TextRenderer.drawString(g,
							GameAssets.screenWidth
									- TextRenderer.stringWidth(this.lines[2])
									>> 1, y
									- TextRenderer.getLineHeight(), this.lines[2]);
				}
				if (this.lines[3] != null) {
					TextRenderer.drawString(g,
							GameAssets.screenWidth
									- TextRenderer.stringWidth(this.lines[3])
									>> 1, y,
							this.lines[3]);
				}
			}
		}
		paintOverlay(g);
	}

	/**
	 * The preview is two ground images side by side, so the width is doubled before dividing by
	 * 15. Example: a ground 60 wide and 90 tall gives cells of 8 by 6.
	 */
	private void computeCellSizes() {
		this.cellWidth = (GameAssets.groundWidth << 1) / 15;
		this.cellHeight = GameAssets.groundHeight / 15;
	}

	private void paintFormation(Graphics g) {
		getMatch().paint(g, 0, 0);

		GameAssets.drawFieldGrid(g, 10, 12);

		int x = GameAssets.screenWidth - (GameAssets.groundWidth << 1)
				>> 1;
		int y = GameAssets.screenHeight - GameAssets.groundHeight
				>> 1;

		int barPositionY = GameAssets.screenHeight - GameAssets.smallArrowHeight
				>> 1;

		TextRenderer.drawString(g, this.lineX[0], y - TextRenderer.getLineHeight() * 2,
				this.lines[0]);

		// The same ground image is drawn plain on the left and mirrored on the right.
		GameAssets.groundSprite.setMirror(false);
		GameAssets.groundSprite.setFrame(0);
		GameAssets.groundSprite.setPosition(x, y);
		GameAssets.groundSprite.paint(g);

		GameAssets.groundSprite.setMirror(true);
		GameAssets.groundSprite.setFrame(0);

		GameAssets.groundSprite
				.setPosition(x + GameAssets.groundWidth, y);

		GameAssets.groundSprite.paint(g);

		resultX = GameAssets.screenWidth - TextRenderer
				.stringWidth(Constants.formationNames[formationIndex])
				>> 1;
		resultTop = y + GameAssets.groundHeight + TextRenderer.getLineHeight();

		TextRenderer.drawString(g, resultX, resultTop,
				Constants.formationNames[formationIndex]);

		// The left arrow is hidden on the first formation and the right arrow on the last.
		if (formationIndex != 0) {
			GameAssets.smallArrowSprite.setFrame(0);

			GameAssets.smallArrowSprite.setPosition(x - GameAssets.smallArrowWidth - 2, barPositionY);

			GameAssets.smallArrowSprite.paint(g);
		}

		if (formationIndex != Constants.formationCount - 1) {
			GameAssets.smallArrowSprite.setFrame(1);

			GameAssets.smallArrowSprite.setPosition(x + (GameAssets.groundWidth << 1) + 2, barPositionY);

			GameAssets.smallArrowSprite.paint(g);
		}
		g.setColor(0);
		// Each of the ten formation slots is mirrored as 224 minus the slot and drawn as a 5-unit
		// dot on the cell grid, 20 units below the preview's top.
		for (int i = 0; i < 10; i++) {
			int column = MatchSession.slotColumn(224 - MatchSession.formationSlot(Constants.formation[i]));
			int row = MatchSession.slotRow(224 - MatchSession.formationSlot(Constants.formation[i]));
			g.fillRect(x + column * this.cellWidth, y + 20 + row * this.cellHeight, 5, 5);
		}
		// One more dot marks the bottom centre of the preview.
		g.fillRect((GameAssets.screenWidth >> 1) - 2, y + GameAssets.groundHeight - 15, 5, 5);

		GameAssets.drawLeftButton(g, 2);
	}

	/**
	 * Sets the wrapped description for skill rows 0 to 4; other indexes leave the text unchanged.
	 */
	private void paintAttackHint(int index) {
		if (index == 0) {
			GameAssets.setWrappedText("ATT_DES_1",
					this.itemWidth, this.itemWidth);
		} else if (index == 1) {
			GameAssets.setWrappedText("ATT_DES_2",
					this.itemWidth, this.itemWidth);
		} else if (index == 2) {
			GameAssets.setWrappedText("ATT_DES_3",
					this.itemWidth, this.itemWidth);
		} else if (index == 3) {
			GameAssets.setWrappedText("ATT_DES_4",
					this.itemWidth, this.itemWidth);
		} else if (index == 4) {
			GameAssets.setWrappedText("ATT_DES_5",
					this.itemWidth, this.itemWidth);
		}
	}

	/**
	 * Draws the heading lines, five skill bars with the selected one in a different colour and its
	 * value as n/5 at the right, then the description below.
	 */
	private void paintList(Graphics g) {
		match.paint(g);

		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		GameAssets.drawFieldGrid(g, 11, 14);

		this.listY = this.listStartY;
		for (int i = 0; i < this.menuItems.size(); i++) {
			TextRenderer.drawString(g, this.menuX[i], this.listY, this.menuItems.elementAt(i).toString());

			this.listY += TextRenderer.getLineHeight();
		}

		this.listY += 5;

		for (int i = 0; i < 5; i++) {
			if (i == this.selectedIndex) {
				g.setColor(0xCCE000);
			} else {
				g.setColor(0xDCF200);
			}
			g.fillRect(this.listX, this.listY, this.itemWidth, this.itemHeight);

			TextRenderer.drawString(g, this.listX + 5, this.listY + this.itemTextDy, Constants.skillNames[i]);

			TextRenderer.drawString(g, this.listX + this.itemWidth - TextRenderer.stringWidth(new StringBuffer().append(Constants.skills[i]).append("/5 ")
					.toString()), this.listY + this.itemTextDy, new StringBuffer().append(Constants.skills[i]).append("/5 ")
					.toString());
			this.listY += this.itemHeight + this.itemGap;
		}

		GameAssets.drawText(g, 0, this.listY);

		GameAssets.drawLeftButton(g, 2);
	}

	/**
	 * Match, top bar and pause icon; the control panel is left out in state 13.
	 */
	private void paintBackground(Graphics g) {
		match.paint(g);

		paintFrame(g);

		paintOverlay(g);

		if (state != 13) {
			GameAssets.drawPanel(g, this.offsetX, this.offsetY);
		}
	}

	/**
	 * Builds the score line, for example "Home 2 - 1 Away", centres it and redraws the top bar.
	 */
	private void updateStatus() {
		this.statusBuilder.setLength(0);
		this.statusBuilder.append(Constants.countryNames[Constants.homeTeam]).append(" ")
				.append(match.homeTeam().score()).append(" - ").append(match.awayTeam().score()).append(" ")
				.append(Constants.countryNames[Constants.awayTeam]);

		statusX = GameAssets.screenWidth - TextRenderer.stringWidth(this.statusBuilder.toString())
				>> 1;
		redrawOverlay();
	}

	private static void paintFrame(Graphics g) {
		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
		GameAssets.topBarImage.draw(g, 0, 0);
	}

	/**
	 * Does nothing while state is 1, so the calls made during loading leave the bar unchanged
	 * until a later step such as beginToss redraws it. The bar is filled, then its last row is
	 * left in the first colour as an edge.
	 */
	private void redrawOverlay() {
		if (state == 1) {
			return;
		}
		GameAssets.topBarGraphics.setColor(0x030203);
		GameAssets.topBarGraphics.fillRect(0, 0, CANVAS_WIDTH, GameAssets.topBarHeight);

		GameAssets.topBarGraphics.setColor(0xFAFD01);
		GameAssets.topBarGraphics.fillRect(0, 0, CANVAS_WIDTH, GameAssets.topBarHeight - 1);

		GameAssets.powerImage.draw(
				GameAssets.topBarGraphics, 2, titleY);

		TextRenderer.drawString(GameAssets.topBarGraphics,
				statusX, boardY, this.statusBuilder.toString());

		TextRenderer.drawString(GameAssets.topBarGraphics,
				GameAssets.powerWidth + 5, boardY, this.timerText.toString());
	}

	/**
	 * The pause icon sits 5 units in from the bottom and right edges, moved further left by
	 * leftButtonX.
	 */
	private static void paintOverlay(Graphics g) {
		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

		GameAssets.pauseImage.draw(g,
				GameAssets.screenWidth
						- GameAssets.pauseWidth - 5
						- GameAssets.leftButtonX,
				GameAssets.screenHeight - GameAssets.pauseHeight
						- 5);
	}

	/**
	 * Counts the clock down once per wall-clock second and rewrites the timer text. Example: 1:00
	 * becomes 0:59, and 0:01 becomes 0:00, which ends a period.
	 */
	private void tickTimer() {
		this.nowSecond = System.currentTimeMillis() / 1000L;
		if (this.lastSecond != this.nowSecond) {
			this.lastSecond = this.nowSecond;

			this.seconds -= 1;
			if (this.seconds < 0) {
				this.seconds = 59;
				this.minutes -= 1;
			}

			if ((this.minutes == 0) && (this.seconds == 0)) {
				this.periodsLeft -= 1;

				// After the first expiry the clock is reloaded and the half-time message shown.
				if (this.periodsLeft == 1) {
					if (!careerMode) {
						this.seconds = Constants.kickoffSeconds;
						this.minutes = Constants.kickoffMinutes;
					} else {
						this.seconds = Constants.gameSeconds;
						this.minutes = Constants.gameMinutes;
					}
					resetTimer();
					openIngameMenu(4);
				}

				// From the second expiry on, a drawn career match past stage 2 gets the extra-time
				// message, otherwise the result table opens; later expiries take the same path.
				if (this.periodsLeft <= 0) {
					if ((careerMode) && (MyApplication.career.stage > 2) && (match.homeTeam().score() == match.awayTeam().score())) {
						openIngameMenu(5);
						return;
					}
					computeResults();
				}
			}

			this.timerText.setLength(0);
			this.timerText.append(this.minutes);
			this.timerText.append(":");
			if (this.seconds < 10) {
				this.timerText.append("0").append(this.seconds);
			} else {
				this.timerText.append(this.seconds);
			}

			redrawOverlay();
		}
	}

	/**
	 * In the instructions screen a drag scrolls the text, with a repaint when the scroll position
	 * changes.
	 */
	public final void onPointerDragged(int x, int y) {
		switch (state) {
		case 18:
			if (GameAssets.updateTouchScroll(y)) {
				Core.getInstance().repaint();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Screen presses by state; most states map the left and right buttons to the same actions as
	 * the soft keys.
	 */
	public final void onPointerPressed(int x, int y) {
		switch (state) {
		case 2:
		case 8:
		case 9:
			// A press on the control panel may move or activate the selector, pause, or start a
			// swipe that onPointerReleased ends.
			if (GameAssets.isPanelTouch(x, y) && (match.selector() != null)) {
				match.selector().selectNext();
			}

			if (GameAssets.isPanelUpperTouch(x, y) && (match.selector() != null)) {
				match.selector().activate();
			}

			if (GameAssets.isBottomTouch(x, y)) {
				pauseGame();
			}
			if (GameAssets.isPanelButtonTouch(x, y)) {
				GameAssets.setSwipeDirection(x, y);
				return;
			}
			break;
		case 3: {
			// Hit test for the pause items: the block is centred with 30 units of gaps and each
			// row is item height plus 10. Example: height 320 and item height 40 give top 65, so y
			// 120 selects item 1.
			int top = GameAssets.screenHeight - 4 * GameAssets.ingameHeight - 30 >> 1;

			int bottom = top + 4 * GameAssets.ingameHeight + 30;

			int left = GameAssets.screenWidth - GameAssets.ingameWidth
					>> 1;
			if ((x > left) && (x < left + GameAssets.ingameWidth) && (y > top) && (y < bottom)) {
				menuIndex = (y - top) / (GameAssets.ingameHeight + 10);

				handleMenuSelect();

				this.core.repaint();
				return;
			}
			break;
		}
		case 4:
			return;
		case 5:
			if (GameAssets.isRightButtonTouch(x, y)) {
				pauseGame();
				return;
			}
			if (GameAssets.isLeftButtonTouch(x, y)) {
				enterPlayingState();
				return;
			}
			break;
		case 10:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				if (menuChoice == 0) {
					layoutPlacement();
				}
				if (menuChoice == 1) {
					prepareMove();
				}
				if (menuChoice == 2) {
					prepareAttack();
				}
				if (menuChoice == 3) {
					selectNearestPieces();
				}
				if (menuChoice == 4) {
					showFormation(false);
				}
				if (menuChoice == 5) {
					startTimeout();
					return;
				}
				break;
			}
			if (GameAssets.isRightButtonTouch(x, y)) {
				pauseGame();
				return;
			}
			break;
		case 12:
			if (GameAssets.isBottomTouch(x, y)) {
				pauseGame();
				return;
			}
			// Any press in state 12 other than on the bottom area kicks the ball to the recipient,
			// as a key release does.
			Geometry.computeDirection(
					this.hitPoint, Ball.getX(),
					Ball.getY(), recipientPiece.getX(), recipientPiece.getY());

			MatchSession.ballControl().kickTo(this.hitPoint[0], this.hitPoint[1], 30);
			getMatch().setPassing(true, assistPiece, recipientPiece);
			return;
		case 13:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				finishTurn();
				return;
			}
			if (GameAssets.isRightButtonTouch(x, y)) {
				pauseGame();
				return;
			}
			break;
		case 14:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				if (tossPending) {
					match
							.setAttacker(tossResult == 0 ? match.homeTeam()
									: match.awayTeam());

					selectNearestPieces();

					tossText = null;
					return;
				}

				tossPending = true;
				// The touch toss draws its result as 1 when random(100) is below 50, otherwise 0.
				tossResult = Geometry.random(100) < 50 ? 1 : 0;
				tossStep = tossResult == 1 ? -5 : 5;
				tossText = tossResult == 1 ? MyApplication.texts
						.getText("TOSS_WIN") : MyApplication.texts.getText("TOSS_LOST");
				System.out.println(new StringBuffer().append("str2: ").append(
						tossText).toString());
				GameAssets.textLines = TextRenderer.wrapText(tossText,
						11 * GameAssets.tileWidth);

				System.out.println(new StringBuffer().append(
						"vytvorilo pekne: ").append(
						GameAssets.textLines.size()).toString());

				System.out.println(new StringBuffer().append("1 ").append(
						GameAssets.textLines.elementAt(0).toString()).toString());

				this.lines[2] = GameAssets.textLines
						.elementAt(0).toString();
				if (GameAssets.textLines.size() != 1) {
					this.lines[3] = GameAssets.textLines
							.elementAt(1).toString();
				}
				return;
			}
			if (GameAssets.isBottomTouch(x, y)) {
				pauseGame();
				return;
			}
			break;
		case 15:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				Constants.awayTeam = MyApplication.career.nextOpponent();

				GameAssets.loadTeamPalettes(Constants.homeTeam + 1,
						Constants.awayTeam + 1);
				resetClock();
				return;
			}
			break;
		case 16:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				getMatch().homeTeam().setFormation(Constants.formation);

				if (this.introShown) {
					beginToss();
					return;
				}
				resetRound();
				return;
			}
			// Presses on the left half of the screen step the formation back, on the right half
			// forward.
			if (x < GameAssets.screenWidth >> 1) {
				if (--formationIndex <= 0) {
					formationIndex = 0;
				}
				Constants.setFormation(formationIndex);
				return;
			}
			if (++formationIndex > Constants.formationCount - 1) {
				formationIndex = Constants.formationCount - 1;
			}
			Constants.setFormation(formationIndex);
			return;
		case 17:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				getMatch().homeTeam().setFormation(Constants.formation);

				checkEndOfMatch();
				return;
			}
			// Bar rows start just below the heading lines, as in paintList; the first tap on a row
			// selects it and a second tap on the same row spends a point.
			this.hoverLimit = this.listStartY + this.menuItems.size() * TextRenderer.getLineHeight()
					+ 5;
			if ((y > this.hoverLimit) && (y < this.hoverLimit + 5
					* (this.itemHeight + this.itemGap))) {
				this.selectedIndex = (y - this.hoverLimit) / (this.itemHeight + this.itemGap);
				if (this.selectedIndex == this.lastHoverIndex) {
					if ((Constants.skills[this.selectedIndex] < 5) && (hintsLeft > 0)) {
						Constants.skills[this.selectedIndex] += 1;
						hintsLeft -= 1;
					}
				} else {
					this.lastHoverIndex = this.selectedIndex;
				}
				Core.getInstance().repaint();
				return;
			}
			break;
		case 18:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				goIdle();
				return;
			}
			// Any press outside the left button records the anchor for the drag scroll.
			GameAssets.touchAnchorY = y;
			break;
		case 19:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				exitToMenu();
				return;
			}
			if (GameAssets.isRightButtonTouch(x, y)) {
				goIdle();
				return;
			}
			break;
		case 20:
			if ((GameAssets.isLeftButtonTouch(x, y)) && (this.finishRequested)) {
				this.finishRequested = false;

				Constants.resetCareer();

				exitToMenu();
				return;
			}
			break;
		case 21:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				MyApplication.career.resetCup();

				exitToMenu();
				return;
			}
			break;
		case 23:
			if (GameAssets.isLeftButtonTouch(x, y)) {
				handleEndScreen();
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every release ends any swipe begun on the panel.
	 */
	public final void onPointerReleased(int x, int y) {
		repaintNeeded = true;
		GameAssets.resetSwipe();
	}

	private static void clearAllSelections() {
		getMatch().homeTeam().clearSelection();
		getMatch().awayTeam().clearSelection();
	}

	/**
	 * Silences sound and leaves the game paused, keeping the saved state if the pause menu is
	 * already showing.
	 */
	public final void onPause() {
		Sound.setMusicVolume(0);
		Sound.setEffectsVolume(0);

		if (state != 3) {
			pauseGame();
			return;
		}
		goIdle();
	}

	/**
	 * Restores the volumes only; play stays paused until the player resumes from the menu.
	 */
	public final void onResume() {
		Sound.setMusicVolume(100);
		Sound.setEffectsVolume(100);
	}

	/**
	 * Starts the pause before a ball-out or goal-kick message; state 22 opens the message when the
	 * counter is done.
	 */
	private static void beginTransition(int target) {
		frameCounter = 0;
		pendingState = target;
		state = 22;
	}

	static {
		Core.getInstance().getDisplay().getScreen().getHeight();
		turnStarted = false;
		hintsLeft = 1;
		menuChoice = 0;
		placementMode = 0;
		repaintNeeded = false;
		phaseDone = false;
		tossText = null;
		tossPending = false;
		careerMode = false;
		menuIndex = 0;
		animFrame = 0;
		layoutWidth = 0;
		layoutHeight = 0;
		resultPending = false;

		// Ten slots per table for placement mode 0: leftSlots for direction 2 with the ball in the
		// upper half of the screen, rightSlots for the other direction with the ball in the lower
		// half.
		leftSlots = new int[] { 94, 100, 50, 54, 20, 24, 33, 41, 37, 40 };

		rightSlots = new int[] { 124, 130, 170, 174, 200, 204, 183, 191, 187,
				184 };

		menuLabels = new String[] {
				MyApplication.texts.getText("COUNTRY"),
				MyApplication.texts.getText("OVER_1"),
				MyApplication.texts.getText("OVER_2"),
				MyApplication.texts.getText("OVER_4") };

		// One row per heading, with a home column and an away column.
		resultRows = new String[menuLabels.length][2];

		frameCounter = 0;

		pendingState = 0;
	}
}
