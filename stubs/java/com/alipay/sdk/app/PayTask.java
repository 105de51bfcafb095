// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask). Written from this app's
// callers only: no payment service is reached. Every payment answers "cancelled by the user"
// (6001) unless a test has set the next status with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Pays an order and answers with "resultStatus={..};memo={..};result={..}".
 */
public class PayTask {
	private static String nextResultStatus;

	/**
	 * The activity is unused here; the SDK opens its payment screen from it.
	 */
	public PayTask(Activity activity) {
	}

	/** Test hook only: the next pay() call answers with this status (e.g. "9000"), once. */
	public static synchronized void setNextResultStatus(String status) {
		nextResultStatus = status;
	}

	/** Blocking, as the SDK's; call it off the main thread. */
	public String pay(String orderInfo) {
		String status;
		synchronized (PayTask.class) {
			status = nextResultStatus;
			nextResultStatus = null;
		}
		if (status == null) {
			return "resultStatus={6001};memo={stand-in: no Alipay, payment not made};result={}";
		}
		return "resultStatus={" + status + "};memo={stand-in};result={" + orderInfo + "}";
	}
}
