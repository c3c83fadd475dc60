package sk.minotra.spf;

import java.util.Random;

/** Chance, grid distance and direction. */
public final class Geometry {

	private static final Random random = new Random();

	/** A number from 0 to n - 1. */
	public static int random(int n) {
		return random.nextInt(n);
	}

	/** The number of grid steps between two cells, diagonal steps counting one. */
	public static int distance(int x1, int y1, int x2, int y2) {
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
	}

	/** The length of the vector (dx, dy). */
	static int length(int dx, int dy) {
		return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
	}

	/** The direction from (x1, y1) to (x2, y2) as a vector 256 long, into out; (0, 0) where they meet. */
	public static void computeDirection(int[] out, int x1, int y1, int x2, int y2) {
		int dx = x2 - x1;
		int dy = y2 - y1;
		int length = length(dx, dy);
		out[0] = length == 0 ? 0 : (dx << 8) / length;
		out[1] = length == 0 ? 0 : (dy << 8) / length;
	}
}
