package com.oblevex.justinmobile.obscured;

import java.nio.charset.Charset;

public class HexUtils {
	/**
	 * One digit gives its value, so "A" gives 10. An invalid digit is not rejected:
	 * Character.digit returns -1 and the result is wrong.
	 */
	public static byte parseHexByte(String str) {
		int length = str.length();
		
		byte b;
		if (length == 1) {
			b = (byte)Character.digit(str.charAt(0), 16);
		} else if (length == 2) {
			b = (byte)((Character.digit(str.charAt(0), 16) << 4) + Character.digit(str.charAt(1), 16));
		} else {
			throw new IllegalArgumentException("Hex string must have length 1 or 2 in order to convert to byte");
		}
		
		return b;
	}
	
	/**
	 * Reads two characters per byte, so "0A1B" gives {0x0A,0x1B}. An odd length throws
	 * StringIndexOutOfBoundsException.
	 */
	public static byte[] parseHex(String str) {
		int len = str.length();
		byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	    	String byteStr = str.substring(i, i+2);
	        data[i / 2] = parseHexByte(byteStr);
	    }
	    return data;
	}

	/**
	 * Attempts to convert the supplied string into binary form.
	 *
	 * @param str The string to convert.
	 * @return <code>true</code> if the conversion did not throw and every digit is hexadecimal.
	 */
	public static boolean isHex(final String str)
	{
		// A null or odd-length string gives false. Non-hex digits do not throw, so they are checked
		// apart.
		boolean result = false;
		try
		{
			parseHex(str);

			// No exception has been thrown. Everything ok if all digits are hex
			result = str.matches("[0-9a-fA-F]*");
		}
		catch (Exception e)
		{
			// Exception thrown, invalid hex string.
		}

		return result;
	}
	
	/**
	 * Checks if a hex string is not valid.
	 *
	 * @param str The string to convert.
	 * @return <code>true</code> if the conversion threw.
	 */
	public static boolean isNotHex(final String str)
	{
		return !isHex(str);
	}
	
	/**
	 * Converts a raw hex string to an UTF-8 Java String.
	 */
	public static String hexToUtf8String(String hex) {
		byte[] byteStr = parseHex(hex);
		return new String(byteStr, Charset.forName("UTF-8"));
	}
}
