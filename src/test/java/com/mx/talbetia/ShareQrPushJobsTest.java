/*
 * Runs the share, QR, reminder, push and update paths of the app under Robolectric. Helpers read
 * the next started activity or service from Robolectric's queues: launch builds the launcher and
 * waits for its update prompt, and shared unwraps a share chooser. ZXing is used both ways: decode
 * reads the text from the screen's QR bitmap, and frame builds an NV21 camera frame from text.
 * push hands broadcasts to the manifest's receiver, and clockAt shifts the JVM default time zone
 * so local time reaches a chosen minute. Both the default zone and Constant.isForeground are
 * JVM-wide and changed by tests, so tearDown restores them.
 */
package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mx.talbetia.lord.common.update.UPVersion;
import com.mx.talbetia.lord.common.update.UpdateService;
import com.mx.talbetia.lord.common.update.UpdateUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.service.StartPushService;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;
import com.mx.talbetia.sdk.jpush.TestActivity;
import com.mx.talbetia.sdk.qrcode.activity.BarCodeTestActivity;
import com.mx.talbetia.sdk.qrcode.activity.CaptureActivity;
import com.mx.dalvera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;

import shopserver.ShopServer;

/** Share, QR codes, order reminders, push messages and the update check, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class ShareQrPushJobsTest {

	/**
	 * The store link is the login URL followed by the store's UID; the QR screen encodes and
	 * shares this text.
	 */
	private static final String STORE_LINK = HttpURL.HTTP_LOGIN9 + Constant.UID;
	/**
	 * The broadcast action that custom push messages are forwarded on; the foreground test counts
	 * only broadcasts with this action.
	 */
	private static final String FORWARD = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Robolectric's shadow of this manager records each posted notification by id, so tests can
	 * read them back.
	 */
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The default zone is saved in setUp so that tearDown can undo clockAt.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		zone = TimeZone.getDefault();
		App.reset();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		// The foreground flag is static, so a test that sets it would otherwise leak into the next
		// one.
		Constant.isForeground = false;
	}

	/** The launcher as the system starts it, once it shows the update prompt. */
	private static WelcomeActivity launch() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The wait ends only when the newest dialog is showing, meaning the update check has
		// answered.
		App.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return welcome;
	}

	/** The update prompt. */
	private static Dialog prompt() {
		// This is right only while no other dialog has been opened since the prompt.
		return ShadowDialog.getLatestDialog();
	}

	/** The activity the app started last, of the given class. */
	private Intent started(Class<?> type) {
		// Settling first lets a start that was posted through the looper reach the queue before it
		// is read.
		App.settle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The text a share chooser offers. */
	private String shared(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real ACTION_SEND intent in EXTRA_INTENT; its EXTRA_TEXT is what
		// the user would share.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The text of the QR code in the picture. */
	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// getPixels fills the array row by row in ARGB, and RGBLuminanceSource reads it that way.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// PURE_BARCODE tells the reader the image holds only an upright code with its margin, so
		// it can read the modules without searching for the code.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** A camera preview frame (NV21: luminance, then colour at mid grey) showing a QR code of text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The writer scales the code to the requested size, with a margin, so every pixel of the
		// matrix maps to one frame pixel.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 is width times height luminance bytes followed by half as many interleaved colour
		// bytes. For example, 640x480 gives 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		// 128 is the neutral colour value, so the colour half leaves the picture grey; the
		// luminance half is overwritten below.
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules become luminance 0 and light ones 255.
				nv21[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		return nv21;
	}

	/** Delivers a push service broadcast to the receiver the manifest names for it, as the system does. */
	private void push(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must be declared for the action. It is created by reflection and
		// called on the test thread.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	/** Sets the phone's local time of day to hour:minute:30 by moving it to a matching time zone. */
	private static void clockAt(int hour, int minute) {
		long day = 24 * 3600 * 1000L;
		// The offset is the wanted time of day minus the current UTC time of day, taken modulo one
		// day. For example, at 02:00:00 UTC, a target of 10:25:30 gives 8h25m30s. The :30 seconds
		// leave half a minute either way before the minute changes.
		long offset = Math.floorMod((hour * 60 + minute) * 60000L + 30000 - System.currentTimeMillis(), day);
		// Offsets over half a day are moved to the negative side, which keeps them within plus or
		// minus twelve hours. SimpleTimeZone has no daylight saving, so the offset stays fixed.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
	}

	@Test
	public void shareAGoodsOffersItsNameAndLink() {
		// The detail screen is built for goods id "1"; the shared text must end with that goods'
		// page link.
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent(app, GoodsDetailActivity.class).putExtra("id", "1")).setup().get();
		App.settle();
		detail.findViewById(com.mx.syvinia.R.id.right_share_btn).performClick();
		String text = shared(detail);
		assertTrue(text, text.contains("Smart Phone X1"));
		assertTrue(text, text.endsWith(" " + HttpURL.BASE + "page/detail/uid/1/id/1"));
	}

	@Test
	public void theQrScreenShowsTheStoreCodeAndAScanShowsItsText() throws Exception {
		WelcomeActivity welcome = launch();
		// One button of the update prompt lets the app go on to the home screen.
		prompt().findViewById(R.string.hello_world).performClick();
		HomeActivity home = App.next(welcome, HomeActivity.class);
		home.findViewById(R.string.become_invalid).performClick();
		BarCodeTestActivity qr = App.next(home, BarCodeTestActivity.class);
		ImageView code = qr.findViewById(com.mx.syvinia.R.id.iv_qr_image);
		// The bitmap on the QR screen must decode to the store link.
		assertEquals(STORE_LINK, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));

		// The camera permission is granted before the scan button is pressed, so the capture
		// screen opens.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		qr.findViewById(com.mx.syvinia.R.id.btn_scan_barcode).performClick();
		CaptureActivity capture = App.next(qr, CaptureActivity.class);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// No real surface exists, so the surface callback and one preview frame are delivered by
		// hand; the camera argument is null.
		capture.surfaceCreated(preview.getHolder());
		capture.onPreviewFrame(frame("tel:4001234567", 640, 480), null);
		App.waitFor(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture screen's result is handed back to the QR screen as the system would, and the
		// QR screen must show the scanned text.
		shadowOf(qr).receiveResult(new Intent(qr, CaptureActivity.class), Activity.RESULT_OK,
				shadowOf(capture).getResultIntent());
		TextView result = qr.findViewById(com.mx.syvinia.R.id.tv_scan_result);
		assertEquals("tel:4001234567", result.getText().toString());
	}

	@Test
	public void theQrScreenSharesTheStoreLinkOrTheScannedText() {
		BarCodeTestActivity qr = Robolectric.buildActivity(BarCodeTestActivity.class).setup().get();
		qr.findViewById(com.mx.syvinia.R.id.qr_code_share).performClick();
		String own = shared(qr);
		assertTrue(own, own.contains(STORE_LINK));

		qr.findViewById(com.mx.syvinia.R.id.btn_scan_barcode).performClick();
		// The capture activity that the scan button queued is taken off the queue, so shared reads
		// the chooser next.
		shadowOf(qr).getNextStartedActivity();
		shadowOf(qr).receiveResult(new Intent(qr, CaptureActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("result", "scanned words"));
		qr.findViewById(com.mx.syvinia.R.id.qr_code_share).performClick();
		// After a scan, the share is the scanned text, a space, then the store link.
		assertEquals("scanned words " + STORE_LINK, shared(qr));

		qr.findViewById(com.mx.syvinia.R.id.btn_scan_my_qrcode).performClick();
		assertEquals(View.VISIBLE, qr.findViewById(com.mx.syvinia.R.id.my_qr_code).getVisibility());
		qr.findViewById(com.mx.syvinia.R.id.qr_code_share).performClick();
		// Going back to the own-code view shares the same text as before the scan.
		assertEquals(own, shared(qr));
	}

	@Test
	public void anOrderReminderInItsTimeWindowShowsANotificationThatOpensTheApp() throws Exception {
		launch();
		// Launching starts the reminder service; its intent is reused below to build the service.
		Intent reminders = shadowOf(app).getNextStartedService();
		assertEquals(StartPushService.class.getName(), reminders.getComponent().getClassName());

		// 10:25 lies inside a reminder window, so the first run posts one notification, with id 1.
		clockAt(10, 25);
		ServiceController<StartPushService> service =
				Robolectric.buildService(StartPushService.class, reminders).create().startCommand(0, 1);
		App.waitFor(() -> shadowOf(notifications).size() == 1);
		Notification reminder = shadowOf(notifications).getNotification(1);
		assertEquals("Corner Shop", reminder.extras.getString(Notification.EXTRA_TITLE));
		// Sending the notification's intent opens the launcher.
		reminder.contentIntent.send();
		started(WelcomeActivity.class);
		// Destroying the service stops its handler from posting again after the test.
		service.destroy();
	}

	@Test
	public void theRemindersAreAskedForOnlyInsideTheirWindows() throws Exception {
		StartPushService service = Robolectric.buildService(StartPushService.class).create().get();
		// The private handler is read by reflection so that each check runs exactly when the test
		// sends message 1.
		Field field = StartPushService.class.getDeclaredField("handler");
		field.setAccessible(true);
		Handler clock = (Handler) field.get(service);
		StringBuilder polled = new StringBuilder();
		// Times on both sides of each window's edges, plus one afternoon time outside every
		// window.
		int[][] times = {{10, 19}, {10, 20}, {10, 35}, {10, 36}, {20, 20}, {15, 25}};
		for (int[] time : times) {
			clockAt(time[0], time[1]);
			clock.sendEmptyMessage(1);
			App.settle();
			// a shown reminder is noted by the first word of its text: each window has its own
			String shown = shadowOf(notifications).size() == 1
					? shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString().split(" ")[0]
					: "-";
			polled.append(time[0]).append(':').append(time[1]).append(shown).append(' ');
			// Clearing notifications between times keeps each entry down to the one the current
			// time produced.
			notifications.cancelAll();
		}
		// The expected string shows the morning window includes 10:20 and 10:35 but not 10:19 or
		// 10:36, the evening window includes 20:20, and 15:25 falls outside both.
		assertEquals("10:19- 10:20Fresh 10:35Fresh 10:36- 20:20Evening 15:25- ", polled.toString());
	}

	@Test
	public void aReminderRequestThatFailedIsAskedOnceAtTheNextRun() throws Exception {
		StartPushService service = Robolectric.buildService(StartPushService.class).create().get();
		Field field = StartPushService.class.getDeclaredField("handler");
		field.setAccessible(true);
		final Handler clock = (Handler) field.get(service);
		// The port comes from the shop.port system property, or ShopServer's default.
		int port = Integer.getInteger("shop.port", ShopServer.DEFAULT_PORT);
		clockAt(10, 20);
		// The server is started and stopped at once, so the request at 10:20 fails; the server is
		// up again before the next run.
		ShopServer.start(port).stop();
		clock.sendEmptyMessage(1);
		App.settle();
		ShopServer.start(port);

		clockAt(10, 35);
		// The message is handled on a separate daemon thread, so a retry that never stops cannot
		// hang the test. join waits at most five seconds.
		Thread run = new Thread(() -> clock.dispatchMessage(clock.obtainMessage(1)));
		run.setDaemon(true);
		run.start();
		run.join(5000);
		assertFalse("the request is repeated without end", run.isAlive());
		App.settle();
		// Exactly one notification shows that the failed request was asked for once.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void aTappedPushNotificationOpensTheApp() throws Exception {
		// Tags are cleared first, so the launcher must set them to exactly the store's UID.
		JPushInterface.setAliasAndTags(app, null, new HashSet<String>());
		launch();
		assertEquals(Collections.singleton(Constant.UID), JPushInterface.getTags());

		push(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
		// The opened notification starts TestActivity. Built with that same intent, it starts the
		// launcher and finishes itself.
		TestActivity push = Robolectric.buildActivity(TestActivity.class, started(TestActivity.class)).setup().get();
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(push).getNextStartedActivity().getComponent().getClassName());
		assertTrue(push.isFinishing());
	}

	@Test
	public void customPushMessagesReachTheHomeScreenOnlyWhileItIsInFront() throws Exception {
		Intent message = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, "sale today");
		// Before the home screen is marked as being in front, the message is not forwarded.
		push(message);
		Constant.isForeground = true;
		push(message);
		push(new Intent(message).putExtra(JPushInterface.EXTRA_EXTRA, "{\"gid\":\"1\"}"));
		StringBuilder forwarded = new StringBuilder();
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (FORWARD.equals(sent.getAction())) {
				forwarded.append(sent.getStringExtra("message")).append('|').append(sent.getStringExtra("extras")).append(' ');
			}
		}
		// Only the two messages sent while in front are forwarded. The extras show as null when
		// the push had none.
		assertEquals("sale today|null sale today|{\"gid\":\"1\"} ", forwarded.toString());
	}

	@Test
	public void aNewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
		launch();
		Dialog prompt = prompt();
		LinearLayout lines = prompt.findViewById(R.string.home_event_text);
		// The prompt shows three lines of release notes; the second one names the new feature.
		assertEquals(3, lines.getChildCount());
		assertEquals("Points shop", ((TextView) lines.getChildAt(1)).getText().toString());
		// Pressing this button closes the prompt and goes on to the home screen while the download
		// starts.
		prompt.findViewById(R.string.select_a_friend).performClick();
		assertFalse(prompt.isShowing());
		started(HomeActivity.class);

		Intent download = shadowOf(app).getNextStartedService();
		// Other services started by launch come first in the queue, so they are skipped until the
		// UpdateService intent is found.
		while (!UpdateService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(app).getNextStartedService();
		}
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		// The auto-cancel flag on notification 0 is what the test takes as the end of the
		// download.
		App.waitFor(() -> shadowOf(notifications).getNotification(0) != null
				&& (shadowOf(notifications).getNotification(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The notification's saved intent views the downloaded file, and that file holds the
		// server's package bytes.
		Intent install = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("placeholder apk", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void theUpdateIsKeptInTheAppsOwnFilesAndAFailedDownloadEndsTheService() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The update URL is set directly, so the service can run without the prompt.
		UPVersion.url = HttpURL.BASE + "apk/shop.apk";
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		App.waitFor(() -> shadowOf(notifications).getNotification(0) != null
				&& (shadowOf(notifications).getNotification(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent install = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
		// Even with external storage mounted, the package goes into the app's own files folder.
		assertEquals(app.getFilesDir(), new File(install.getData().getPath()).getParentFile());

		// Port 1 on the loopback address refuses the connection, and the service must stop itself.
		UPVersion.url = "http://127.0.0.1:1/shop.apk";
		UpdateService failing = Robolectric.buildService(UpdateService.class).create().startCommand(0, 2).get();
		App.waitFor(() -> shadowOf(failing).isStoppedBySelf());

		// downloaded again after the first package was removed, it still ends as a finished download
		final int[] outcome = new int[1];
		// The no-argument Handler uses the test thread's looper and records the last message code
		// it gets.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				outcome[0] = msg.what;
			}
		};
		for (int i = 0; i < 2; i++) {
			outcome[0] = 0;
			UpdateUtil.downLoadNewVesionApk(app, HttpURL.BASE + "apk/shop.apk", handler);
			// The wait ends on any code of 2 or more, and the test requires 3 each time. The
			// package is deleted between the two rounds.
			App.waitFor(() -> outcome[0] >= 2);
			assertEquals(3, outcome[0]);
			app.getFileStreamPath(UPVersion.apkName).delete();
		}
	}

	@Test
	public void theUpdatePromptCanBePutOffOrCancelledAndTheAppGoesOn() {
		launch();
		prompt().findViewById(R.string.hello_world).performClick();
		started(HomeActivity.class);
		launch();
		// The second prompt can be cancelled, and Back cancels it; both ways lead to the home
		// screen.
		assertTrue(shadowOf(prompt()).isCancelable());
		prompt().onBackPressed();
		started(HomeActivity.class);
		Intent service;
		// Only StartPushService was started, so neither putting off nor cancelling starts a
		// download.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(StartPushService.class.getName(), service.getComponent().getClassName());
		}
	}
}
