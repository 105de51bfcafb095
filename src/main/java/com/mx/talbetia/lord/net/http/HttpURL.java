package com.mx.talbetia.lord.net.http;

/**
 * Addresses of the shop server. The base comes from the setting "shop.server" and defaults to
 * this machine.
 */
public class HttpURL {

	/**
	 * Read once, when the class loads, so a later change to "shop.server" is not seen. Each path
	 * below is appended straight on, so the base must end in "/".
	 */
	public static final String BASE = System.getProperty("shop.server", "http://127.0.0.1:8765/");

	public static final String HTTP_LOGIN = BASE + "api/index";
	public static final String HTTP_LOGIN2 = BASE + "api/login";
	public static final String HTTP_LOGIN3 = BASE + "api/user";
	public static final String HTTP_LOGIN4 = BASE + "api/more";
	public static final String HTTP_LOGIN5 = BASE + "api/push";
	public static final String HTTP_LOGIN6 = BASE + "api/attr";
	public static final String HTTP_LOGIN7 = BASE + "api/event";
	/** Graphic details page: add the goods' uid, "/id/" and the goods id. */
	public static final String HTTP_LOGIN8 = BASE + "page/detail/uid/";
	/** The store's page: add its uid. */
	public static final String HTTP_LOGIN9 = BASE + "page/shop/uid/";
	public static final String HTTP_LOGIN10 = BASE + "api/cart";
	public static final String HTTP_LOGIN11 = BASE + "api/goods";
	public static final String HTTP_LOGIN12 = BASE + "api/order";
	public static final String HTTP_LOGIN13 = BASE + "api/around";
	public static final String HTTP_LOGIN14 = BASE + "api/receipt";
	public static final String HTTP_LOGIN15 = BASE + "api/shop";
	/** Convenience services page. */
	public static final String HTTP_LOGIN16 = BASE + "page/service";
}
