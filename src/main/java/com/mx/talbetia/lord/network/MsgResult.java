/*
 * Plain holder for a task outcome: a success flag, a message, any exception, the callback and a
 * runnable.
 */
package com.mx.talbetia.lord.network;

import com.mx.talbetia.lord.interfaces.TaskCallback;

public class MsgResult {

	public boolean successed;
	public String message;
	public Exception exception;
	public TaskCallback taskCallback;
	public Runnable finishRunnable;
	
}
