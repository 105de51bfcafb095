/*
 * Checks an alias, or a comma-separated list of tags, and posts it to the caller's Handler as
 * message 1001 (the alias string) or 1002 (the tag set). The Handler does the actual setting.
 */
package com.mx.talbetia.sdk.jpush;

import android.os.Handler;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class SetTagAlias {
	
	/**
	 * 设置别名
	 * @param alias
	 * @param mHandler
	 */
	public static void setAlias(String alias,Handler mHandler){
		String trimmedAlias = alias.trim();
		if(TextUtils.isEmpty(trimmedAlias)){
			return;
		}
		if(!ExampleUtil.isValidTagAndAlias(trimmedAlias)){
			return;
		}
		//交由Handler设置Alias
		mHandler.sendMessage(mHandler.obtainMessage(1001,trimmedAlias));
	}

	/**
	 * 设置标签
	 * @param tag
	 * @param mHandler
	 */
	public static void setTag(String tag,Handler mHandler){
		String trimmedTags = tag.trim();
		if(TextUtils.isEmpty(trimmedTags)){
			return;
		}
		String[] sArray = trimmedTags.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String tagItem : sArray) {
			// One invalid tag drops the whole list. Duplicate tags collapse into one, keeping the
			// order they came in.
			if(!ExampleUtil.isValidTagAndAlias(tagItem)){
				return;
			}
			tagSet.add(tagItem);
		}

		mHandler.sendMessage(mHandler.obtainMessage(1002,tagSet));
	}
}
