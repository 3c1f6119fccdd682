/**
 * Splits a string on nested delimiters ordered '~' above '|' above '^'. Each nextToken call
 * returns the text from the current position up to the first delimiter at or above the requested
 * level, and consumes that delimiter.
 */
public final class Tokenizer {

	private char[] chars;
	private int position = 0;
	boolean atEnd;

	private Tokenizer() {
	}

	public Tokenizer(String value) {
		this.chars = value.toCharArray();
	}

	/**
	 * Example on "a^b|c": nextToken('^') gives "a", then nextToken('|') gives "b". Any other
	 * delimiter character matches nothing and returns the rest of the string.
	 */
	final String nextToken(char delimiter) {
		int i = this.position;
		for (; i < chars.length; i++) {
			// '^' also stops at '|' and '~', '|' also stops at '~'
			boolean found = false;
			switch (delimiter) {
			case '|':
				switch (chars[i]) {
				case '|':
				case '~':
					found = true;
					break;
				}
				break;
			case '^':
				switch (chars[i]) {
				case '^':
				case '|':
				case '~':
					found = true;
					break;
				}
				break;
			case '~':
				switch (chars[i]) {
				case '~':
					found = true;
					break;
				}
				break;
			}
			if (found) {
				break;
			}
		}

		String result;
		// With no delimiter left, the remainder is returned and atEnd is set. Further calls return
		// "".
		if (i >= chars.length) {
			result = new String(chars, this.position, chars.length - this.position);
			this.position = chars.length;
			this.atEnd = true;

		} else {
			result = new String(chars, this.position, i - this.position);
			this.position = i + 1;
		}

		return result;
	}
}
