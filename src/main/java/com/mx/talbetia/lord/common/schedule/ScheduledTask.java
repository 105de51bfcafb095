/*
 * Runs AutoTask instances on one static pool of 15 threads that every caller shares, and gives
 * each task the future it was scheduled under so AutoTask.stop can cancel it later. Delays and
 * periods are always in milliseconds. The overload without initialDelay starts the first run at
 * once.
 */
package com.mx.talbetia.lord.common.schedule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 核心处理人任务类
 * 
 */
public class ScheduledTask {
	// 定义一个核心的线程管理器
	private static ScheduledExecutorService scheduExec = Executors.newScheduledThreadPool(15);

	/**
	 * 定义一个延时的机构
	 * 
	 * @param task
	 * @param delay
	 */
	public static void addDelayTask(AutoTask task, long delay) {
		// Runs once after delay; e.g. delay 2000 runs the task about two seconds later.
		task.setScheduledFuture(scheduExec.schedule(task, delay, TimeUnit.MILLISECONDS));
	}

	/**
	 * 按照固定的值去进行执行
	 */
	public static void addRateTask(AutoTask task, long period) {
		// At fixed rate, a run that takes longer than period delays the next one rather than
		// overlapping it, and a run that throws stops all later runs.
		task.setScheduledFuture(scheduExec.scheduleAtFixedRate(task, 0, period, TimeUnit.MILLISECONDS));
	}

	/**
	 * 按照固定的延迟开始间隔去执行
	 */
	public static void addRateTask(AutoTask task, long initialDelay, long period) {
		task.setScheduledFuture(scheduExec.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.MILLISECONDS));
	}

	public static void main(String[] args) {
	}

}
