package com.mx.talbetia.lord.common.util;

import java.security.MessageDigest;

/**
 * Hashes a password the way the server stores it: MD5 as 32 lower-case hex digits.
 */
public class EncodeUtils {

	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
