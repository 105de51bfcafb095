package com.mx.talbetia.sdk.alipay;

/**
 * Reads the status out of an Alipay result string "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String raw) {
		// A null result leaves the status null.
		if (raw == null) {
			return;
		}
		for (String part : raw.split(";")) {
			if (part.startsWith("resultStatus={") && part.endsWith("}")) {
				// For example, "resultStatus={9000}" gives "9000". When several parts match, the
				// last one wins.
				resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
			}
		}
	}

	/** "9000" paid, "8000" pending, anything else failed; null when absent. */
	public String getResultStatus() {
		return resultStatus;
	}
}
