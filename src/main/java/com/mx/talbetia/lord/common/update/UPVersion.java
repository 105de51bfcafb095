package com.mx.talbetia.lord.common.update;

/**
 * Process-wide version info from the last check. apkName is also the file name the download is
 * saved under.
 */
public class UPVersion {
	public static int versionCode = 0; // 版本号
	public static String versionName = ""; // 版本号
	public static String apkName = "mixun"; // apk的文件名
	public static String info = ""; // 版本的更新信息
	public static String url = ""; // 版本的更新下载路径
	public static String UP_FORCE=""; //是否强制更新
	public static String UP_ALL="0"; //普通更新
}
