package com.mx.talbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Test support: the shop server, the app started as its launcher starts it, and waiting for the
 * background tasks.
 */
public final class App {

	/** The background of the app's AsyncTasks: they run when settle() is called. */
	private static PausedExecutorService tasks;

	private App() {
	}

	/** Starts the shop server once and clears what the app keeps in static fields. */
	public static void reset() {
		// A fresh paused executor for each test, so AsyncTasks queued by an earlier test never run
		// in this one. The app's tasks run only inside settle().
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		try {
			ShopServer.start(Integer.getInteger("shop.port", ShopServer.DEFAULT_PORT));
		} catch (RuntimeException alreadyRunning) {
			// started by an earlier test in this JVM
		}
		try {
			// Every public field of Database must be a static, non-final object field. Otherwise
			// the set fails and reset() throws AssertionError.
			for (Field f : Database.class.getFields()) {
				f.set(null, null);
			}
			// The private static "my" is looked up by name. Renaming it makes every reset() fail.
			Field my = PreferenceHelper.class.getDeclaredField("my");
			my.setAccessible(true);
			my.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds; fails after 15 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is 15000 ms. Between rounds it sleeps 20 ms so the shop server's thread can
		// answer.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				settle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the queued network tasks and delivers their results, until none is left. */
	public static void settle() {
		// Idle the main looper first, then run the queued tasks. Repeat while any task ran,
		// because a result delivered on the main looper may queue another task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (tasks.runAll() != 0);
	}

	/**
	 * A request as the app sends it: the store's uid, the user's token when logged in, then the
	 * given keys and values.
	 */
	public static String request(String name, String... keyValues) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		if (Database.USER_MAP != null) {
			param.put("token", Database.USER_MAP.get("token"));
		}
		// keyValues must come in pairs, or this throws ArrayIndexOutOfBoundsException. Later keys
		// overwrite earlier ones, "uid" and "token" included.
		for (int i = 0; i < keyValues.length; i += 2) {
			param.put(keyValues[i], keyValues[i + 1]);
		}
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("request", name);
		request.put("param", param);
		return JsonHelper.toJson(request);
	}

	/** Runs a network task to its end; its outcome stays in the task's fields. */
	public static void run(UtilityTask task) {
		// The callbacks do nothing. Tests read the outcome from the task or from Database.
		task.execute(new TaskCallback() {
			public void onSucceed() {
			}

			public void onFailed() {
			}
		});
		settle();
	}

	/** The activity that from started last, created and resumed. */
	public static <T extends Activity> T next(final Activity from, Class<T> type) {
		// An array, so that the anonymous Callable can hand the intent out.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// Fails if a different activity was started than the one expected.
		if (!type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		T activity = Robolectric.buildActivity(type, started[0]).setup().get();
		settle();
		return activity;
	}

	/**
	 * Starts the app from its launcher and follows it to the home screen, putting off the update
	 * that the server offers.
	 */
	public static HomeActivity start() {
		reset();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// the location permission it may ask for is left unanswered
		shadowOf(welcome).getNextStartedActivity();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(com.mx.dalvera.R.string.hello_world).performClick();
		// Clears the latest dialog, so tests that expect no dialog start from none.
		ShadowDialog.reset();
		return next(welcome, HomeActivity.class);
	}
}
