package sk.minotra.spf;

import simple.video.Graphics;

/**
 * A match on the 900 x 1320 pitch: the two teams, the ball, the camera, the goal, out-of-play and
 * foul events, the selector of the player's piece and the drawing. The pitch is a grid of 15 x 15
 * slots, 60 wide and 88 high; slot = row * 15 + column.
 */
public final class MatchSession {

	static final int WIDTH = 900;
	static final int HEIGHT = 1320;
	static final int POST_LEFT = 390;
	static final int POST_RIGHT = 510;
	static final int CROSSBAR = 30;
	private static final int VIEW_WIDTH = 240;
	private static final int VIEW_HEIGHT = 300;

	public static int cameraX;
	public static int cameraY;
	private static boolean goal;
	private static boolean ballOut;
	private static boolean goalKick;
	private static int foulX;
	private static int foulY;
	private static BallControl control;

	private final Player home;
	private final Player away;
	private Player attacker;
	private Selector selector;
	private boolean foul;
	private Piece kicker;
	private static int viewX;
	private static int viewY;

	public MatchSession() {
		home = new Player(0, 4, this, Constants.formation);
		// The away side always lines up from defaultKit, the first formation, whatever formation
		// is set.
		away = new Player(1, 2, this, Constants.defaultKit);
		attacker = home;
		// Ball is used only through static methods, so the new instance is not kept.
		new Ball(WIDTH / 2, HEIGHT / 2, null);
		control = new BallControl(this);
		resetPositions();
	}

	public Player homeTeam() {
		return home;
	}

	public Player awayTeam() {
		return away;
	}

	public static int slotColumn(int slot) {
		return slot % 15;
	}

	public static int slotRow(int slot) {
		return slot / 15;
	}

	/** The slot of a formation's place, written 0xRC. */
	public static int formationSlot(int place) {
		// Example: 0x45 is row 4, column 5, which is slot 4 * 15 + 5 = 65.
		return (place >> 4) * 15 + (place & 15);
	}

	public static BallControl ballControl() {
		return control;
	}

	public Selector selector() {
		return selector;
	}

	boolean selectorRunning() {
		return selector != null && selector.running;
	}

	/** The keys steer the player's piece remembered by select, or the one nearest the ball. */
	public void createSelector() {
		selector = new Selector(home);
	}

	public void clearSelector() {
		selector = null;
	}

	/** The selected piece is the one nearest the ball again. */
	public void refresh() {
		if (selector != null) {
			home.select(home.nearestToBall().number);
		}
	}

	public Player attackingTeam() {
		return attacker;
	}

	public void setAttacker(Player team) {
		attacker = team;
	}

	public Player attackers() {
		return attacker;
	}

	public Player defenders() {
		return attacker == home ? away : home;
	}

	public Piece kicker() {
		return kicker;
	}

	public static int foulX() {
		return foulX;
	}

	public static int foulY() {
		return foulY;
	}

	/** A foul on the owner: the free kick is its side's, where the ball is. */
	void callFoul(Piece fouled) {
		// stopAll clears foul and goal, so it must run before foul is set below.
		stopAll();
		kicker = fouled;
		attacker = fouled.team();
		foulX = Ball.getX();
		foulY = Ball.getY();
		Ball.giveTo(fouled);
		foul = true;
	}

	/** Whether a foul was made since the last call. */
	public boolean isFoul() {
		// This reads and clears the flag, so a second call without a new foul returns false.
		boolean was = foul;
		foul = false;
		return was;
	}

	/** Whether a goal was scored since the last call. */
	public static boolean isGoal() {
		boolean was = goal;
		goal = false;
		return was;
	}

	public static boolean isBallOut() {
		return ballOut;
	}

	public static void setBallOut(boolean out) {
		ballOut = out;
	}

	/** Over a touch line. */
	public static boolean isGoalKick() {
		return goalKick;
	}

	public static void setGoalKick(boolean out) {
		goalKick = out;
	}

	/** A set piece's pass: while it rolls, only the piece it goes to takes the ball. */
	public void setPassing(boolean passing, Piece from, Piece to) {
		// Only to is used. With passing false, the target is cleared.
		Ball.setTarget(passing ? to : null);
	}

	public void resetPositions() {
		home.reset();
		away.reset();
		Ball.reset();
		// The ball goes on the centre spot (450, 660) after reset, not before.
		Ball.setPosition(WIDTH / 2, HEIGHT / 2);
	}

	public void stopAll() {
		for (int i = 0; i < 11; i++) {
			home.piece(i).stop();
			away.piece(i).stop();
		}
		foul = false;
		goal = false;
	}

