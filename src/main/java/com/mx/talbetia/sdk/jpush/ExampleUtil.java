package com.mx.talbetia.sdk.jpush;

import java.util.regex.Pattern;

/**
 * String checks for push messages and for the push tags and alias.
 */
public class ExampleUtil {
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	/** True for null, "" or text made only of spaces. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A tag or alias holds only letters, digits, Chinese characters and _!@#$&*+=.| */
	public static boolean isValidTagAndAlias(String s) {
		return s != null && TAG_ALIAS.matcher(s).matches();
	}
}
