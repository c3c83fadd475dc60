package sk.minotra.spf;

/** The start of a match's logic: no event of an earlier match is left over. */
public final class GameLogic {

	public static void init() {
		MatchSession.setBallOut(false);
		MatchSession.setGoalKick(false);
		MatchSession.isGoal();
	}
}
