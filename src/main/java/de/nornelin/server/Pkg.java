/*
 * Expands numbered placeholders in a single left-to-right pass, and the constant it is called on
 * decides what happens to a placeholder that has no argument.
 */
package de.nornelin.server;

/**
 * Fills placeholders in texts. A placeholder is % followed by the argument's number, counted
 * from 1: "Warte auf %1 und %2". GAMES drops a placeholder that has no argument, KEEP leaves it
 * in the text.
 */
public enum Pkg {
	GAMES, KEEP;

	public String f(String fmt, Object... args) {
		if (fmt == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fmt.length(); i++) {
			char c = fmt.charAt(i);
			if (c == '%' && i + 1 < fmt.length() && Character.isDigit(fmt.charAt(i + 1))) {
				// Only one digit is read, so "%12" is argument 1 followed by '2', and "%0" never
				// matches an argument.
				int n = fmt.charAt(i + 1) - '0';
				if (n >= 1 && n <= args.length) {
					sb.append(args[n - 1]);
				} else if (this == KEEP) {
					sb.append(c).append(fmt.charAt(i + 1));
				}
				// Skips the digit already handled; a '%' with no digit after it is copied as it
				// is.
				i++;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
