package sk.minotra.spf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import simple.video.Graphics;

/**
 * The cup: the 32 countries in eight groups of four (countries 4g to 4g+3 form group g), three group
 * rounds, then the last sixteen, the quarter-final, the semi-final and the final. stage counts the
 * player's matches played.
 */
public final class Cup {

	static final int WIN = 1, LOSS = 2, DRAW = 3, AGAINST = 4, GOALS = 5;
	private static final int[][] groupRounds = { { 0, 1, 2, 3 }, { 0, 2, 1, 3 }, { 0, 3, 1, 2 } };

	public int stage;
	int player = -1;
	int[][] stats = new int[32][6];
	/** Each group's countries, best first, once sorted. */
	int[][] table = new int[8][4];
	/** The countries still in the knockout rounds, paired neighbour with neighbour. */
	int[] bracket = new int[0];

	public Cup() {
		resetCup();
	}

	public void resetCup() {
		stage = 0;
		player = -1;
		stats = new int[32][6];
		bracket = new int[0];
		for (int i = 0; i < 32; i++) {
			table[i >> 2][i & 3] = i;
		}
	}

	public void selectCup(int country) {
		resetCup();
		player = country;
	}

	public int playerTeam() {
		return player;
	}

	public void addStat(int team, int stat, int count) {
		stats[team][stat] += count;
	}

	public void advance() {
		stage++;
	}

	static int points(int[] s) {
		return 3 * s[WIN] + s[DRAW];
	}

	/** The player's opponent in the match of this stage. */
	public int opponentTeam() {
		if (stage < 3) {
			int[] round = groupRounds[stage];
			int base = player & ~3;
			for (int i = 0; i < 4; i++) {
				if (base + round[i] == player) {
					return base + round[i ^ 1];
				}
			}
		}
		for (int i = 0; i < bracket.length; i++) {
			if (bracket[i] == player) {
				return bracket[i ^ 1];
			}
		}
		return player;
	}

	public int currentCupId() {
		return opponentTeam();
	}

	public int nextOpponent() {
		return opponentTeam();
	}

	/** Plays out the other matches of the round the player has just played. */
	public void playRound() {
		int round = stage - 1;
		if (round < 3) {
			int[] pairs = groupRounds[round];
			for (int g = 0; g < 8; g++) {
				for (int p = 0; p < 4; p += 2) {
					int a = (g << 2) + pairs[p];
					int b = (g << 2) + pairs[p + 1];
					if (a != player && b != player) {
						play(a, b);
					}
				}
			}
			if (round == 2) {
				sortTable();
				bracket = new int[16];
				for (int g = 0; g < 8; g += 2) {
					bracket[g * 2] = table[g][0];
					bracket[g * 2 + 1] = table[g + 1][1];
					bracket[g * 2 + 2] = table[g + 1][0];
					bracket[g * 2 + 3] = table[g][1];
				}
				lastWins = stats[player][WIN];
			}
			return;
		}
		int[] next = new int[bracket.length / 2];
		for (int i = 0; i < next.length; i++) {
			int a = bracket[2 * i];
			int b = bracket[2 * i + 1];
			if (a == player || b == player) {
				next[i] = stats[player][WIN] > lastWins ? player : a == player ? b : a;
			} else {
				next[i] = play(a, b) >= 0 ? a : b;
			}
		}
		lastWins = stats[player][WIN];
		bracket = next;
	}

	private int lastWins;

	/** Plays a match between two countries and records it; a knockout draw goes to a to b's cost. */
	private int play(int a, int b) {
		int goalsA = Geometry.random(4);
		int goalsB = Geometry.random(4);
		record(a, goalsA, goalsB);
		record(b, goalsB, goalsA);
		return goalsA - goalsB;
	}

	private void record(int team, int goals, int against) {
		addStat(team, goals > against ? WIN : goals < against ? LOSS : DRAW, 1);
		addStat(team, GOALS, goals);
		addStat(team, AGAINST, against);
	}

	/** Orders each group on points, then goal difference, then goals. */
	public void sortTable() {
		for (int g = 0; g < 8; g++) {
			int[] t = table[g];
			for (int i = 1; i < 4; i++) {
				for (int j = i; j > 0 && before(t[j], t[j - 1]); j--) {
					int swap = t[j];
					t[j] = t[j - 1];
					t[j - 1] = swap;
				}
			}
		}
	}

