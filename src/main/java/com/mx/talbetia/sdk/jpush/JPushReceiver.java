package com.mx.talbetia.sdk.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mx.talbetia.lord.constant.Constant;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's broadcasts: a tapped push notification opens the app through
 * TestActivity, and a custom message is passed on to the home screen while it is in front.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent open = new Intent(context, TestActivity.class);
			// NEW_TASK is needed because the receiver's context is not an Activity.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(open);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && Constant.isForeground) {
			Intent message = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			message.putExtra("message", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			// "extras" is left out entirely, rather than sent empty, when the push carried no text
			// in it.
			if (!ExampleUtil.isEmpty(extras)) {
				message.putExtra("extras", extras);
			}
			context.sendBroadcast(message);
		}
	}
}
