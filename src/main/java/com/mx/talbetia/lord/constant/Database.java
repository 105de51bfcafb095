package com.mx.talbetia.lord.constant;

import android.app.Activity;

import com.google.gson.internal.LinkedHashTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's data in memory: the session, the lists the tasks fetch and the screen in front.
 */
public class Database {

	public static Activity currentActivity;

	public static LinkedHashTreeMap<String, String> USER_MAP;
	public static LinkedHashTreeMap<String, Object> GOODS_INFO;
	public static ArrayList<String> GOODS_PIC_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> SHOPCAR_LIST;
	public static LinkedHashTreeMap<String, String> SERVICE_MAP;
	public static LinkedHashTreeMap<String, String> ADDRESS_MAP2;
	public static ArrayList<LinkedHashTreeMap<String, Object>> ORDER_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> EVENT_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> AROUND_STORE_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> TYPE_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_VIP_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> GOODS_OLD_LIST;
	public static ArrayList<LinkedHashTreeMap<String, Object>> GOODS_INTEGRAL_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> ATTR_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> SEARCH_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> TYPE_GOODS_LIST;
	public static ArrayList<LinkedHashTreeMap<String, String>> AROUND_STORE_GOODS_LIST;
	public static List<String> SEARCH_VAULE;
	public static HashMap<String, Boolean> isCheckedMap;
	public static HashMap<String, String> isCheckedMapID;

	/** "CN" or "TW". */
	public static String LANGUAGE;
	/** The store's logo. */
	public static String MYLOG;
	public static String LONGITUDE;
	public static String LATITUDE;
}