	/** One frame of open play. */
	public void update() {
		if (selector == null) {
			createSelector();
		}
		// Both sides decide before any piece moves. The pieces then step in turn, home before away
		// at each number.
		home.think(away);
		away.think(home);
		for (int i = 0; i < 11; i++) {
			home.piece(i).update();
			away.piece(i).update();
		}
		// Ball control runs after the pieces, the lines after that, and the camera last, so each
		// of them sees this frame's ball.
		control.update();
		checkLines();
		follow();
	}

	/** The piece has taken the ball: a keeper's catch of the other side's ball is a save; the player steers his side's taker. */
	void taken(Piece taker, Player last) {
		if (taker.kind == Piece.KEEPER && last != null && last != taker.team()) {
			taker.team().countSave();
		}
		if (taker.team() == home && selector != null) {
			home.select(taker.number);
		}
	}

	/** The ball off a post, into a goal, or over a line. */
	void checkLines() {
		int x = Ball.getX();
		int y = Ball.getY();
		// Within 8 of a goal line, within 4 of a post and under the crossbar, the ball bounces
		// back across.
		if ((y < 8 || y > HEIGHT - 8) && (Math.abs(x - POST_LEFT) < 4 || Math.abs(x - POST_RIGHT) < 4)
				&& Ball.getHeight() < CROSSBAR) {
			Ball.bounceX();
		}
		if (y < 0 || y > HEIGHT) {
			Ball.reset();
			if (x > POST_LEFT && x < POST_RIGHT && Ball.getHeight() < CROSSBAR) {
				// Past the top line (y below 0) the home side scores; past the bottom line the
				// away side scores.
				attacker = y < 0 ? home : away;
				attacker.addScore(1);
				goal = true;
			} else {
				ballOut = true;
			}
		} else if (x < 0 || x > WIDTH) {
			Ball.reset();
			goalKick = true;
		}
	}

	/** The camera moves a quarter of the way to the ball each frame. */
	private void follow() {
		// Integer division leaves the camera up to 3 short of its target: 100 away moves it 25,
		// while 3 away moves it 0.
		cameraX += (Ball.getX() - VIEW_WIDTH / 2 - cameraX) / 4;
		cameraY += (Ball.getY() - VIEW_HEIGHT / 2 - cameraY) / 4;
		clampCamera();
		setView(cameraX, cameraY);
		alignView(cameraX);
		GameAssets.setShadowOffset(cameraX, cameraY);
	}

	private static void clampCamera() {
		// x stays within -60..720 and y within -80..1100, so up to 60 and 80 of the surround shows
		// beyond the pitch.
		cameraX = Math.max(-60, Math.min(WIDTH + 60 - VIEW_WIDTH, cameraX));
		cameraY = Math.max(-80, Math.min(HEIGHT + 80 - VIEW_HEIGHT, cameraY));
	}

	private static void look(int x, int y) {
		cameraX = x;
		cameraY = y;
		clampCamera();
	}

	public static void cameraCenter() {
		look(Ball.getX() - VIEW_WIDTH / 2, Ball.getY() - VIEW_HEIGHT / 2);
	}

	/** The camera and the view stop where the ball is now. */
	public static void freezeCamera() {
		cameraCenter();
		viewX = cameraX;
		viewY = cameraY;
	}

	public static void cameraLeft() {
		look(-60, Ball.getY() - VIEW_HEIGHT / 2);
	}

	public static void cameraRight() {
		// WIDTH is clamped to 720, so this view shows the right edge. The corner views are clamped
		// the same way.
		look(WIDTH, Ball.getY() - VIEW_HEIGHT / 2);
	}

	public static void cameraTopLeft() {
		look(-60, -80);
	}

	public static void cameraTopRight() {
		look(WIDTH, -80);
	}

	public static void cameraBottomLeft() {
		look(-60, HEIGHT);
	}

	public static void cameraBottomRight() {
		look(WIDTH, HEIGHT);
	}

	public void setView(int x, int y) {
		viewY = y;
	}

	public void alignView(int x) {
		viewX = x;
	}

	public void paint(Graphics g) {
		paint(g, viewX, viewY);
	}

