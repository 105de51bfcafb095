package com.mx.talbetia.lord.constant;

/**
 * Settings of this store's build: its merchant id, sent as "uid" in every request.
 */
public class Constant {

	public static String UID = "1";

	/** HomeActivity is in front: push messages are forwarded to it. */
	public static boolean isForeground = false;
}
