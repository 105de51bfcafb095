package com.mx.talbetia;

import static com.mx.talbetia.AccountJobsTest.SEED_PASSWORD;
import static com.mx.talbetia.AccountJobsTest.SEED_PHONE;
import static com.mx.talbetia.AccountJobsTest.centre;
import static com.mx.talbetia.AccountJobsTest.comeBack;
import static com.mx.talbetia.AccountJobsTest.signUp;
import static com.mx.talbetia.AccountJobsTest.startAs;
import static com.mx.talbetia.AccountJobsTest.text;
import static com.mx.talbetia.AccountJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dalvera.R;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.AboutOurActivity;
import com.mx.talbetia.lord.ui.activity.AfterServiceActivity;
import com.mx.talbetia.lord.ui.activity.GameActivtiy;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.HtmlGraphicDetailsActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MessageBoxActivity;
import com.mx.talbetia.lord.ui.activity.ShearPicturesActivity;
import com.mx.talbetia.lord.ui.activity.WarrantyCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The personal centre and service jobs: messages, avatar, after-sales, warranty, about, games. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so counts such as before + 1 and the preference values asserted
		// below start from the state App.reset() leaves.
		App.reset();
	}

	/** The gallery's answer to a query for a picked picture: its file path. */
	public static class Gallery extends ContentProvider {

		/**
		 * Static, so a test sets it before the provider is queried, and it stays set for later
		 * tests in the same run.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The same type for every uri.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert gives no uri, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Clicks item in the personal centre of home and returns the activity of type that the click
	 * started.
	 */
	private static <T extends Activity> T open(HomeActivity home, int item, Class<T> type) {
		centre(home).findViewById(item).performClick();
		return App.next(home, type);
	}

	private static ListAdapter adapter(Activity activity, int list) {
		return ((ListView) activity.findViewById(list)).getAdapter();
	}

	/**
	 * Builds the row from the adapter with no view to reuse, so it shows the item data as it is at
	 * the time of the call, not what was drawn earlier.
	 */
	private static View row(Activity activity, int list, int position) {
		ListView view = (ListView) activity.findViewById(list);
		return view.getAdapter().getView(position, null, view);
	}

	/**
	 * Types text and presses the positive button, then calls App.settle() before returning. It
	 * returns the same dialog so a second text can be sent through it.
	 */
	private static Dialog send(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.dialog_editText)).setText(text);
		dialog.findViewById(R.id.positiveButton).performClick();
		App.settle();
		return dialog;
	}

	/**
	 * A drawable built from a bitmap has no resource id recorded, which is how the tests tell a
	 * loaded picture from a drawable resource such as R.drawable.head.
	 */
	private static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	// ---- one test per job

	@Test
	public void askAQuestionInTheMessageBoxAndSeeItListed() {
		signUp("secret1");
		HomeActivity home = App.start();
		MessageBoxActivity box = open(home, R.string.register_now, MessageBoxActivity.class);
		// Counted first, so the new question is found at index before, the end of the list.
		int before = adapter(box, R.string.verification_code).getCount();

		box.findViewById(com.mx.syvinia.R.id.editor_btn).performClick();
		// An empty question keeps the dialog open and shows no toast.
		Dialog dialog = send(ShadowDialog.getLatestDialog(), "");
		assertTrue(dialog.isShowing());
		assertNull(ShadowToast.getLatestToast());

		send(dialog, "Do you repair speakers?");
		assertEquals(context.getString(R.id.integral_goods_listview), toast());
		assertFalse(dialog.isShowing());
		ListAdapter list = adapter(box, R.string.verification_code);
		assertEquals(before + 1, list.getCount());
		assertTrue(text(row(box, R.string.verification_code, before), R.string.forgot_password)
				.contains("Do you repair speakers?"));
		// OMESID holds the message count after the question: with before = 3 it is "4".
		assertEquals(String.valueOf(before + 1), PreferenceHelper.getMyPreference().getSetting().getString("OMESID", ""));
	}

	@Test
	public void theHomePageMarksNewMessagesUntilTheMessageBoxIsOpened() {
		HomeActivity home = App.start();
		TextView box = (TextView) home.findViewById(R.string.commodity_description);
		// Index 1 of getCompoundDrawables() is the top drawable.
		assertEquals(R.drawable.the_message_box_log2, resourceOf(box.getCompoundDrawables()[1]));

		box.performClick();
		App.next(home, MessageBoxActivity.class);
		comeBack(home);
		assertEquals(R.drawable.the_message_box_log, resourceOf(box.getCompoundDrawables()[1]));

		// had the box been opened while it was empty, the messages now listed count as new
		PreferenceHelper.getMyPreference().getEditor().putString("OLD_MESID", "[]").putString("OMESID", "0").commit();
		// Coming back reads the changed values again, so the mark returns without the box being
		// reopened.
		comeBack(home);
		assertEquals(R.drawable.the_message_box_log2, resourceOf(box.getCompoundDrawables()[1]));
	}

	@Test
	public void cropAPickedPictureAndSeeItAsTheAvatar() throws Exception {
		File picture = File.createTempFile("picked", ".png");
		// 200 by 100, wider than tall, so the quarter turn below shows as the width going from 200
		// to 100.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", picture);
		Gallery.path = picture.getPath();
		// The authority must match the uri in the pick result below, or the query never reaches
		// Gallery.
		Robolectric.setupContentProvider(Gallery.class, "e1.gallery");

		HomeActivity home = startAs(SEED_PHONE, SEED_PASSWORD);
		View centre = centre(home);
		centre.findViewById(R.string.toast_reminder_colourful14).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShearPicturesActivity shear = App.next(home, ShearPicturesActivity.class);
		Intent pick = shadowOf(shear).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick is answered with a content uri that Gallery resolves to the path of picture.
		shadowOf(shear).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://e1.gallery/1")));
		App.settle();

		ImageView crop = (ImageView) shear.findViewById(com.mx.syvinia.R.id.id_clipImageLayout);
		assertEquals(200, crop.getDrawable().getIntrinsicWidth());
		shear.findViewById(com.mx.syvinia.R.id.rotating_btn).performClick();
		// A quarter turn swaps width and height: 200 by 100 becomes 100 by 200.
		assertEquals(100, crop.getDrawable().getIntrinsicWidth());
		shear.findViewById(com.mx.syvinia.R.id.save_btn).performClick();
		assertTrue(shear.isFinishing());
		assertNotEquals("", PreferenceHelper.getMyPreference().getSetting().getString("HeadPortrait", ""));

		comeBack(home);
		Drawable avatar = ((ImageView) centre.findViewById(R.string.toast_reminder_colourful14)).getDrawable();
		assertTrue(avatar instanceof BitmapDrawable);
		// A bitmap not created from R.drawable.head means the saved picture replaced the default
		// avatar.
		assertNotEquals(R.drawable.head, resourceOf(avatar));
	}

	@Test
	public void afterSalesShowsTheServiceDetailsOfTheServer() {
		AfterServiceActivity service = open(App.start(), R.string.toast_reminder_colourful17, AfterServiceActivity.class);
		// The decor view is searched so that ids anywhere in the window are found.
		View screen = service.getWindow().getDecorView();
		assertEquals("88 Market Street, Springfield, service desk", text(screen, cn.sharesdk.R.id.address));
		assertEquals("Mr. Lee", text(screen, cn.sharesdk.R.id.contact));
		assertEquals("4000000002", text(screen, cn.sharesdk.R.id.phone));
	}

	@Test
	public void warrantyCardsShowWithTheirRepairRecords() {
		WarrantyCardActivity cards = open(startAs(SEED_PHONE, SEED_PASSWORD), R.string.password_isnot_consistent,
				WarrantyCardActivity.class);
		assertEquals(2, adapter(cards, cn.sharesdk.R.id.result_bxk_listview).getCount());

		View first = row(cards, cn.sharesdk.R.id.result_bxk_listview, 0);
		assertEquals("Smart Phone X1", text(first, cn.sharesdk.R.id.product_name));
		// The records block shows only after warranty_record is clicked.
		first.findViewById(cn.sharesdk.R.id.warranty_record).performClick();
		assertEquals(View.VISIBLE, first.findViewById(cn.sharesdk.R.id.warranty_record_lay).getVisibility());
		android.view.ViewGroup records = (android.view.ViewGroup) first.findViewById(cn.sharesdk.R.id.have_record);
		assertEquals(2, records.getChildCount());
		assertEquals("Screen replaced under warranty", text(records.getChildAt(0), cn.sharesdk.R.id.record_warranty_describe));

		View second = row(cards, cn.sharesdk.R.id.result_bxk_listview, 1);
		assertEquals(cn.sharesdk.R.drawable.offline,
				resourceOf(((ImageView) second.findViewById(cn.sharesdk.R.id.image_view)).getDrawable()));
	}

	@Test
	public void aboutUsShowsTheTextOfTheServer() {
		AboutOurActivity about = open(App.start(), R.string.login_failed2, AboutOurActivity.class);
		View screen = about.getWindow().getDecorView();
		assertEquals("Corner Shop Ltd.", text(screen, cn.sharesdk.R.string.weibo_upload_content));
		assertTrue(text(screen, cn.sharesdk.R.string.wechat_client_inavailable)
				.startsWith("88 Market Street, Springfield\nOpen 9:00 to 21:00 every day\n"));
		assertEquals("1.0", text(screen, cn.sharesdk.R.string.google_plus_client_inavailable));
	}

	@Test
	public void theGameCentreListsItsGamesAndAFailedDownloadCanBeTriedAgain() {
		final GameActivtiy games = open(App.start(), R.string.in_registered, GameActivtiy.class);
		assertEquals(5, adapter(games, R.string.choose_contact_address).getCount());

		// Games come from hosts on the internet: this one is pointed at a closed local port.
		@SuppressWarnings("unchecked")
		Map<String, Object> game = (Map<String, Object>) adapter(games, R.string.choose_contact_address).getItem(2);
		// Port 1 on loopback refuses the connection, so the download fails without leaving the
		// machine.
		game.put("urls", "http://127.0.0.1:1/game.apk");
		// The button text before the click; it changes during the download and must return to this
		// value once the download fails.
		final String offered = text(row(games, R.string.choose_contact_address, 2), R.string.event_goods);
		row(games, R.string.choose_contact_address, 2).findViewById(R.string.event_goods).performClick();
		assertNotEquals(offered, text(row(games, R.string.choose_contact_address, 2), R.string.event_goods));

		// row() builds the row again on each poll, so the check sees the current text.
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offered.equals(text(row(games, R.string.choose_contact_address, 2), R.string.event_goods));
			}
		});

		// tried again from the shop server, it is handed to the installer from the app's own files
		game.put("urls", HttpURL.BASE + "apk/game.apk");
		row(games, R.string.choose_contact_address, 2).findViewById(R.string.event_goods).performClick();
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(games).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(games).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer is pointed at a file directly inside getFilesDir().
		assertEquals(games.getFilesDir(), new File(install.getData().getPath()).getParentFile());

		// an installed game without the start page named for it leaves the list as it is
		PackageInfo installed = new PackageInfo();
		installed.packageName = (String) ((Map<?, ?>) adapter(games, R.string.choose_contact_address).getItem(0)).get("packageNames");
		shadowOf(games.getPackageManager()).installPackage(installed);
		// With checkActivities(true), Robolectric throws when a started intent resolves to no
		// declared activity. The click must survive that, and the list screen stays open.
		shadowOf(games.getApplication()).checkActivities(true);
		row(games, R.string.choose_contact_address, 0).findViewById(R.string.event_goods).performClick();
		assertFalse(games.isFinishing());
	}

	@Test
	public void convenienceServicesOpenTheServersPage() throws Exception {
		HomeActivity home = App.start();
		centre(home).findViewById(R.string.registration_successful).performClick();
		// Peeking leaves the intent queued for App.next below.
		Intent started = shadowOf(home).peekNextStartedActivity();
		assertEquals(HttpURL.HTTP_LOGIN16, started.getStringExtra("strUrl"));
		assertEquals(context.getString(R.id.total_sum_check_title), started.getStringExtra("title"));
		HtmlGraphicDetailsActivity page = App.next(home, HtmlGraphicDetailsActivity.class);
		assertEquals(HttpURL.HTTP_LOGIN16,
				shadowOf((android.webkit.WebView) page.findViewById(R.string.the_consignee)).getLastLoadedUrl());
		// A real request to the same url, so the page the app opens has to answer 200 from the
		// server.
		HttpURLConnection get = (HttpURLConnection) new URL(HttpURL.HTTP_LOGIN16).openConnection();
		assertEquals(200, get.getResponseCode());
	}

	// ---- the rules they rest on

	@Test
	public void askingOrReplyingWhileLoggedOutOpensTheLoginScreen() {
		MessageBoxActivity box = open(App.start(), R.string.register_now, MessageBoxActivity.class);
		box.findViewById(com.mx.syvinia.R.id.editor_btn).performClick();
		row(box, R.string.verification_code, 0).findViewById(R.string.registered).performClick();
		// Asking and replying each queue one login intent, taken here in the order clicked.
		for (int i = 0; i < 2; i++) {
			Intent login = shadowOf(box).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals("home", login.getStringExtra("from"));
		}
	}

	@Test
	public void aReplyToAMessageIsSentWithTheMessageInItsTitle() {
		signUp("secret1");
		MessageBoxActivity box = open(App.start(), R.string.register_now, MessageBoxActivity.class);
		int before = adapter(box, R.string.verification_code).getCount();
		String first = (String) ((Map<?, ?>) adapter(box, R.string.verification_code).getItem(0)).get("content");

		row(box, R.string.verification_code, 0).findViewById(R.string.registered).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title is the title string followed by the content of the first message.
		assertEquals(context.getString(R.id.home_page_title) + first, text(dialog.getWindow().getDecorView(), R.id.dialog_title));
		send(dialog, "Thanks");
		assertFalse(dialog.isShowing());
		assertEquals(before + 1, adapter(box, R.string.verification_code).getCount());
	}

	@Test
	public void aUserWithoutCardsIsToldSo() {
		signUp("secret1");
		WarrantyCardActivity cards = open(App.start(), R.string.password_isnot_consistent, WarrantyCardActivity.class);
		assertEquals(View.VISIBLE, cards.findViewById(cn.sharesdk.R.id.no_warranty_card).getVisibility());
		assertEquals(View.GONE, cards.findViewById(cn.sharesdk.R.id.result_bxk_listview).getVisibility());
	}

	@Test
	public void aCameraPictureIsShownForCroppingAndACancelledPickClosesTheScreen() {
		ShearPicturesActivity camera = Robolectric.buildActivity(ShearPicturesActivity.class,
				new Intent().putExtra("type", "Camera")).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		assertEquals(160, ((ImageView) camera.findViewById(com.mx.syvinia.R.id.id_clipImageLayout)).getDrawable()
				.getIntrinsicWidth());

		ShearPicturesActivity photo = Robolectric.buildActivity(ShearPicturesActivity.class,
				new Intent().putExtra("type", "Photo")).setup().get();
		// A cancelled pick brings no data and finishes the screen.
		shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(photo.isFinishing());
	}
}