	/** Draws the pitch seen from (x, y): grass, lines, goals, flags, stands, pieces and ball. */
	public void paint(Graphics g, int x, int y) {
		g.setClip(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
		// Java's % keeps the sign of the dividend. For x = -60 and 64-wide grass, 60 becomes -4,
		// so the first tile starts at or left of 0.
		int left = -x % GameAssets.grassWidth;
		left = left > 0 ? left - GameAssets.grassWidth : left;
		int top = -y % GameAssets.grassHeight;
		top = top > 0 ? top - GameAssets.grassHeight : top;
		for (int gy = top; gy < GameAssets.screenHeight; gy += GameAssets.grassHeight) {
			for (int gx = left; gx < GameAssets.screenWidth; gx += GameAssets.grassWidth) {
				GameAssets.grassImage.draw(g, gx, gy);
			}
		}
		g.setColor(0xFFFFFF);
		g.drawRect(-x, -y, WIDTH, HEIGHT);
		g.drawLine(-x, HEIGHT / 2 - y, WIDTH - x, HEIGHT / 2 - y);
		// The boxes are 400 by 180, centred across the pitch, from x 250 to 650.
		g.drawRect(WIDTH / 2 - 200 - x, -y, 400, 180);
		g.drawRect(WIDTH / 2 - 200 - x, HEIGHT - 180 - y, 400, 180);
		GameAssets.midCircleSprite.setFrame(0);
		GameAssets.midCircleSprite.setPosition(GameAssets.gameFlagX - x, GameAssets.gameFlagY - y);
		GameAssets.midCircleSprite.paint(g);
		GameAssets.midCircleSprite.setFrame(1);
		GameAssets.midCircleSprite.setPosition(GameAssets.gameFlagX - x, GameAssets.gameFlagY + GameAssets.midCircleHeight - y);
		GameAssets.midCircleSprite.paint(g);
		GameAssets.dotImage.draw(g, WIDTH / 2 - (GameAssets.dotWidth >> 1) - x, HEIGHT / 2 - (GameAssets.dotWidth >> 1) - y);
		for (int i = 0; i < 4; i++) {
			GameAssets.cornerSprite.setFrame(i);
			// Bit 0 picks the left or right line; bit 1 picks the top or bottom line.
			GameAssets.cornerSprite.setPosition((i & 1) * WIDTH - x - (GameAssets.cornerWidth >> 1), (i >> 1) * HEIGHT - y
					- GameAssets.cornerHeight);
			GameAssets.cornerSprite.paint(g);
		}
		// - binds tighter than >>, so this is (WIDTH - goalDownWidth) / 2, which centres the goal.
		int goalX = WIDTH - GameAssets.goalDownWidth >> 1;
		drawGoal(g, GameAssets.goalUpSprite, goalX - x, -GameAssets.goalTotalHeight - y);
		drawGoal(g, GameAssets.goalDownSprite, goalX - x, HEIGHT - y);
		for (int i = 0; i < 11; i++) {
			// The marker is drawn before its piece so the piece covers it.
			if (home.piece(i).isSelected() && selector != null) {
				drawActiveMarker(g, home.piece(i), x, y);
			}
			home.piece(i).draw(g, x, y);
			away.piece(i).draw(g, x, y);
		}
		Ball.draw(x, y, g);
		// The front parts of the goals are drawn after the pieces and the ball, so they appear
		// over them.
		drawGoal(g, GameAssets.goalUpBottomSprite, goalX - x, -GameAssets.goalUpBottomSprite.getHeight() - y);
		drawGoal(g, GameAssets.goalDownBottomSprite, goalX - x, HEIGHT - y);
		for (int i = 0; i < GameAssets.adTileCount; i++) {
			GameAssets.adImage.draw(g, GameAssets.adStartX + i * GameAssets.adImageWidth - x, -GameAssets.goalTotalHeight
					- GameAssets.adImageHeight - y);
			GameAssets.adImage.draw(g, GameAssets.adStartX + i * GameAssets.adImageWidth - x, HEIGHT
					+ GameAssets.goalTotalHeight - y);
		}
		GameAssets.drawShadows(g);
	}

	private static void drawGoal(Graphics g, simple.scene.Sprite goal, int x, int y) {
		goal.setFrame(0);
		goal.setPosition(x, y);
		goal.paint(g);
	}

	/** The mark under the piece the keys steer. */
	public static void drawActiveMarker(Graphics g, Piece piece, int x, int y) {
		GameAssets.selectorSprite.setFrame(0);
		GameAssets.selectorSprite.setPosition(piece.getX() - x - (GameAssets.selectorWidth >> 1), piece.getY() - y
				- (GameAssets.selectorHeight >> 1));
		GameAssets.selectorSprite.paint(g);
	}

	/** The mark on the piece a pass would go to. */
	public static void drawPassTarget(Piece piece, int x, int y, int frame, Graphics g) {
		GameAssets.selectorSprite.setFrame(frame);
		GameAssets.selectorSprite.setPosition(piece.getX() - x - (GameAssets.selectorWidth >> 1), piece.getY() - y
				- GameAssets.playerSpriteHeight - GameAssets.selectorHeight);
		GameAssets.selectorSprite.paint(g);
	}
}
