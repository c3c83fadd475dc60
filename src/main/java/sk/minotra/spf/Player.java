package sk.minotra.spf;

/**
 * A team of eleven pieces (piece 10 keeps goal) with its formation, the direction it plays in,
 * its score, possession and saves; the computer plays the pieces the player doesn't steer.
 */
public final class Player {

	final int index;
	private final int direction;
	final MatchSession match;
	final Piece[] pieces = new Piece[11];
	private int[] formation;
	private int score;
	private int possession;
	private int saves;
	private int selectedIndex = 9;

	/** Team index (0 is the player's), direction 2 (defends the top goal) or 4 (the bottom one). */
	public Player(int index, int direction, MatchSession match, int[] formation) {
		this.index = index;
		this.direction = direction;
		this.match = match;
		this.formation = formation;
		if (match != null) {
			for (int i = 0; i < 11; i++) {
				new Piece(i, i == 10 ? Piece.KEEPER : 2, this);
			}
		}
	}

	public Piece piece(int i) {
		return pieces[i];
	}

	public void setFormation(int[] formation) {
		this.formation = formation;
	}

	/** 1 where the player's keys play this team, 0 where the computer does. */
	public int controlType() {
		return index == 0 ? 1 : 0;
	}

	public int direction() {
		return direction;
	}

	/** The piece's own slot: its formation's, turned round for the side defending the bottom goal. */
	int slot(int i) {
		int slot = i == 10 ? 7 : MatchSession.formationSlot(formation[i]);
		return direction == 2 ? slot : 224 - slot;
	}

	public int score() {
		return score;
	}

	public void addScore(int goals) {
		score += goals;
	}

	public int possession() {
		return possession;
	}

	void countPossession() {
		possession++;
	}

	public int saves() {
		return saves;
	}

	void countSave() {
		saves++;
	}

	public void clearStats() {
		score = 0;
		possession = 0;
		saves = 0;
	}

	/** Back to the formation's places. */
	public void reset() {
		for (int i = 0; i < 11; i++) {
			int slot = slot(i);
			pieces[i].setPosition(MatchSession.slotColumn(slot) * 60 + 30, MatchSession.slotRow(slot) * 88);
			pieces[i].stop();
			pieces[i].resetAnimation();
		}
	}

	/** Piece i is the one the keys steer. */
	public void select(int i) {
		clearSelection();
		selectedIndex = i;
		pieces[i].setSelected(true);
	}

	int selectedIndex() {
		return selectedIndex;
	}

	public void clearSelection() {
		for (int i = 0; i < 11; i++) {
			pieces[i].setSelected(false);
		}
	}

	/** Ready for a set piece: no piece is busy with a tackle or a kick. */
	public void prepare() {
		for (int i = 0; i < 11; i++) {
			pieces[i].resetAnimation();
		}
	}

	/** The side taking a free kick faces the ball. */
	public void prepareSetPiece() {
		prepare();
		for (int i = 0; i < 11; i++) {
			pieces[i].faceTo(Ball.getX(), Ball.getY());
		}
	}

	/** The pieces walk to their places (walk) and turn to the ball (face). */
	public void arrange(boolean walk, boolean face) {
		for (int i = 0; i < 11; i++) {
			Piece piece = pieces[i];
			if (walk) {
				piece.update();
			}
			if (face && piece.isAtTarget()) {
				piece.faceTo(Ball.getX(), Ball.getY());
			}
		}
	}

	public boolean isSettled() {
		for (int i = 0; i < 11; i++) {
			if (!pieces[i].isAtTarget()) {
				return false;
			}
		}
		return true;
	}

	private Piece nearestTo(int x, int y, boolean keeper) {
		Piece nearest = null;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < (keeper ? 11 : 10); i++) {
			int d = Math.abs(pieces[i].getX() - x) + Math.abs(pieces[i].getY() - y);
			if (d < best) {
				best = d;
				nearest = pieces[i];
			}
		}
		return nearest;
	}

	Piece nearestToBall() {
		return nearestTo(Ball.getX(), Ball.getY(), false);
	}

	/**
	 * The computer's play for each piece the keys don't steer: the keeper guards the goal, the
	 * nearest piece goes for the ball or its owner, the owner runs at the goal, passes when pressed
	 * and shoots when near; the rest keep their slots, moved up while the team has the ball.
	 */
	void think(Player other) {
		Piece owner = Ball.getOwner();
		Piece chaser = nearestToBall();
		int goalY = direction == 2 ? MatchSession.HEIGHT : 0;
		int shiftX = (Ball.getX() - MatchSession.WIDTH / 2) / 3;
		for (int i = 0; i < 11; i++) {
			Piece piece = pieces[i];
			if (piece.isSteered()) {
				continue;
			}
			if (piece.wait > 0) {
				piece.wait--;
			}
			if (i == 10) {
				keep(piece);
			} else if (piece == owner) {
				carry(piece, other, goalY);
			} else if (piece == chaser && (owner == null || owner.team() != this)) {
				piece.moveTo(Ball.getX(), Ball.getY(), true);
				if (owner != null && piece.wait == 0 && Math.abs(owner.getX() - piece.getX()) < 14
						&& Math.abs(owner.getY() - piece.getY()) < 14) {
					piece.wait = 25;
					if (Geometry.random(3) == 0) {
						piece.faceTo(owner.getX(), owner.getY());
						piece.performAction();
					}
				}
			} else {
				int slot = owner != null && owner.team() == this ? piece.attackSlot() : piece.defenceSlot();
				piece.moveTo(MatchSession.slotColumn(slot) * 60 + 30 + shiftX, MatchSession.slotRow(slot) * 88, false);
			}
		}
	}

	private void keep(Piece keeper) {
		int lineY = direction == 2 ? 20 : MatchSession.HEIGHT - 20;
		if (keeper.isBusy()) {
			if (keeper.wait == 0) {
				keeper.wait = 20;
			} else if (keeper.wait == 1) {
				Ball.passTo(pieces[Geometry.random(10)], 4);
			}
			return;
		}
		int x = Math.max(MatchSession.POST_LEFT, Math.min(MatchSession.POST_RIGHT, Ball.getX()));
		if (Ball.getOwner() == null && Math.abs(Ball.getY() - lineY) < 90 && Math.abs(Ball.getX() - keeper.getX()) < 90) {
			keeper.moveTo(Ball.getX(), Ball.getY(), true);
		} else {
			keeper.moveTo(x, lineY, false);
		}
	}

	private void carry(Piece piece, Player other, int goalY) {
		if (Math.abs(goalY - piece.getY()) < 300 && piece.wait == 0) {
			piece.faceTo(MatchSession.WIDTH / 2, goalY);
			piece.performAction();
			return;
		}
		Piece marker = other.nearestTo(piece.getX(), piece.getY(), true);
		if (piece.wait == 0 && Math.abs(marker.getX() - piece.getX()) < 40 && Math.abs(marker.getY() - piece.getY()) < 40) {
			Piece mate = pieces[Geometry.random(10)];
			if (mate != piece) {
				Ball.passTo(mate, 0);
				return;
			}
		}
		piece.moveTo(MatchSession.WIDTH / 2, goalY, true);
	}
}
