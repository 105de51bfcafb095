package com.mx.talbetia.lord.common.util;

/**
 * Text prepared for a TextView: full-width brackets and marks become their half-width forms, so
 * lines break evenly, and the corner quotes are dropped.
 */
public class TextViewUtil {

	public static String StringFilter(String str) {
		str = str.replace('【', '[').replace('】', ']').replace('！', '!').replace('：', ':');
		return str.replaceAll("[『』]", "").trim();
	}
}
