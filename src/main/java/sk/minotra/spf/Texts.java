package sk.minotra.spf;

import java.util.Hashtable;

/** The game's texts, read from a file of KEY=value lines; "\n" in a value breaks the line. */
public final class Texts {

	private final Hashtable table = new Hashtable();

	public Texts(String path) {
		String all;
		try {
			all = new String(MyApplication.readResource(path), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e.toString());
		}
		int start = 0;
		while (start < all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			String line = all.substring(start, end).trim();
			int eq = line.indexOf('=');
			if (eq > 0) {
				table.put(line.substring(0, eq), replace(line.substring(eq + 1), "\\n", "\n"));
			}
			start = end + 1;
		}
	}

	private static String replace(String text, String from, String to) {
		StringBuffer out = new StringBuffer();
		int start = 0;
		for (int at; (at = text.indexOf(from, start)) >= 0; start = at + from.length()) {
			out.append(text.substring(start, at)).append(to);
		}
		return out.append(text.substring(start)).toString();
	}

	/** The text of this key; the key itself where the file has none. */
	public String getText(String key) {
		String text = (String) table.get(key);
		return text == null ? key : text;
	}
}