	private boolean before(int a, int b) {
		int[] sa = stats[a];
		int[] sb = stats[b];
		if (points(sa) != points(sb)) {
			return points(sa) > points(sb);
		}
		if (sa[GOALS] - sa[AGAINST] != sb[GOALS] - sb[AGAINST]) {
			return sa[GOALS] - sa[AGAINST] > sb[GOALS] - sb[AGAINST];
		}
		return sa[GOALS] > sb[GOALS];
	}

	/** Whether the player is still in the cup. */
	public boolean isQualified() {
		if (stage < 3) {
			return true;
		}
		if (bracket.length == 0) {
			return false;
		}
		for (int i = 0; i < bracket.length; i++) {
			if (bracket[i] == player) {
				return true;
			}
		}
		return false;
	}

	/** The name of the group this country plays in. */
	public String countryName(int country) {
		return String.valueOf((char) ('A' + (country >> 2)));
	}

	/** Draws the player's group table, or the knockout pairs once the groups are over; next adds the next match. */
	public void paintTable(Graphics g, int x, int y, int width, boolean next) {
		int line = TextRenderer.getLineHeight();
		int left = x + (GameAssets.screenWidth - width >> 1) + 5;
		int right = left + width - 10;
		if (stage < 3 || stage == 3 && !next) {
			int[] t = table[player >> 2];
			TextRenderer.drawString(g, left, y, MyApplication.texts.getText("GROUP") + " " + countryName(player));
			for (int i = 0; i < 4; i++) {
				y += line;
				String points = String.valueOf(points(stats[t[i]]));
				TextRenderer.drawString(g, left, y, (i + 1) + ". " + Constants.countryNames[t[i]]);
				TextRenderer.drawString(g, right - TextRenderer.stringWidth(points), y, points);
			}
		} else {
			for (int i = 0; i + 1 < bracket.length; i += 2) {
				TextRenderer.drawString(g, left, y, Constants.countryNames[bracket[i]] + " - "
						+ Constants.countryNames[bracket[i + 1]]);
				y += line;
			}
		}
		if (next && isQualified()) {
			y += line * 2;
			String match = Constants.countryNames[player] + " VS. " + Constants.countryNames[opponentTeam()];
			TextRenderer.drawString(g, x + (GameAssets.screenWidth - TextRenderer.stringWidth(match) >> 1), y, match);
		}
	}

	public void saveCup() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(player);
			out.writeInt(Constants.gameMinutes);
			out.writeInt(Constants.gameSeconds);
			out.writeInt(stage);
			out.writeInt(lastWins);
			for (int g = 0; g < 8; g++) {
				for (int i = 0; i < 4; i++) {
					out.writeInt(table[g][i]);
				}
			}
			out.writeInt(bracket.length);
			for (int i = 0; i < bracket.length; i++) {
				out.writeInt(bracket[i]);
			}
		} catch (IOException e) {
			return;
		}
		Constants.writeRecord("cup", bytes.toByteArray());
		saveProgress(32);
	}

	/** Saves the stats of the first count countries. */
	public void saveProgress(int count) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < count; i++) {
				for (int s = 0; s < 6; s++) {
					out.writeInt(stats[i][s]);
				}
			}
		} catch (IOException e) {
			return;
		}
		Constants.writeRecord("cupStats", bytes.toByteArray());
	}

	/** Reads the saved cup and its match time, if there is one. */
	void load() {
		byte[] data = Constants.readRecord("cup");
		byte[] progress = Constants.readRecord("cupStats");
		if (data == null || progress == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			player = in.readInt();
			Constants.gameMinutes = in.readInt();
			Constants.gameSeconds = in.readInt();
			stage = in.readInt();
			lastWins = in.readInt();
			for (int g = 0; g < 8; g++) {
				for (int i = 0; i < 4; i++) {
					table[g][i] = in.readInt();
				}
			}
			bracket = new int[in.readInt()];
			for (int i = 0; i < bracket.length; i++) {
				bracket[i] = in.readInt();
			}
			in = new DataInputStream(new ByteArrayInputStream(progress));
			for (int i = 0; i < progress.length / 24; i++) {
				for (int s = 0; s < 6; s++) {
					stats[i][s] = in.readInt();
				}
			}
		} catch (IOException e) {
			resetCup();
		}
	}
}
