/*
 * Robolectric tests that drive the account screens the way a user would, by typing into fields and
 * clicking buttons. Results are read from the latest toast, whether the screen is finishing, the
 * token in Database.USER_MAP and the saved preferences. The helpers build on one another: signUp
 * and fillRegister go through the register screen, startAs saves an account before starting the
 * app, and centre and menu reach the personal centre. After each action App.settle is called
 * before the checks.
 */
package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mx.dalvera.R;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.ChangePassWordActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: register, log in, log out, change the password, log in again at start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * An account these tests expect to log in with SEED_PASSWORD.
	 */
	static final String SEED_PHONE = "13800000000";
	static final String SEED_PASSWORD = "123456";

	/**
	 * Used to resolve the expected toast texts.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test.
		App.reset();
	}

	/** A phone number no test has used yet. */
	static String newPhone() {
		// Takes the last 8 digits of nanoTime after "139", making 11 digits. Example:
		// "48213377401992" gives "13977401992".
		String n = String.valueOf(System.nanoTime());
		return "139" + n.substring(n.length() - 8);
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The user comes back to activity from the screen opened over it: it stops, then starts again. */
	static void comeBack(Activity activity) {
		// Runs the callbacks in the order of a return from another screen; the settle afterwards
		// comes before any check of what the screen shows.
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(activity);
		in.callActivityOnStop(activity);
		in.callActivityOnRestart(activity);
		in.callActivityOnStart(activity);
		in.callActivityOnResume(activity);
		App.settle();
	}

	/** Opens the personal centre tab and returns its page. */
	static View centre(HomeActivity home) {
		home.findViewById(R.string.determine).performClick();
		ViewPager pager = (ViewPager) home.findViewById(R.string.nex_again_say);
		// The page is taken from the adapter at position 4.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView();
	}

	/** Signs a new user up through the register screen; the saved account is then logged in at start. */
	static String signUp(String password) {
		String phone = newPhone();
		// setup() takes the activity through create, start and resume.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(register, phone, password, password);
		App.settle();
		// Success is detected by the register screen finishing.
		assertTrue(register.isFinishing());
		return phone;
	}

	static void fillRegister(RegisterActivity register, String phone, String password, String affirm) {
		type(register, R.string.order_dialog_btn2, phone);
		type(register, R.string.wifi_not_open, password);
		type(register, com.mx.syvinia.R.id.affirm_password, affirm);
		register.findViewById(R.string.sure_cancel_order).performClick();
	}

	/** Starts the app with this account saved, as after an earlier login. */
	static HomeActivity startAs(String phone, String password) {
		// Reset comes first so the account written next is what the fresh start reads. The
		// password is stored as its MD5 hash, the same form the login tests find saved.
		App.reset();
		PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone)
				.putString("pwd_account", EncodeUtils.MD5(password)).commit();
		return App.start();
	}

	static boolean loggedIn() {
		// Logged in means USER_MAP exists and holds a non-empty token.
		return Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0;
	}

	private LoginActivity login(LoginActivity login, String phone, String password) {
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
		App.settle();
		return login;
	}

	/** Opens the menu of the personal centre's top right button, as a logged-in user sees it. */
	private View menu(View centre) {
		centre.findViewById(com.mx.syvinia.R.id.editor_btn).performClick();
		// Fails if no popup is showing. Logged out, the same button opens the login screen
		// instead, as the first test shows.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	// ---- one test per job

	@Test
	public void registerFromThePersonalCentreComesBackLoggedInWithTheSignUpPoints() {
		HomeActivity home = App.start();
		View centre = centre(home);
		centre.findViewById(com.mx.syvinia.R.id.editor_btn).performClick();
		LoginActivity login = App.next(home, LoginActivity.class);
		login.findViewById(R.id.register).performClick();
		RegisterActivity register = App.next(login, RegisterActivity.class);

		// A 7-digit phone is refused with a toast and nobody is logged in.
		fillRegister(register, "1390000", "secret1", "secret1");
		assertEquals(context.getString(R.id.my_layout_title), toast());
		assertFalse(loggedIn());

		String phone = newPhone();
		fillRegister(register, phone, "secret1", "secret1");
		App.settle();
		assertTrue(register.isFinishing());
		// Success logs in at once and saves the "regjfnum" flag and the password hash.
		assertTrue(loggedIn());
		assertEquals("Y", PreferenceHelper.getMyPreference().getSetting().getString("regjfnum", ""));
		assertEquals(EncodeUtils.MD5("secret1"), PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", ""));

		// Back on home, the centre shows the new phone and "100" followed by a tab and the points
		// label.
		comeBack(home);
		assertEquals(phone, text(centre, R.string.toast_reminder_colourful16));
		assertEquals("100\t" + context.getString(R.id.main_pull_refresh_view2), text(centre, R.string.login_failed));
	}

	@Test
	public void logInIsRefusedWithAWrongPasswordThenAcceptsTheRightOne() {
		HomeActivity home = App.start();
		View centre = centre(home);
		centre.findViewById(R.string.please_sure_password).performClick();
		LoginActivity login = App.next(home, LoginActivity.class);

		// A wrong password keeps the login screen open with its message.
		login(login, SEED_PHONE, "654321");
		assertEquals(context.getString(R.id.check_login), toast());
		assertFalse(login.isFinishing());
		assertFalse(loggedIn());

		login(login, SEED_PHONE, SEED_PASSWORD);
		assertTrue(login.isFinishing());
		assertTrue(loggedIn());
		assertEquals(EncodeUtils.MD5(SEED_PASSWORD), PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", ""));
		comeBack(home);
		assertEquals(SEED_PHONE, text(centre, R.string.toast_reminder_colourful16));
		assertEquals(context.getString(R.id.event_goods_title), text(centre, com.mx.syvinia.R.id.editor_btn_text));
	}

	@Test
	public void logOutFromThePersonalCentreMenu() {
		View centre = centre(startAs(SEED_PHONE, SEED_PASSWORD));
		assertTrue(loggedIn());

		// The logout item opens a confirm dialog whose positive button logs out.
		menu(centre).findViewById(R.string.contact_address).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.positiveButton).performClick();
		App.settle();

		// Logging out drops the whole map, not just the token.
		assertNull(Database.USER_MAP);
		assertEquals(context.getString(R.id.reply_content), text(centre, com.mx.syvinia.R.id.editor_btn_text));
		assertEquals(context.getString(R.id.event_content), text(centre, R.string.toast_reminder_colourful16));
	}

	@Test
	public void changeThePasswordThenLogInWithTheNewOne() {
		// A fresh account, so the seed account's password is never changed.
		String phone = signUp("oldpass1");
		HomeActivity home = App.start();
		menu(centre(home)).findViewById(R.string.detailed_address).performClick();
		ChangePassWordActivity change = App.next(home, ChangePassWordActivity.class);

		type(change, R.string.share_to, "oldpass1");
		type(change, R.string.share, "newpass1");
		type(change, R.string.multi_share, "newpass1");
		change.findViewById(R.string.share_completed).performClick();
		App.settle();
		assertEquals(context.getString(R.id.price2), toast());
		assertTrue(change.isFinishing());

		// Clears the session so the new login screen starts from scratch; the old password must
		// now fail.
		Database.USER_MAP = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, phone, "oldpass1");
		assertFalse(loggedIn());
		login(login, phone, "newpass1");
		assertTrue(loggedIn());
	}

	@Test
	public void theAppLogsTheSavedAccountInAgainAtStart() {
		// Each startAs resets first, so a wrong saved password leaves the user logged out and the
		// right one logs in.
		startAs(SEED_PHONE, "654321");
		assertFalse(loggedIn());

		View centre = centre(startAs(SEED_PHONE, SEED_PASSWORD));
		assertTrue(loggedIn());
		assertEquals(SEED_PHONE, text(centre, R.string.toast_reminder_colourful16));
	}

	// ---- the rules they rest on

	@Test
	public void registerChecksEachFieldInTurnAndSendsNothingUntilAllPass() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each case holds phone, password, confirmation and expected message, in the order the
		// fields are checked. A 5-character and a 21-character password get the same message.
		Object[][] cases = {
				{ "", "secret1", "secret1", R.id.my_layout },
				{ "1390000 000", "secret1", "secret1", R.id.mycenter_head },
				{ newPhone(), "", "", R.id.mycenter_head_image },
				{ newPhone(), "sec ret1", "sec ret1", R.id.mycenter_head_account_num },
				{ newPhone(), "12345", "12345", R.id.mycenter_head_data },
				{ newPhone(), "123456789012345678901", "123456789012345678901", R.id.mycenter_head_data },
				{ newPhone(), "secret1", "", R.id.my_after_service },
				{ newPhone(), "secret1", "secret2", R.id.my_warranty_card },
		};
		for (Object[] c : cases) {
			// Reset so each case reads only its own toast.
			ShadowToast.reset();
			fillRegister(register, (String) c[0], (String) c[1], (String) c[2]);
			App.settle();
			assertEquals(context.getString((Integer) c[3]), toast());
			assertFalse(register.isFinishing());
		}
		// None of the refused attempts left a session.
		assertNull(Database.USER_MAP);
	}

	@Test
	public void registeringATakenPhoneIsRefusedAndKeepsTheScreen() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The seed phone is already registered.
		fillRegister(register, SEED_PHONE, "secret1", "secret1");
		App.settle();
		assertEquals(context.getString(R.id.colleciton_listview), toast());
		assertFalse(register.isFinishing());
		assertNull(Database.USER_MAP);
	}

	@Test
	public void logInNeedsAPhoneAndAPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty phone is reported first, then an empty password.
		login(login, "", SEED_PASSWORD);
		assertEquals(context.getString(R.id.my_layout), toast());
		login(login, SEED_PHONE, "");
		assertEquals(context.getString(R.id.mycenter_head_image), toast());
		assertFalse(login.isFinishing());
		assertNull(Database.USER_MAP);
	}

	@Test
	public void changePasswordChecksEachFieldAndAWrongOldPasswordIsRefused() {
		// Logged in as the seed account; the change screen is built directly.
		startAs(SEED_PHONE, SEED_PASSWORD);
		ChangePassWordActivity change = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
		// Fields are old, new and confirmation. Only the last case passes every field check and is
		// refused for the wrong old password.
		Object[][] cases = {
				{ "", "newpass1", "newpass1", R.id.content_area },
				{ "12345", "newpass1", "newpass1", R.id.mycenter_head_data },
				{ "oldpass1", "", "", R.id.attribute },
				{ "oldpass1", "123456789012345678901", "123456789012345678901", R.id.mycenter_head_data },
				{ "oldpass1", "newpass1", "", R.id.my_after_service },
				{ "oldpass1", "newpass1", "newpass2", R.id.my_warranty_card },
				{ "wrongpw1", "newpass1", "newpass1", R.id.cost_integral },
		};
		for (Object[] c : cases) {
			ShadowToast.reset();
			type(change, R.string.share_to, (String) c[0]);
			type(change, R.string.share, (String) c[1]);
			type(change, R.string.multi_share, (String) c[2]);
			change.findViewById(R.string.share_completed).performClick();
			App.settle();
			assertEquals(context.getString((Integer) c[3]), toast());
			assertFalse(change.isFinishing());
		}
		// The seed password still logs in, so no refused case changed it.
		Database.USER_MAP = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login(login, SEED_PHONE, SEED_PASSWORD).isFinishing());
	}

	@Test
	public void cancellingTheLogOutKeepsTheUserLoggedIn() {
		View centre = centre(startAs(SEED_PHONE, SEED_PASSWORD));
		menu(centre).findViewById(R.string.contact_address).performClick();
		// The negative button leaves the session and the centre's button text unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertTrue(loggedIn());
		assertEquals(context.getString(R.id.event_goods_title), text(centre, com.mx.syvinia.R.id.editor_btn_text));
	}

	@Test
	public void loginGatedButtonsOfThePersonalCentreOpenTheLoginScreenWhenLoggedOut() {
		HomeActivity home = App.start();
		View centre = centre(home);
		int[] gated = { R.string.verification_code_iswrong, R.string.please_sure_password, R.string.hasnot_been,
				R.string.password_isnot_consistent, R.string.toast_reminder_colourful14 };
		for (int id : gated) {
			centre.findViewById(id).performClick();
			// getNextStartedActivity consumes the intent, so each loop turn sees only its own
			// click's start.
			Intent started = shadowOf(home).getNextStartedActivity();
			assertNotNull(started);
			assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		}
	}
}
