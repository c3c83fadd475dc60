package sk.minotra.spf;

import simple.input.InputKeys;
import simple.scene.Sprite;
import simple.video.Graphics;

/**
 * One footballer: position, target, facing, running, kicking and tackling, and whether the
 * player's keys steer it.
 */
public final class Piece {

	/** The eight facings, clockwise from up. */
	static final int[] DX = { 0, 1, 1, 1, 0, -1, -1, -1 };
	static final int[] DY = { -1, -1, 0, 1, 1, 1, 0, -1 };
	static final int SPEED = 2;
	static final int RUN = 3;
	/** How far a pass reaches, counted along x and y. */
	static final int PASS = 300;
	static final int KICK = 1;
	static final int TACKLE = 2;
	/** The kind of a goalkeeper; field players are 2. */
	static final int KEEPER = 1;

	final int number;
	final int kind;
	private final Player team;
	/** A new piece waits off the pitch, out of passing reach, until it is placed. */
	private int x = -PASS;
	private int y = -PASS;
	private int targetX = -PASS;
	private int targetY = -PASS;
	private boolean moving;
	private boolean running;
	/**
	 * Facing 4 is down.
	 */
	private int facing = 4;
	private int frame;
	private int action;
	private int actionTime;
	private boolean selected;
	/** Sent by moveTo while the keys steer it in a match: it walks there before the keys steer it again. */
	private boolean led;
	int wait;
	private int ballUpdates;

	public Piece(int number, int kind, Player team) {
		this.number = number;
		this.kind = kind;
		this.team = team;
		team.pieces[number] = this;
	}

