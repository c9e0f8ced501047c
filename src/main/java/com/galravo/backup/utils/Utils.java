package com.galravo.backup.utils;

/**
 * Small string and bit helpers shared by the application.
 */
public class Utils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** True when value has any of the given bits. */
	public static boolean isBitWiseAny(int value, int bits) {
		return (value & bits) != 0;
	}

	/** True when value has every one of the given bits. */
	public static boolean isBitWiseEquals(int value, int bits) {
		return (value & bits) == bits;
	}

	public static int toInt(String s, int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Replaces every occurrence of target in text by the character c. */
	public static String replace(String text, String target, char c) {
		return text == null ? null : text.replace(target, String.valueOf(c));
	}

	/** Arabic letters (hamza to yeh, with tatweel), not presentation forms or ligatures. */
	public static boolean isArabicChar(char c) {
		return (c >= '\u0621' && c <= '\u063A') || (c >= '\u0640' && c <= '\u064A');
	}

	/** The part before the first separator, or the whole string when there is none. */
	public static String getName(String s, char separator) {
		int i = s.indexOf(separator);
		return i < 0 ? s : s.substring(0, i);
	}

	/** The part after the first separator, or an empty string when there is none. */
	public static String getValue(String s, char separator) {
		int i = s.indexOf(separator);
		return i < 0 ? "" : s.substring(i + 1);
	}
}
