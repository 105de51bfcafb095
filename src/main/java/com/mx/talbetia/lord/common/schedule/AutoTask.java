/*
 * Base for runnables that keep the ScheduledFuture that ScheduledTask hands them, so a task can
 * report its own state and cancel itself; with no future set, it counts as both cancelled and
 * done.
 */
package com.mx.talbetia.lord.common.schedule;

import java.util.concurrent.ScheduledFuture;

public abstract class AutoTask implements Runnable {
	private ScheduledFuture<?> scheduledFuture;

	public boolean isCancelled() {
		return scheduledFuture != null ? scheduledFuture.isCancelled() : true;
	}

	public boolean isDone() {
		return scheduledFuture != null ? scheduledFuture.isDone() : true;
	}

	public void setScheduledFuture(ScheduledFuture<?> scheduledFuture) {
		this.scheduledFuture = scheduledFuture;
	}

	/**
	 * Clears the future after cancelling, so later calls to isCancelled and isDone return true and
	 * a second stop does nothing.
	 */
	public void stop(boolean mayInterruptIfRunning) {
		if (scheduledFuture != null) {
			scheduledFuture.cancel(mayInterruptIfRunning);
		}
		scheduledFuture = null;
	}

}
