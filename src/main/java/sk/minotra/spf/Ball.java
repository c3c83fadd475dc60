package sk.minotra.spf;

import simple.video.Graphics;

/**
 * The one ball: position, speed along a direction, height, owner, the piece it is passed to and
 * the team that touched it last. Positions are in the coordinates of what it is drawn on: the
 * pitch in a match, the screen in the tutorial.
 */
public final class Ball {

	/** Speed lost each frame, in 1/256 pixel per frame. */
	static final int FRICTION = 10;
	/** Below this height a piece can take the ball. */
	static final int REACH = 16;

	static int x;
	static int y;
	static int z;
	private static int fx;
	private static int fy;
	private static int dirX;
	private static int dirY;
	/** In 1/256 pixel per frame. */
	private static int speed;
	private static int vz;
	private static Piece owner;
	private static Piece target;
	private static Piece kicker;
	private static int kickerWait;
	private static Player lastTeam;
	private static int frame;
	/** Counts the frames the ball is moved on: a drill that has no ball leaves it lying unmoved. */
	static int updates;

	public Ball(int x, int y, Piece owner) {
		reset();
		setPosition(x, y);
		Ball.owner = owner;
	}

	/** No owner, no target, at rest on the ground. */
	public static void reset() {
		stop();
		owner = null;
		target = null;
		kicker = null;
	}

	public static void setPosition(int x, int y) {
		Ball.x = x;
		Ball.y = y;
		fx = x << 8;
		fy = y << 8;
	}

	public static int getX() {
		return x;
	}

	public static int getY() {
		return y;
	}

	public static int getHeight() {
		return z;
	}

	/** How far down the ball shows on screen: lower is further up, the height lifting it. */
	public static int getDepth() {
		return y - z;
	}

	public static int gridX() {
		return x / 60;
	}

	public static int gridY() {
		return y / 88;
	}

	public static int getSpeed() {
		return speed;
	}

	public static boolean isMoving() {
		return speed > 0;
	}

	public static boolean isInAir() {
		return z > 0;
	}

	public static void stop() {
		speed = 0;
		vz = 0;
		z = 0;
	}

	public static void setState(int height) {
		z = height;
		vz = 0;
	}

	public static Piece getOwner() {
		return owner;
	}

	public static boolean isOwned() {
		return owner != null;
	}

	public static Player lastTeam() {
		return lastTeam;
	}

	public static void setTarget(Piece piece) {
		target = piece;
	}

	static Piece target() {
		return target;
	}

	/** The piece takes the ball at its feet. */
	public static void giveTo(Piece piece) {
		stop();
		owner = piece;
		target = null;
		lastTeam = piece.team();
		piece.holdBall();
	}

	/** The owner kicks the ball along (dx, dy), a vector 256 long, at speed power / 8 pixel a frame. */
	static void kick(int dx, int dy, int power, int lift) {
		if (owner != null) {
			kicker = owner;
			lastTeam = owner.team();
			owner = null;
		}
		kickerWait = 8;
		dirX = dx;
		dirY = dy;
		speed = power << 5;
		vz = lift;
	}

	/** The owner passes to the piece fast enough to reach it. */
	static void passTo(Piece piece, int lift) {
		int[] direction = new int[2];
		Geometry.computeDirection(direction, x, y, piece.getX(), piece.getY());
		int dx = piece.getX() - x;
		int dy = piece.getY() - y;
		int distance = Geometry.length(dx, dy);
		kick(direction[0], direction[1], 0, lift);
		speed = (int) Math.sqrt(2.0 * FRICTION * (distance + 20) * 256);
		target = piece;
	}

	/** The piece takes the ball if it is loose, low and at its feet. */
	public static void checkCollision(Piece piece) {
		if (owner != null || z >= REACH || piece == kicker && kickerWait > 0) {
			return;
		}
		if (Math.abs(piece.getX() - x) < 10 && Math.abs(piece.getY() - y) < 10) {
			giveTo(piece);
		}
	}

	/** One frame: at the owner's feet, or rolling and flying, slowing down. */
	public static void update() {
		updates++;
		if (++frame > 4) {
			frame = 0;
		}
		if (kickerWait > 0) {
			kickerWait--;
		}
		if (owner != null) {
			setPosition(owner.getX() + Piece.DX[owner.facing()] * 6, owner.getY() + Piece.DY[owner.facing()] * 4);
			return;
		}
		if (speed > 0) {
			fx += dirX * speed >> 8;
			fy += dirY * speed >> 8;
			x = fx >> 8;
			y = fy >> 8;
			speed = z > 0 ? speed - 2 : speed - FRICTION;
			if (speed <= 0) {
				speed = 0;
				target = null;
			}
		}
		if (z > 0 || vz > 0) {
			z += vz;
			vz--;
			if (z <= 0) {
				z = 0;
				vz = -vz > 3 ? -vz >> 1 : 0;
			}
		}
	}

	/** Reverses the ball across, as off a post. */
	static void bounceX() {
		dirX = -dirX;
		speed >>= 1;
	}

	public static void draw(int offsetX, int offsetY, Graphics g) {
		int left = x - offsetX - GameAssets.footballHalfWidth;
		if (GameAssets.shadowImage != null) {
			GameAssets.shadowImage.draw(g, x - offsetX - GameAssets.shadowImageHalfWidth, y - offsetY);
		}
		GameAssets.footballSprite.setFrame(speed > 0 || owner != null && owner.isRunning() ? frame : 0);
		GameAssets.footballSprite.setPosition(left, y - offsetY - z - GameAssets.footballHalfWidth);
		GameAssets.footballSprite.paint(g);
	}
}
