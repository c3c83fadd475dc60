package sk.minotra.spf;

/** The ball in a match: it moves; the piece it is passed to takes it, or once it is not passed, any piece. */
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
		Piece owner = Ball.getOwner();
		Player last = Ball.lastTeam();
		Ball.update();
		if (Ball.target() != null) {
			Ball.checkCollision(Ball.target());
		} else if (Ball.getX() >= 0 && Ball.getX() <= MatchSession.WIDTH && Ball.getY() >= 0
				&& Ball.getY() <= MatchSession.HEIGHT) {
			// a loose ball over a line is taken by no piece: the set piece hands it out
			for (int i = 0; i < 11; i++) {
				Ball.checkCollision(match.homeTeam().piece(i));
				Ball.checkCollision(match.awayTeam().piece(i));
			}
		}
		Piece taker = Ball.getOwner();
		if (taker != null && taker != owner) {
			match.taken(taker, last);
		}
		if (taker != null) {
			taker.team().countPossession();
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
