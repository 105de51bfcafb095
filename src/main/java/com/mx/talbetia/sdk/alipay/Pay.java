package com.mx.talbetia.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Pays one order through Alipay and posts the raw result string to the caller's handler as
 * what == 1. The order info goes out unsigned: no merchant key is available to this app.
 */
public class Pay {
	private Activity activity;
	private Handler handler;
	private String orderCode, subject, body, totalPrice;

	public Pay(Activity activity, Handler handler, String orderCode, String subject, String body,
			String totalPrice) {
		this.activity = activity;
		this.handler = handler;
		this.orderCode = orderCode;
		this.subject = subject;
		this.body = body;
		this.totalPrice = totalPrice;
	}

	/** Runs the payment on a worker thread; the result arrives at the handler. */
	public void toPay() {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay blocks until the Alipay flow ends, so it has to run off the main thread.
				String result = new PayTask(activity).pay(orderInfo);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = result;
				// The message is handled on the handler's own thread. A main-thread handler can
				// therefore update the UI with the result.
				handler.sendMessage(msg);
			}
		}).start();
	}

	private String getOrderInfo() {
		// Every value is wrapped in double quotes and the fields are joined with &. For example:
		// out_trade_no="A1"&subject="S"&body="B"&total_fee="0.01".
		return "out_trade_no=\"" + orderCode + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + totalPrice + "\"";
	}
}
