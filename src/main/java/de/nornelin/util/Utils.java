package de.nornelin.util;

public class Utils {
	
	/**
	 * This method may be used for encoding colors in json.
	 * It parses the color into an integer representation
	 *
	 * Examples:
	 * 0xff55ff -> 0xff55ff
	 * 123,222,132 -> 0x7bde84
	 * 16711680 -> 0xff0000
	 * @param v color as Integer or String
	 * @return the color as integer, 0 if it can't be parsed
	 */
	public static int parseColor(Object v) {
		// Other types, negative numbers, unmatched strings and values too large for an int leave 0.
		// Surrounding whitespace is trimmed first. Eight hex digits fill all 32 bits, so a color
		// may carry an alpha byte.
		int col=0;
		if(v instanceof Integer) {
			col=(Integer)v;
		} else if(v instanceof String) try {
			String str=((String)v).trim();
			if(str.matches("^0x[0-9a-fA-F]+$")) {
				col=Integer.parseUnsignedInt(str.substring(2), 16);
			} else if(str.matches("^[0-9]+,[0-9]+,[0-9]+$")) {
				String[] rgb=str.split(",");
				// Each component takes one byte: red in bits 16-23, green in 8-15, blue in 0-7.
				col=(Integer.parseInt(rgb[0]) << 16) 
						| (Integer.parseInt(rgb[1]) << 8) 
						| Integer.parseInt(rgb[2]);
			} else if(str.matches("^[0-9]+$")) {
				col=Integer.parseInt(str);
			}
		} catch(NumberFormatException e) {
			col=0;
		}
		return col;
	}

}
