package sk.minotra.spf;

/** The ball at set pieces: it moves, and the piece it is passed to, or any piece, takes it. */
public final class BallControl {

	private final MatchSession match;

	BallControl(MatchSession match) {
		this.match = match;
	}

	/** Mode 0: the ball is free for any piece to take. */
	public void setMode(int mode) {
		if (mode == 0) {
			Ball.setTarget(null);
		}
	}

	public void update() {
		Ball.update();
		if (Ball.target() != null) {
			Ball.checkCollision(Ball.target());
			return;
		}
		for (int i = 0; i < 11; i++) {
			Ball.checkCollision(match.homeTeam().piece(i));
			Ball.checkCollision(match.awayTeam().piece(i));
		}
	}

	/** The owner passes to the piece, the ball lifted by height / 10 a frame. */
	public void passTo(Piece piece, int height) {
		if (Ball.isOwned()) {
			Ball.passTo(piece, height / 10);
		}
	}

	/** The ball is kicked along (dx, dy), a vector 256 long. */
	public void kickTo(int dx, int dy, int power) {
		Ball.kick(dx, dy, power, 0);
	}
}
