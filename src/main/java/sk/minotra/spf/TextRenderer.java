/*
 * Measures text with the device's default font and draws it in one fixed colour. wrapText cuts the
 * text at each newline, then wrapParagraph fills each line word by word, using stringWidth to
 * decide where to break.
 */
package sk.minotra.spf;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import simple.video.Graphics;

/** Draws, measures and wraps text in the phone's default font. */
public final class TextRenderer {

	private static final Font font = Font.getDefaultFont();

	public static void drawString(Graphics g, int x, int y, String text) {
		g.setColor(0x030203);
		g.drawString(text, x, y);
	}

	public static int stringWidth(String text) {
		return font.stringWidth(text);
	}

	public static int getLineHeight() {
		return font.getHeight();
	}

	/** Breaks text into lines no wider than width, at spaces and at each "\n". */
	public static Vector wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		// The test uses <= so that text ending in "\n" still ends with one empty line. Empty text
		// gives one empty line too: "" wraps to [""].
		while (start <= text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			wrapParagraph(text.substring(start, end), width, lines);
			start = end + 1;
		}
		return lines;
	}

	private static void wrapParagraph(String text, int width, Vector lines) {
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			// A word is never split. One wider than width on its own still takes a whole line,
			// because a break needs a non-empty line first.
			if (line.length() > 0 && stringWidth(line.toString() + " " + word) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
			start = end + 1;
		}
		// Each paragraph always adds at least one line, so an empty paragraph keeps a blank line.
		lines.addElement(line.toString());
	}
}
