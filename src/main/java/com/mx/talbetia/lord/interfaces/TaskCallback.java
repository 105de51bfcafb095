package com.mx.talbetia.lord.interfaces;

/**
 * Outcome of a network task: onSucceed when its reply was taken, onFailed otherwise.
 */
public interface TaskCallback {

	void onSucceed();

	void onFailed();
}
