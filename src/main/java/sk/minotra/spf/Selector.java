package sk.minotra.spf;

/** Which of the player's pieces the keys steer, and its action. */
public final class Selector {

	private final Player team;
	boolean running = true;

	Selector(Player team) {
		this.team = team;
		team.select(team.selectedIndex());
	}

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}

	public int selectedIndex() {
		return team.selectedIndex();
	}

	/** Control moves to the other piece nearest the ball. */
	public void selectNext() {
		Piece current = team.piece(team.selectedIndex());
		if (current.isBusy()) {
			return;
		}
		Piece next = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < 10; i++) {
			Piece piece = team.piece(i);
			int d = Math.abs(piece.getX() - Ball.getX()) + Math.abs(piece.getY() - Ball.getY());
			if (piece != current && d < best) {
				best = d;
				next = piece;
			}
		}
		team.select(next.number);
	}

	/** The steered piece kicks or tackles; a set piece taken this way has started. */
	public void activate() {
		team.piece(team.selectedIndex()).performAction();
		GameScreen.turnStarted = true;
	}
}