	public Player team() {
		return team;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int gridX() {
		return x / 60;
	}

	public int gridY() {
		return y / 88;
	}

	int facing() {
		return facing;
	}

	boolean isRunning() {
		// This is true while the piece moves, whether walking or running.
		return moving;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		targetX = x;
		targetY = y;
		moving = false;
	}

	/** Goes to (x, y), running when run is set; it is at its target once an update finds it there. */
	public void moveTo(int x, int y, boolean run) {
		targetX = x;
		targetY = y;
		running = run;
		moving = true;
		// Only a steered piece is led, and the keys take it back once it arrives.
		led = team.match != null && isSteered();
		faceTo(x, y);
	}

	public boolean isAtTarget() {
		return !moving;
	}

	public void faceTo(int x, int y) {
		facing = facingOf(x - this.x, y - this.y, facing);
	}

	static int facingOf(int dx, int dy, int otherwise) {
		if (dx == 0 && dy == 0) {
			return otherwise;
		}
		// 12 / 5 is about tan(67.5 degrees): steeper than that is straight up or down, flatter than 5 / 12 across
		int ax = Math.abs(dx) * 5;
		int ay = Math.abs(dy) * 5;
		// Examples: (10, 3) gives 50 > 36, so it is across. (10, 8) passes neither test, so it is
		// diagonal.
		int h = ax > Math.abs(dy) * 12 ? 2 : ay > Math.abs(dx) * 12 ? 0 : 1;
		if (h == 0) {
			return dy < 0 ? 0 : 4;
		}
		if (h == 2) {
			return dx > 0 ? 2 : 6;
		}
		return dx > 0 ? (dy < 0 ? 1 : 3) : (dy < 0 ? 7 : 5);
	}

	public void stop() {
		moving = false;
		targetX = x;
		targetY = y;
		action = 0;
	}

	public void standStill() {
		moving = false;
		frame = 0;
	}

	public void resetAnimation() {
		frame = 0;
		action = 0;
	}

	/** Stands ready to kick. */
	public void prepareKick() {
		stop();
		action = KICK;
		actionTime = 0;
	}

	/** Comes onto the pitch from beside the touch line. */
	public void enterField() {
		// x is pulled onto the pitch, within 0 to 900, while y stays as it is.
		moveTo(x < 0 ? 0 : x > MatchSession.WIDTH ? MatchSession.WIDTH : x, y, false);
	}

	/** Stands still with the ball at its feet; a thrower beside the touch line first comes onto the pitch. */
	public void holdBall() {
		// Off the pitch the piece keeps its target, so a thrower sent on by enterField still walks
		// on.
		if (x >= 0 && x <= MatchSession.WIDTH) {
			moving = false;
			targetX = x;
			targetY = y;
		}
	}

	/** Play goes on with this piece: on the player's side, it is the one the keys steer. */
	public void startPlay() {
		if (team.controlType() == 1 && team.match != null) {
			team.select(number);
			team.match.createSelector();
		}
	}

	public int defenceSlot() {
		return team.slot(number);
	}

	/** The slot four rows further up the pitch, towards the other goal. */
	public int attackSlot() {
		int slot = team.slot(number);
		int row = MatchSession.slotRow(slot) + (team.direction() == 2 ? 4 : -4);
		// Rows are limited to 1 to 13. Example: 0x12 is row 1, so a side not going down gets row 1
		// rather than -3.
		row = row < 1 ? 1 : row > 13 ? 13 : row;
		return row * 15 + MatchSession.slotColumn(slot);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Has the ball. */
	public boolean isBusy() {
		return Ball.getOwner() == this;
	}

	/** Faces the other piece within about 25 degrees, and it is within PASS (x and y distances added). */
	public boolean isAimingAt(Piece other) {
		int dx = other.x - x;
		int dy = other.y - y;
		int length = Geometry.length(dx, dy);
		int dot = DX[facing] * dx + DY[facing] * dy;
		// A diagonal DX/DY vector is about 1.41 long, and 181/256 scales it to 1. dot * scale /
		// 256 is then the cosine times length, and 232/256 (about 0.906) is the cosine of 25
		// degrees.
		int scale = DX[facing] != 0 && DY[facing] != 0 ? 181 : 256;
		// length > 0 leaves out a piece on the same spot. The reach is counted as |dx| + |dy|.
		return length > 0 && Math.abs(dx) + Math.abs(dy) < PASS && dot * scale > length * 232;
	}

	/** With the ball: a pass to the teammate it faces within PASS, a shot near the goal, or a kick ahead. Without: a tackle. */
	public void performAction() {
		// A kick is shown for 6 frames and a tackle for 10.
		action = KICK;
		actionTime = 6;
		if (!isBusy()) {
			action = TACKLE;
			actionTime = 10;
			return;
		}
		// of two teammates aimed at, the later one, as the tutorial marks it
		Piece receiver = null;
		for (int i = 0; i < 11; i++) {
			Piece mate = team.pieces[i];
			if (mate != null && mate != this && isAimingAt(mate)) {
				receiver = mate;
			}
		}
		if (receiver != null) {
			Ball.passTo(receiver, 0);
			return;
		}
		int goalY = team.direction() == 2 ? MatchSession.HEIGHT : 0;
		// A shot is taken only in a match and within 400 of the goal attacked. It aims at x 400
		// plus random(100).
		if (team.match != null && Math.abs(goalY - y) < 400) {
			int[] shot = new int[2];
			Geometry.computeDirection(shot, x, y, MatchSession.WIDTH / 2 - 50 + Geometry.random(100), goalY);
			Ball.kick(shot[0], shot[1], 70, 6);
			return;
		}
		// 181/256 keeps a diagonal kick as strong as a straight one.
		int diagonal = DX[facing] != 0 && DY[facing] != 0 ? 181 : 256;
		Ball.kick(DX[facing] * diagonal, DY[facing] * diagonal, 25, 0);
	}

	/** Steered by the player's keys and touch joystick. */
	boolean isSteered() {
		// Outside a match, being selected is enough.
		return selected && team.controlType() == 1 && (team.match == null || team.match.selectorRunning());
	}

	/** One frame: steered, or walking to its target; a tackle slides on and may take the ball. */
	public void update() {
		if (actionTime > 0 && --actionTime == 0) {
			action = 0;
		}
		if (action == TACKLE) {
			// A tackle slides 6 a frame along the facing, ignoring the keys and the target.
			step(DX[facing] * RUN * 2, DY[facing] * RUN * 2);
			Piece owner = Ball.getOwner();
			// This fires within 12 on each axis of an opponent with the ball. When random(4) gives
			// 0 a foul is called for the owner; otherwise the ball is taken.
			if (owner != null && owner.team != team && Math.abs(owner.x - x) < 12 && Math.abs(owner.y - y) < 12) {
				if (team.match != null && Geometry.random(4) == 0) {
					team.match.callFoul(owner);
				} else {
					owner.stop();
					Ball.giveTo(this);
				}
				action = 0;
				actionTime = 0;
			}
			return;
		}
		if (isSteered() && !(led && moving)) {
			led = false;
			InputKeys keys = InputKeys.getInstance();
			// Keypad 6, 4, 8 and 2 (54 is '6'), or the matching arrow keys.
			int dx = (keys.isHeld(54, 5) ? 1 : 0) - (keys.isHeld(52, 2) ? 1 : 0);
			int dy = (keys.isHeld(56, 6) ? 1 : 0) - (keys.isHeld(50, 1) ? 1 : 0);
			if (GameAssets.isJoystickActive()) {
				// The joystick overrides the keys. 3/512 truncates, so values from -170 to 170
				// give no step.
				dx = GameAssets.joystickDirX * 3 / 512;
				dy = GameAssets.joystickDirY * 3 / 512;
			}
			moving = dx != 0 || dy != 0;
			if (moving) {
				facing = facingOf(dx, dy, facing);
				step(dx * RUN, dy * RUN);
			}
			// The target follows a steered piece, so it does not walk back when the keys are let
			// go.
			targetX = x;
			targetY = y;
		} else if (moving) {
			int speed = running ? RUN : SPEED;
			int dx = targetX - x;
			int dy = targetY - y;
			// The piece snaps to the target once it is within one step on both axes.
			if (Math.abs(dx) <= speed && Math.abs(dy) <= speed) {
				x = targetX;
				y = targetY;
				moving = false;
			} else {
				faceTo(targetX, targetY);
				// Each axis is clamped separately, so a diagonal walk covers speed on both axes.
				step(dx > speed ? speed : dx < -speed ? -speed : dx, dy > speed ? speed : dy < -speed ? -speed : dy);
			}
		}
		// Walk frames run 0 to 5.
		if (moving && ++frame > 5) {
			frame = 0;
		}
		// in the tutorial, only a ball that the drill moves on, not one lying unseen
		if (isSteered() && (team.match != null || ballUpdates != Ball.updates) || Ball.target() == this) {
			Ball.checkCollision(this);
		}
		// This is recorded every frame so the next frame can tell whether the ball has moved.
		ballUpdates = Ball.updates;
	}

	private void step(int dx, int dy) {
		x += dx;
		y += dy;
	}

	private Sprite sprite() {
		boolean first = team.index == 0;
		// Facings 5 to 7 use the sprites of facings 3 to 1, drawn mirrored.
		int side = facing > 4 ? 8 - facing : facing;
		if (action == TACKLE && GameAssets.team1TackleRightUpSprite != null) {
			Sprite[] t = first ? new Sprite[] { GameAssets.team1TackleRightUpSprite, GameAssets.team1TackleRightSprite, GameAssets.team1TackleRightDownSprite }
					: new Sprite[] { GameAssets.team2TackleRightUpSprite, GameAssets.team2TackleRightSprite, GameAssets.team2TackleRightDownSprite };
			// There are only three tackle sprites: up uses the right-up one, and down uses the
			// right-down one.
			return t[side == 0 ? 0 : side == 4 ? 2 : side - 1];
		}
		if (action == KICK && (first ? GameAssets.team1KickUpSprite : GameAssets.team2KickUpSprite) != null) {
			Sprite[] s = first ? new Sprite[] { GameAssets.team1KickUpSprite, GameAssets.team1KickRightUpSprite,
					GameAssets.team1KickRightSprite, GameAssets.team1KickRightDownSprite, GameAssets.team1KickDownSprite }
					: new Sprite[] { GameAssets.team2KickUpSprite, GameAssets.team2KickRightUpSprite, GameAssets.team2KickRightSprite,
							GameAssets.team2KickRightDownSprite, GameAssets.team2KickDownSprite };
			return s[side];
		}
		Sprite[] p = first ? new Sprite[] { GameAssets.team1PalUpSprite, GameAssets.team1PalRightUpSprite,
				GameAssets.team1PalRightSprite, GameAssets.team1PalRightDownSprite, GameAssets.team1PalDownSprite }
				: new Sprite[] { GameAssets.team2PalUpSprite, GameAssets.team2PalRightUpSprite,
						GameAssets.team2PalRightSprite, GameAssets.team2PalRightDownSprite, GameAssets.team2PalDownSprite };
		return p[side];
	}

	public void draw(Graphics g, int offsetX, int offsetY) {
		Sprite sprite = sprite();
		if (GameAssets.shadowImage != null) {
			GameAssets.shadowImage.draw(g, x - offsetX - GameAssets.shadowImageHalfWidth, y - offsetY - 2);
		}
		sprite.setMirror(facing > 4);
		// The action shows frame 1 while more than 3 action frames remain, then frame 0.
		sprite.setFrame(action == 0 ? frame : actionTime > 3 ? 1 : 0);
		sprite.setPosition(x - offsetX - GameAssets.playerHalfWidth, y - offsetY - GameAssets.playerSpriteHeight);
		sprite.paint(g);
		// Sprites are shared between pieces, so the mirror is undone for the next piece.
		sprite.setMirror(false);
	}

	/** The direction it faces, as a line from its feet. */
	public void drawIndicator(Graphics g, int offsetX, int offsetY) {
		g.setColor(0xFFFFFF);
		g.drawLine(x - offsetX, y - offsetY, x - offsetX + DX[facing] * 20, y - offsetY + DY[facing] * 20);
	}
}
