/*
 * String helpers: splitting on a delimiter, wrapping text to pixel widths measured with a Font,
 * percent-encoding, and token replacement. wrap applies one width to the first row and another to
 * later rows and splits at line breaks. It passes any piece too wide for its row to wrapLine,
 * which breaks at spaces or tabs and appends rows to the same ItemList.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextUtils {
	/**
	 * Keeps empty pieces: "a,,b" on ',' gives a, empty, b, and "a," gives a and empty. Text with
	 * no delimiter comes back as a one-element array.
	 */
	public static String[] split(String text, char delimiter) {
		char[] chars = text.toCharArray();
		ItemList fragments = null;
		int offset = 0;
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == delimiter) {
				if (fragments == null) {
					fragments = new ItemList();
				}

				fragments.add(new String(chars, offset, i - offset));

				offset = i + 1;
			}
		}
		if (fragments == null) {
			return new String[] { text };
		}

		fragments.add(new String(chars, offset, chars.length - offset));

		return (String[]) fragments.toArray(new String[fragments.size()]);
	}

	/**
	 * width limits the first row and lineWidth every later one; either being zero or less turns
	 * wrapping off.
	 */
	public static String[] wrap(String text, Font metrics, int width,
			int lineWidth) {
		if (width <= 0 || lineWidth <= 0) {
			return new String[] { text };
		}

		boolean multiline = text.indexOf('\n') != -1;

		int textWidth = metrics.stringWidth(text);
		// Text that fits and has no line break is returned whole, without building rows.
		if (textWidth <= width && !multiline) {
			return new String[] { text };
		}

		ItemList rows = new ItemList();
		if (!multiline) {
			wrapLine(text, metrics, textWidth, width, lineWidth, rows);
		} else {
			char[] chars = text.toCharArray();
			int offset = 0;
			int nextWidth = width;
			int nLines = 0;
			char c = ' ';
			for (int i = 0; i < chars.length; i++) {
				c = chars[i];
				// A CR followed directly by LF counts as one break; the LF is skipped below.
				boolean CRLF = (c == '\r') && (i < chars.length - 1)
						&& (chars[i + 1] == '\n');

				if (c == '\n' || i == chars.length - 1 || CRLF) {
					nLines++;

					String fragment = null;
					// A final '\n' or '\r' ends the row and is not part of it.
					if (i == chars.length - 1 && c != '\n' && c != '\r') {
						fragment = new String(chars, offset, (i + 1) - offset);
					} else {
						fragment = new String(chars, offset, i - offset);
					}

					int fragmentWidth = metrics.stringWidth(fragment);
					if (fragmentWidth <= nextWidth) {
						rows.add(fragment);
					} else {
						wrapLine(fragment, metrics, fragmentWidth, nextWidth,
								lineWidth, rows);
					}

					if (CRLF) {
						i++;
					}

					offset = i + 1;
					// After the first break every row uses lineWidth.
					nextWidth = lineWidth;
				}
			}

			// A trailing newline (or CRLF) adds an empty final row.
			if (nLines > 1 && (c == '\n' || c == '\r')) {
				rows.add("");
			}
		}

		return (String[]) rows.toArray(new String[rows.size()]);
	}

	/**
	 * Breaks one line into rows no wider than width for the first row and lineWidth after it,
	 * cutting at the last space or tab seen; the blank at the cut is dropped.
	 */
	public static void wrapLine(String text, Font metrics, int textWidth,
			int width, int lineWidth, ItemList wrapped) {
		int wordIndex = -1;
		int wordWidth = 0;
		int segmentWidth = 0;
		int offset = 0;
		int nextWidth = width;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			int charWidth = metrics.charWidth(c);

			segmentWidth += charWidth;

			if (c == '\n') {
				wrapped.add(new String(chars, offset, i - offset));

				wordIndex = -1;
				offset = i + 1;
				segmentWidth = 0;
				nextWidth = lineWidth;
			} else if (segmentWidth > nextWidth && i > 0) {
				if (c == ' ' || c == '\t') {
					wrapped.add(new String(chars, offset, i - offset));

					offset = i + 1;
					segmentWidth = 0;
					wordIndex = -1;
				} else {
					// With no blank to cut at, the word is split. Stepping i back moves the cut
					// one character earlier: an overflow at i = 5 from offset 0 emits chars 0 to
					// 3, and the next row starts at 4.
					if (wordIndex == -1) {
						if (i > offset + 1) {
							i--;
						}

						wrapped.add(new String(chars, offset, i - offset));

						offset = i;
						// The character at i starts the new row, so it is counted there.
						segmentWidth = metrics.charWidth(chars[i]);
					} else {
						// wordWidth includes the blank, so what remains is the width of the word
						// after it, which opens the next row.
						segmentWidth -= wordWidth;

						wrapped.add(new String(chars, offset, wordIndex
								- offset));

						offset = wordIndex + 1;
						wordIndex = -1;
					}
				}
				nextWidth = lineWidth;
			} else {
				if (c == ' ' || c == '\t') {
					wordIndex = i;
					wordWidth = segmentWidth;
				}
			}
		}

		// The rest always becomes the last row, possibly empty.
		wrapped.add(new String(chars, offset, chars.length
				- offset));
	}

	private static char toHexDigit(int value) {
		if (value < 10) {
			return (char) ('0' + value);
		}
		// Values 10 to 15 map to 'A' to 'F', so the hex is uppercase.
		return (char) ('A' + (value - 10));
	}

	public static String urlEncode(String str) {
		StringBuffer encoded = new StringBuffer();
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z'))
					|| ((c >= 'A') && (c <= 'Z'))) {
				encoded.append(c);
			} else {
				// These marks are also written unescaped.
				if ("-_.!~*'()".indexOf(c) >= 0) {
					encoded.append(c);
					continue;
				}

				encoded.append('%');
				// Uses only c's low 8 bits as two hex digits: a space (0x20) becomes %20.
				encoded.append(toHexDigit((c & 0xf0) >> 4));
				encoded.append(toHexDigit(c & 0x0f));
			}
		}
		return encoded.toString();
	}

	/**
	 * Replaces non-overlapping matches left to right, resuming after each one: "aa" in "aaa" with
	 * "b" gives "ba". Text without a match comes back unchanged.
	 */
	public static String replaceAll(String text, String token,
			String substitution) {
		int i = text.indexOf(token);
		if (i != -1) {
			StringBuffer buffer = new StringBuffer();
			int offset = 0;

			do {
				buffer.append(text.substring(offset, i)).append(substitution);

				offset = i + token.length();
				i = text.indexOf(token, offset);
			} while (i != -1);

			buffer.append(text.substring(offset));

			return buffer.toString();
		}

		return text;
	}
}
