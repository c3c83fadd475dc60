package sk.minotra.spf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/** The settings, the countries and formations, and who plays the next match. */
public final class Constants {

	/**
	 * The order matters: selectedGroup is selectedFlag >> 3, so each group is eight consecutive
	 * entries.
	 */
	public static final String[] countryNames = { "BRAZIL", "CROATIA", "MEXICO", "CAMEROON", "SPAIN",
			"NETHERLANDS", "CHILE", "AUSTRALIA", "COLOMBIA", "GREECE", "IVORY COAST", "JAPAN", "URUGUAY",
			"COSTA RICA", "ENGLAND", "ITALY", "SWITZERLAND", "ECUADOR", "FRANCE", "HONDURAS", "ARGENTINA",
			"BOSNIA", "IRAN", "NIGERIA", "GERMANY", "PORTUGAL", "GHANA", "USA", "BELGIUM", "ALGERIA", "RUSSIA",
			"KOREA" };

	public static final String[] teamNames = { "RED", "BLUE", "GREEN", "WHITE", "BLACK" };
	public static final String[] uniformNames = { "HOME", "AWAY", "THIRD" };
	public static final String[] skillNames = { "SPEED", "PASS", "SHOT", "TACKLE", "KEEPER" };
	public static int[] skills = new int[5];

	public static final String[] formationNames = { "4-4-2", "4-3-3", "3-5-2" };
	public static final int formationCount = formationNames.length;
	/** Each piece's place as 0xRC, row and column of the slot grid, for a side that defends the top goal. */
	private static final int[][] formations = {
			{ 0x12, 0x15, 0x19, 0x1C, 0x42, 0x45, 0x49, 0x4C, 0x65, 0x69 },
			{ 0x12, 0x15, 0x19, 0x1C, 0x44, 0x47, 0x4A, 0x63, 0x67, 0x6B },
			{ 0x13, 0x17, 0x1B, 0x41, 0x44, 0x47, 0x4A, 0x4D, 0x65, 0x69 } };
	/**
	 * formation and defaultKit start as the same row of formations. setFormation only points
	 * formation at another row and never copies it.
	 */
	public static int[] formation = formations[0];
	public static final int[] defaultKit = formations[0];
	public static int layout = 0;

	public static int teamIndex;
	public static int uniformIndex;
	public static String selectedTeam = teamNames[0];
	public static boolean soundOn = true;
	public static int kickoffMinutes = 3;
	public static int kickoffSeconds;
	public static int gameMinutes = 3;
	public static int gameSeconds;

	public static int selectedFlag;
	public static int selectedGroup;
	public static int cupSlot;
	public static int homeTeam;
	public static int awayTeam = 1;

	public static void setFormation(int index) {
		formation = formations[index];
	}

	/** Reads the saved settings; the defaults stay where there are none. */
	public static void initSettings() {
		byte[] data = readRecord("settings");
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// This reads in the order saveSettings writes, so the two must change together or a
			// stored record is read shifted.
			soundOn = in.readBoolean();
			teamIndex = in.readInt();
			uniformIndex = in.readInt();
			kickoffMinutes = in.readInt();
			kickoffSeconds = in.readInt();
			gameMinutes = in.readInt();
			gameSeconds = in.readInt();
		} catch (IOException e) {
			return;
		}
		// teamIndex indexes teamNames, so the stored value must be 0 to 4.
		selectedTeam = teamNames[teamIndex];
	}

	public static void saveSettings() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeBoolean(soundOn);
			out.writeInt(teamIndex);
			out.writeInt(uniformIndex);
			out.writeInt(kickoffMinutes);
			out.writeInt(kickoffSeconds);
			out.writeInt(gameMinutes);
			out.writeInt(gameSeconds);
		} catch (IOException e) {
			return;
		}
		writeRecord("settings", bytes.toByteArray());
	}

	/** The options are kept: the team chosen and the rest of the settings are saved. */
	public static void chooseTeam() {
		saveSettings();
	}

	static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// Each store holds one record, and the first record added to a new store gets ID 1.
			byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	static void writeRecord(String name, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			// The first save adds record 1, and every later save overwrites it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("not saved: " + name);
			// If opening failed, store is still null. The close then fails too, and that is
			// ignored like any other failure.
			try {
				store.closeRecordStore();
			} catch (Exception notOpen) {
			}
		}
	}

	/** The friendly or cup match: the player's country against cupSlot. */
	public static void prepareSingleMatch() {
		homeTeam = selectedFlag;
		awayTeam = cupSlot;
	}

	public static void prepareCupMatch() {
		homeTeam = selectedFlag;
	}

	public static void prepareCupTeams() {
		cupSlot = MyApplication.career.opponentTeam();
	}

	/** Reads the saved cup into the tournament. */
	public static void loadTeams() {
		MyApplication.career.load();
	}

	/** The saved cup is taken up again: its country and its time. */
	public static void prepareCupEdit() {
		MyApplication.career.load();
		selectedFlag = MyApplication.career.playerTeam();
		// There are eight countries to a group, so flag 31 falls in group 3.
		selectedGroup = selectedFlag >> 3;
	}

	public static boolean cupExists() {
		// Opening with create set makes an empty store, and an empty store still counts as no cup.
		return readRecord("cup") != null;
	}

	public static void discardCup() {
		try {
			// Deleting a store that does not exist throws, and ignoring that makes a second
			// discard harmless.
			RecordStore.deleteRecordStore("cup");
		} catch (Exception e) {
			return;
		}
	}

	/** The cup's time is one of the settings. */
	public static void saveCup() {
		saveSettings();
	}

	public static void saveProgress() {
		MyApplication.career.saveCup();
	}

	/** The cup is over: the saved one is dropped. */
	public static void resetCareer() {
		discardCup();
	}
}
