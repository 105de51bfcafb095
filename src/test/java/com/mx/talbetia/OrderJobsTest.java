/*
 * Drives the app's order screens under Robolectric against a live shop server reached over local
 * HTTP, and checks each job both on screen and in the server's own data. The server helper posts a
 * JSON request with the user id always included and returns the decoded reply; newUser and login
 * fill the token field, which every later server call reads. A typical test seeds data on the
 * server, starts or opens screens, clicks and presses dialog buttons, and then checks toasts,
 * views and server rows. Each UI step is followed by App.settle before the next assertion reads
 * the screen.
 */
package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.dalvera.R;
import com.mx.talbetia.lord.adapter.CheckOrderAdapter;
import com.mx.talbetia.lord.adapter.MyOrderAdapter;
import com.mx.talbetia.lord.adapter.OrderDetailAdapter;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.ui.activity.AddressActivity;
import com.mx.talbetia.lord.ui.activity.AddressEditActivity;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.activity.MyOrderActivity;
import com.mx.talbetia.lord.ui.activity.MyOrderDetailActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/**
 * Checkout, addresses, online payment, my orders, order detail, cancel, confirm receipt, delete
 * and shipment tracking, against the shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Application context used for preferences, string lookups and views built outside an
	 * activity.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by login from Database.USER_MAP and passed to every server call that needs a signed-in
	 * user, so login must run before those calls.
	 */
	private String token;

	@Before
	public void setUp() {
		// Runs before every test so that no test starts from state left by an earlier one.
		App.reset();
	}

	// ---- Set-up and helpers

	/** Asks the shop server directly (set-up and checks): request name, then param keys and values. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> server(String name, Object... keyValues) {
		// uid goes in first, so a "uid" pair in keyValues would replace it.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		// keyValues are read as key/value pairs; an odd count throws at keyValues[i + 1], and a
		// non-String key throws ClassCastException.
		for (int i = 0; i < keyValues.length; i += 2) {
			param.put((String) keyValues[i], keyValues[i + 1]);
		}
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("request", name);
		request.put("param", param);
		try {
			// The port comes from the shop.port system property, falling back to the server's
			// default, so a run can point the tests at another port.
			int port = Integer.getInteger("shop.port", ShopServer.DEFAULT_PORT);
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(new Gson().toJson(request).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				// Gson decodes the reply into plain maps and lists, where JSON numbers would come
				// back as Double, so the checks compare against the strings the server sends.
				return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), Map.class);
			}
		} catch (Exception e) {
			// Any I/O or parse failure becomes an AssertionError, so a server problem fails the
			// test rather than being skipped.
			throw new AssertionError(e);
		}
	}

	/** The result list of a server reply, empty when it has none. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Map<String, Object> reply) {
		// A reply without a result, or with a null one, gives an empty list, so callers can use
		// isEmpty or size without a null check.
		return reply.get("result") == null ? Collections.<Map<String, Object>>emptyList()
				: (List<Map<String, Object>>) reply.get("result");
	}

	/** Registers a new user, logs it in as the app does and puts the goods into its cart. */
	private void newUser(String... cartGoods) {
		// Eight digits of the clock follow "139", e.g. nanoTime ending in ...00001234 gives
		// "13900001234", so each run normally registers a phone not used before.
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		server("UREG", "phone", phone, "pwd", EncodeUtils.MD5("123456"));
		login(phone);
		for (String gid : cartGoods) {
			// pid is empty, so each gid goes into the cart without a spec.
			server("UCA", "gid", gid, "pid", "", "token", token);
		}
	}

	/** Logs in through the app's own login task, as the launcher does with a saved account. */
	private void login(String phone) {
		// Login goes through LoginTask rather than the server helper, so the app's own user state
		// is filled in the same way as in normal use.
		App.run(new LoginTask("", context, App.request("ULOGIN", "phone", phone, "pwd", EncodeUtils.MD5("123456"))));
		// The account is also saved to the "Setting" preferences that the launcher reads; commit
		// writes it before the next step.
		context.getSharedPreferences("Setting", 0).edit().putString("phone_account", phone).putString("pwd_account", EncodeUtils.MD5("123456")).commit();
		// Read only after App.run returns, since the token is taken from the map that LoginTask
		// fills.
		token = Database.USER_MAP.get("token");
	}

	/**
	 * Adds a default address (isdefault "1") with a fixed phone and street, so checkout and
	 * placeOrder find one.
	 */
	private void addAddress(String receiver) {
		server("UAA", "token", token, "receiver", receiver, "phone", "13912345678", "address", "1 Hill Street", "isdefault", "1");
	}

	/** Places an order of the goods on the server (set-up); returns its oid. */
	private String placeOrder(String paytype, String... gids) {
		// Each gid becomes a line with count "1" and no spec.
		List<Map<String, String>> goods = new ArrayList<Map<String, String>>();
		for (String gid : gids) {
			Map<String, String> line = new HashMap<String, String>();
			line.put("gid", gid);
			line.put("count", "1");
			line.put("pid", "");
			goods.add(line);
		}
		// Takes the first address on the server, so addAddress must run first; with no address
		// get(0) throws.
		String aid = (String) rows(server("UAL", "token", token)).get(0).get("id");
		// The order is placed directly on the server, not through the checkout screen; paytype is
		// passed through as given.
		return (String) server("UOA", "token", token, "goods", goods, "aid", aid, "paytype", paytype, "description", "").get("oid");
	}

	/**
	 * Reads the "order" map inside the result of a UOI reply; a reply without a result throws
	 * NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> order(String oid) {
		return (Map<String, Object>) ((Map<String, Object>) server("UOI", "token", token, "oid", oid).get("result")).get("order");
	}

	/** Starts a screen directly with the extras its callers pass. */
	private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// setClass changes the caller's intent in place, which lets one intent be reused to
		// restart the same screen, as the payment test does.
		ActivityController<T> c = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup();
		App.settle();
		return c;
	}

	/** The screen that from opened last, started. */
	private static <T extends Activity> ActivityController<T> open(final Activity from, Class<T> type) {
		// A one-element array lets the anonymous Callable hand the intent it found back out.
		final Intent[] started = new Intent[1];
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each started screen can
				// be opened only once.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		// Fails when the screen that was started is not the expected one, before any controller is
		// built for it.
		assertEquals(type.getName(), started[0].getComponent().getClassName());
		// Builds from the started intent itself, so the extras the caller put in reach the new
		// screen.
		ActivityController<T> c = Robolectric.buildActivity(type, started[0]).setup();
		App.settle();
		return c;
	}

	/** The same, with from stopped underneath as the system does, so that it can be come back to. */
	private static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
		// A screen that is already finishing is not paused and stopped again.
		if (!from.get().isFinishing()) {
			from.pause().stop();
		}
		return open(from.get(), type);
	}

	/** Comes back to a stopped screen once the one above it has closed. */
	private static void back(ActivityController<?> to) {
		// Restarting and resuming the same controller keeps the activity and its views, so a
		// ListView taken earlier still shows the refreshed rows.
		to.restart().resume();
		App.settle();
	}

	/**
	 * Clicks a view by id; findViewById returning null throws NullPointerException here.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		App.settle();
	}

	/** Presses the button with this text in the dialog shown last. */
	private void press(int textId) {
		// Only the dialog shown last is searched; if it has no visible button with that text, find
		// returns null and the click throws.
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button button = find(dialog.getWindow().getDecorView(), context.getString(textId));
		button.performClick();
		App.settle();
	}

	/**
	 * Searches depth-first in child order and returns the first visible Button whose text matches
	 * exactly; hidden matches are skipped.
	 */
	private static Button find(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text) && v.getVisibility() == View.VISIBLE) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the text of a TextView by id as a plain string.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * True only for VISIBLE; INVISIBLE and GONE both count as not shown.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Same visibility check, applied to a list row rather than a whole activity.
	 */
	private static boolean visible(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** A goods line of a checkout or an order as the server sends it. */
	private static LinkedHashTreeMap<String, String> line(String name, String value, String price, String dprice, String balance, String picture) {
		// LinkedHashTreeMap keeps the keys in insertion order; gid, jifen and count are fixed at
		// "9", "0" and "1" for every line.
		LinkedHashTreeMap<String, String> line = new LinkedHashTreeMap<String, String>();
		line.put("gid", "9");
		line.put("name", name);
		line.put("value", value);
		line.put("price", price);
		line.put("dprice", dprice);
		line.put("balance", balance);
		line.put("jifen", "0");
		line.put("count", "1");
		line.put("picture", picture);
		return line;
	}

	/**
	 * Text of the latest toast, null when none has been shown.
	 */
	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Prefixes the amount with the R.id.no_text string, e.g. "78.00" gives that string followed by
	 * "78.00", as the money views show it.
	 */
	private String money(String amount) {
		return context.getString(R.id.no_text) + amount;
	}

	/**
	 * Polls isFinishing through App.waitFor, for screens that finish only after the server has
	 * answered.
	 */
	private static void waitUntilFinished(final Activity a) {
		App.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Types into the address form and saves it. */
	private static void fillAddress(Activity edit, String name, String phone, String address) {
		((EditText) edit.findViewById(cn.sharesdk.R.id.name_editext)).setText(name);
		((EditText) edit.findViewById(cn.sharesdk.R.id.mobile_editext)).setText(phone);
		((EditText) edit.findViewById(cn.sharesdk.R.id.address_editext)).setText(address);
		// All three fields are set before each save, so nothing typed in an earlier call is left
		// over.
		click(edit, cn.sharesdk.R.id.save);
	}

	// ---- One test per job

	/** Two goods from the cart are ordered to the default address at the server's total. */
	@Test
	public void checkoutFromTheCartPlacesTheOrderAtTheServersTotal() {
		// Goods 5 and 7 go into the new user's cart, so the checkout opens with two lines.
		newUser("5", "7");
		addAddress("Ann");
		HomeActivity home = App.start();
		// The first click selects the cart on the home screen; the second buys what is in it.
		click(home, R.string.version_update);
		click(home, com.mx.syvinia.R.id.shopcar_buy);
		MyCheckOrderActivity check = open(home, MyCheckOrderActivity.class).get();
		// The receiver is shown with a leading tab.
		assertEquals("\tAnn", text(check, cn.sharesdk.R.string.kakaotalk_client_inavailable));
		assertEquals(2, ((ListView) check.findViewById(R.string.submit_goods_information)).getAdapter().getCount());
		// Freight 10.00 on top of the goods gives 78.00 in all; the server order below has sum
		// "78".
		assertEquals(money("10.00"), text(check, R.string.contact_canot_empty));
		assertEquals(money("78.00"), text(check, R.string.downloading));
		((EditText) check.findViewById(R.string.about_us)).setText("Ring twice");
		// Submitting shows a confirmation dialog, and the order is placed only after its button is
		// pressed.
		click(check, R.string.download);
		press(R.id.home_personal_center);
		waitUntilFinished(check);
		assertEquals(context.getString(R.id.kefu_phone), toast());
		// With a single order for this user, row 0 is the order just placed.
		Map<String, Object> placed = rows(server("UOL", "token", token, "id", "", "action", "")).get(0);
		assertEquals("78", placed.get("sum"));
		assertEquals("0", placed.get("type"));
		assertEquals("Ring twice", order((String) placed.get("oid")).get("description"));
		// Placing the order emptied the cart on the server.
		assertTrue(rows(server("UCL", "token", token)).isEmpty());
	}

	/** Paying online from the order detail; Alipay's PayTask answers unpaid unless told otherwise. */
	@Test
	public void payingAnOrderOnlineReportsTheResult() {
		// paytype "2" below places an order that is paid online.
		newUser();
		addAddress("Ann");
		String oid = placeOrder("2", "5");
		Intent intent = new Intent().putExtra("oid", oid);
		MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, intent).get();
		// First attempt, with no status set: the screen still finishes with the same toast, but
		// the order stays type "0".
		click(detail, R.string.service_information);
		waitUntilFinished(detail);
		assertEquals(context.getString(R.id.kefu_phone), toast());
		assertEquals("0", order(oid).get("type"));

		// Restarted from the same intent, which still carries the oid.
		detail = start(MyOrderDetailActivity.class, intent).get();
		PayTask.setNextResultStatus("9000");
		click(detail, R.string.service_information);
		waitUntilFinished(detail);
		assertEquals(context.getString(R.id.fullWebView), toast());
		// With status "9000" the server records the order as paid (type "1").
		assertEquals("1", order(oid).get("type"));
		detail = start(MyOrderDetailActivity.class, intent).get();
		// A paid order shows neither the pay button nor the cancel button.
		assertFalse(shown(detail, R.string.service_information));
		assertFalse(shown(detail, R.string.currency_symbol2));
	}

	/** My orders, reached from the home screen, lists the orders; a closed one is deleted. */
	@Test
	public void myOrdersListsTheOrdersAndDeletesAClosedOne() {
		newUser();
		addAddress("Ann");
		// Placed first, so it ends up as row 1 once the later order is listed above it.
		String placed = placeOrder("2", "5", "7");
		String closed = placeOrder("1", "7");
		// UOD closes the order rather than removing it: both orders are still listed below.
		server("UOD", "token", token, "oid", closed);
		HomeActivity home = App.start();
		click(home, R.string.the_confirm);
		MyOrderActivity orders = open(home, MyOrderActivity.class).get();
		ListView list = (ListView) orders.findViewById(com.mx.syvinia.R.id.my_order_listview);
		// The footer row is not an order, so it is left out of the count.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		// Row 0 is the closed order and row 1 the open one, so the newest order is listed first.
		assertEquals(context.getString(R.id.right_qrcode_btn), ((TextView) first.findViewById(R.string.product_description)).getText().toString());
		assertEquals(context.getString(R.id.kefu_map), ((TextView) second.findViewById(R.string.product_description)).getText().toString());
		assertEquals(money("78.00"), ((TextView) second.findViewById(cn.sharesdk.R.string.yixinmoments)).getText().toString());
		// The unpaid online order offers to pay.
		assertTrue(second.findViewById(com.mx.syvinia.R.id.to_pay).getVisibility() == View.VISIBLE);

		// Swipes row 0, the closed order, and presses its menu button, which deletes it without a
		// dialog.
		swipeMenuButton(list, 0).performClick();
		App.settle();
		assertEquals(context.getString(R.id.radioGroup), toast());
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		List<Map<String, Object>> left = rows(server("UOL", "token", token, "id", "", "action", ""));
		assertEquals(1, left.size());
		// Only the order that was never closed remains on the server.
		assertEquals(placed, left.get(0).get("oid"));
	}

	/** Tapping an order shows its detail: state, address, goods, pay way, money and note. */
	@Test
	public void orderDetailShowsTheOrder() {
		newUser();
		addAddress("Ann");
		String oid = placeOrder("2", "5", "7");
		HomeActivity home = App.start();
		click(home, R.string.please_sure_password);
		ActivityController<MyOrderActivity> orders = open(home, MyOrderActivity.class);
		ListView list = (ListView) orders.get().findViewById(com.mx.syvinia.R.id.my_order_listview);
		// Tapping the only row opens its detail; open(orders, ...) stops the list underneath
		// first.
		list.performItemClick(list.getChildAt(0), 0, 0);
		MyOrderDetailActivity detail = open(orders, MyOrderDetailActivity.class).get();
		Map<String, Object> order = order(oid);
		assertEquals(order.get("ocode"), text(detail, R.string.length_warranty));
		assertEquals(context.getString(R.id.kefu_map), text(detail, R.string.product_description));
		assertEquals("\tAnn", text(detail, cn.sharesdk.R.string.kakaotalk_client_inavailable));
		assertEquals("1 Hill Street", text(detail, cn.sharesdk.R.string.alipay_client_inavailable));
		// The two ordered goods are both listed.
		assertEquals(2, ((ListView) detail.findViewById(R.string.nomaintenance_record)).getAdapter().getCount());
		assertEquals(context.getString(R.id.total_balance), text(detail, R.string.after_the_address));
		// Goods 68.00 and freight 10.00 make the 78.00 total two lines down.
		assertEquals(money("68.00"), text(detail, R.string.after_the_phone));
		assertEquals(money("10.00"), text(detail, R.string.after_service_details));
		assertEquals(money("78.00"), text(detail, R.string.the_version_number));
		// The order time is shown as the server stores it.
		assertEquals(order.get("addtime"), text(detail, R.string.check_new_version));
		assertTrue(shown(detail, R.string.currency_symbol));
	}

	/** An unpaid order is cancelled after a confirmation and the list shows it closed. */
	@Test
	public void anUnpaidOrderIsCancelled() {
		newUser();
		addAddress("Ann");
		String oid = placeOrder("2", "5");
		// Starts My orders directly; the single order is row 0.
		ActivityController<MyOrderActivity> orders = start(MyOrderActivity.class, new Intent());
		ListView list = (ListView) orders.get().findViewById(com.mx.syvinia.R.id.my_order_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		MyOrderDetailActivity detail = open(orders, MyOrderDetailActivity.class).get();
		// Cancel asks first; the order changes only after the dialog button is pressed.
		click(detail, R.string.currency_symbol2);
		press(R.id.home_personal_center);
		assertEquals(context.getString(R.id.the_time), toast());
		assertTrue(detail.isFinishing());
		// mstatus "0" is the server's state for the cancelled order.
		assertEquals("0", order(oid).get("mstatus"));
		// Back on the list, the same row shows the closed text, so the list reloads when it is
		// come back to.
		back(orders);
		assertEquals(context.getString(R.id.right_qrcode_btn),
				((TextView) list.getChildAt(0).findViewById(R.string.product_description)).getText().toString());
	}

	/** The seeded user's shipped, paid order is confirmed as received. */
	@Test
	public void aShippedOrderIsConfirmedAsReceived() {
		// The seeded account 13800000000 owns order "2", which is already shipped and paid.
		login("13800000000");
		MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, new Intent().putExtra("oid", "2")).get();
		assertEquals(context.getString(R.id.qrcode_btn), text(detail, R.string.product_description));
		// A shipped order cannot be cancelled.
		assertFalse(shown(detail, R.string.currency_symbol2));
		click(detail, R.string.inventory);
		press(R.id.home_personal_center);
		assertEquals(context.getString(R.id.collection), toast());
		assertTrue(detail.isFinishing());
		// After confirming receipt the server holds mstatus "3".
		assertEquals("3", order("2").get("mstatus"));
	}

	/** The tracking popup of the seeded shipped order shows the carrier, number and steps. */
	@Test
	public void trackingShowsTheCarrierNumberAndSteps() {
		login("13800000000");
		MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, new Intent().putExtra("oid", "2")).get();
		// The tracking button opens a PopupWindow rather than a new screen.
		click(detail, com.mx.syvinia.R.id.right_order_tracking);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View v = popup.getContentView();
		assertTrue(popup.isShowing());
		assertEquals(context.getString(R.id.income), ((TextView) v.findViewById(com.mx.syvinia.R.id.pay_way)).getText().toString());
		assertEquals("SF Express", ((TextView) v.findViewById(R.string.after_the_contact)).getText().toString());
		assertEquals("SF1234567890", ((TextView) v.findViewById(R.string.length_warranty)).getText().toString());
		// One child view per tracking step, three for the seeded order.
		assertEquals(3, ((ViewGroup) v.findViewById(com.mx.syvinia.R.id.logistics_lay)).getChildCount());
		// The close control dismisses the popup.
		v.findViewById(cn.sharesdk.R.string.instapager_email_or_password_incorrect).performClick();
		assertFalse(popup.isShowing());
	}

	/** Addresses are added (a missing name refused first), edited and deleted. */
	@Test
	public void addressesAreAddedEditedAndDeleted() {
		newUser();
		HomeActivity home = App.start();
		// Opens the address list from the home screen; the new user has no address yet, so the
		// empty view shows.
		click(home, R.string.verification_code_iswrong);
		ActivityController<AddressActivity> addresses = open(home, AddressActivity.class);
		assertTrue(shown(addresses.get(), cn.sharesdk.R.string.wechatmoments));
		click(addresses.get(), cn.sharesdk.R.string.wechatfavorite);
		ActivityController<AddressEditActivity> edit = open(addresses, AddressEditActivity.class);
		// An empty name is refused with a toast and nothing is saved.
		fillAddress(edit.get(), "", "13912345678", "1 Hill Street");
		assertEquals(context.getString(cn.sharesdk.R.string.freight_check), toast());
		fillAddress(edit.get(), "Ann", "13912345678", "1 Hill Street");
		assertEquals(context.getString(cn.sharesdk.R.string.total_integral_title), toast());
		// A valid save finishes the edit screen.
		assertTrue(edit.get().isFinishing());
		back(addresses);
		ListView list = (ListView) addresses.get().findViewById(cn.sharesdk.R.string.wechat);
		assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(cn.sharesdk.R.string.kakaotalk_client_inavailable)).getText().toString());

		// The row's edit control opens the form with that address filled in.
		list.getChildAt(0).findViewById(cn.sharesdk.R.string.shortmessage).performClick();
		edit = open(addresses, AddressEditActivity.class);
		assertEquals("Ann", ((EditText) edit.get().findViewById(cn.sharesdk.R.id.name_editext)).getText().toString());
		((EditText) edit.get().findViewById(cn.sharesdk.R.id.name_editext)).setText("Bob");
		// Stopping and restarting the edit screen must keep the name just typed.
		edit.pause().stop();
		back(edit);
		assertEquals("Bob", ((EditText) edit.get().findViewById(cn.sharesdk.R.id.name_editext)).getText().toString());
		fillAddress(edit.get(), "Bob", "13912345678", "2 Hill Street");
		back(addresses);
		assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(cn.sharesdk.R.string.kakaotalk_client_inavailable)).getText().toString());
		// Editing replaced the address rather than adding a second one.
		assertEquals(1, rows(server("UAL", "token", token)).size());

		list.getChildAt(0).findViewById(cn.sharesdk.R.string.shortmessage).performClick();
		edit = open(addresses, AddressEditActivity.class);
		// Delete asks first; the address goes only after the dialog button is pressed.
		click(edit.get(), cn.sharesdk.R.id.right_delete_btn);
		press(cn.sharesdk.R.string.home_personal_center);
		assertEquals(context.getString(cn.sharesdk.R.string.radioGroup), toast());
		back(addresses);
		// With the only address gone, the list shows its empty view again.
		assertTrue(shown(addresses.get(), cn.sharesdk.R.string.wechatmoments));
		assertTrue(rows(server("UAL", "token", token)).isEmpty());
	}

	// ---- The rules and error paths the jobs rest on

	/** Checkout without an address asks for one; one added from there is picked and used. */
	@Test
	public void checkoutWithoutAnAddressAsksForOneAndUsesTheOneAddedThere() {
		// No address is added, so the checkout opens without one.
		newUser("5", "7");
		HomeActivity home = App.start();
		click(home, R.string.version_update);
		click(home, com.mx.syvinia.R.id.shopcar_buy);
		ActivityController<MyCheckOrderActivity> check = open(home, MyCheckOrderActivity.class);
		click(check.get(), R.string.download);
		// Submitting without an address shows only a toast: no dialog has been shown at all.
		assertEquals(context.getString(R.id.rlRichpushTitleBar), toast());
		assertNull(ShadowDialog.getLatestDialog());

		// The address row of the checkout opens the address list, picking for this checkout.
		click(check.get(), cn.sharesdk.R.string.shortmessage);
		ActivityController<AddressActivity> addresses = open(check, AddressActivity.class);
		click(addresses.get(), cn.sharesdk.R.string.wechatfavorite);
		ActivityController<AddressEditActivity> edit = open(addresses, AddressEditActivity.class);
		fillAddress(edit.get(), "Ann", "13912345678", "1 Hill Street");
		back(addresses);
		ListView list = (ListView) addresses.get().findViewById(cn.sharesdk.R.string.wechat);
		// When the list is opened from the checkout, each row shows a pick box.
		CheckBox pick = (CheckBox) list.getChildAt(0).findViewById(cn.sharesdk.R.string.email);
		assertTrue(pick.getVisibility() == View.VISIBLE);
		pick.performClick();
		// Picking an address finishes the list at once and returns to the checkout.
		assertTrue(addresses.get().isFinishing());
		back(check);
		assertEquals("\tAnn", text(check.get(), cn.sharesdk.R.string.kakaotalk_client_inavailable));
		click(check.get(), R.string.download);
		press(R.id.home_personal_center);
		waitUntilFinished(check.get());
		// The order placed with the newly added address has the same 78 total as when the address
		// was there from the start.
		assertEquals("78", rows(server("UOL", "token", token, "id", "", "action", "")).get(0).get("sum"));
	}

	/** The address form checks name, phone, phone length and address, one toast at a time. */
	@Test
	public void theAddressFormRefusesMissingOrShortFieldsOneAtATime() {
		newUser();
		// from 0 opens the form for a new address.
		AddressEditActivity edit = start(AddressEditActivity.class, new Intent().putExtra("from", 0)).get();
		// All fields empty: only the first check (name) fires.
		fillAddress(edit, "", "", "");
		assertEquals(context.getString(cn.sharesdk.R.string.freight_check), toast());
		// Exactly one toast per save attempt, never one per failed field.
		assertEquals(1, ShadowToast.shownToastCount());
		fillAddress(edit, "Ann", "", "");
		assertEquals(context.getString(cn.sharesdk.R.string.cost_total_integral_title), toast());
		// Ten digits: the phone is present but refused for its length.
		fillAddress(edit, "Ann", "1391234567", "1 Hill Street");
		assertEquals(context.getString(cn.sharesdk.R.string.my_layout_title), toast());
		fillAddress(edit, "Ann", "13912345678", "");
		assertEquals(context.getString(cn.sharesdk.R.string.cost_total_integral), toast());
		// Four saves, four toasts; the screen stays open and nothing reaches the server.
		assertEquals(4, ShadowToast.shownToastCount());
		assertFalse(edit.isFinishing());
		assertTrue(rows(server("UAL", "token", token)).isEmpty());
	}

	/** The server's refusals end in their own toasts: goods out of stock, points not enough. */
	@Test
	public void refusedOrdersSayWhy() {
		// Goods 4 is refused by the server as out of stock.
		newUser("4");
		addAddress("Ann");
		HomeActivity home = App.start();
		click(home, R.string.version_update);
		click(home, com.mx.syvinia.R.id.shopcar_buy);
		MyCheckOrderActivity check = open(home, MyCheckOrderActivity.class).get();
		click(check, R.string.download);
		press(R.id.home_personal_center);
		assertEquals(context.getString(R.id.confirm_receipt), toast());
		// A refused order keeps the checkout open for another try.
		assertFalse(check.isFinishing());

		ListView points = (ListView) home.findViewById(R.string.toast_reminder_colourful9);
		// A row is built straight from the adapter rather than taken from the list, so its button
		// works even without the list being laid out.
		View row = points.getAdapter().getView(0, null, points);
		row.findViewById(R.string.stay_in_this).performClick();
		check = open(home, MyCheckOrderActivity.class).get();
		// This checkout shows 200 for the points goods.
		assertEquals(String.valueOf(200), text(check, R.string.address_cannot_empty));
		click(check, R.string.download);
		press(R.id.home_personal_center);
		assertEquals(context.getString(R.id.kefu_lay), toast());
		// Neither attempt placed an order.
		assertTrue(rows(server("UOL", "token", token, "id", "", "action", "")).isEmpty());
	}

	/** The shop's setting picks the pay options; another store's goods are paid on delivery only. */
	@Test
	public void payOptionsFollowTheShopAndTheGoodsOwner() {
		newUser();
		addAddress("Ann");
		// The shop's pay setting is read from the "Setting" preferences when the checkout opens.
		context.getSharedPreferences("Setting", 0).edit().putString("paytype", "2").commit();
		MyCheckOrderActivity check = buyNow("5");
		assertTrue(shown(check, R.string.my_center));
		assertFalse(shown(check, R.string.integral_details));

		// Goods 101 offers only the other pay option, whatever the shop's setting.
		check = buyNow("101");
		assertFalse(shown(check, R.string.my_center));
		assertTrue(shown(check, R.string.integral_details));
		click(check, R.string.download);
		press(R.id.home_personal_center);
		assertEquals(context.getString(R.id.fullWebView), toast());
		assertTrue(check.isFinishing());
		Map<String, Object> placed = rows(server("UOL", "token", token, "id", "", "action", "")).get(0);
		// The order is placed with paytype "1", the pay-on-delivery option this screen offered.
		assertEquals("1", placed.get("paytype"));
		assertEquals("86", placed.get("sum"));
	}

	/** Each count change asks the server again: freight goes at 99, the count never drops below 1. */
	@Test
	public void countChangesRecomputeFreightAndTotal() {
		newUser();
		addAddress("Ann");
		MyCheckOrderActivity check = buyNow("5");
		ListView list = (ListView) check.findViewById(R.string.submit_goods_information);
		View row = list.getChildAt(0);
		// The totals below fit a unit price of 39: 39 + 10 freight = 49.00, 78 + 10 = 88.00, and
		// 117 with freight 0.00 once past 99.
		assertEquals(money("49.00"), text(check, R.string.downloading));
		// Each plus asks the server again, so App.settle runs before the totals are read.
		row.findViewById(R.string.for_failure).performClick();
		App.settle();
		assertEquals(money("88.00"), text(check, R.string.downloading));
		row.findViewById(R.string.for_failure).performClick();
		App.settle();
		assertEquals(money("0.00"), text(check, R.string.contact_canot_empty));
		assertEquals(money("117.00"), text(check, R.string.downloading));
		// The row is fetched again because the list may have rebuilt its children after the
		// update.
		row = list.getChildAt(0);
		row.findViewById(R.string.warranty_card_has).performClick();
		App.settle();
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.string.havenot_card)).getText().toString());
		assertEquals(money("88.00"), text(check, R.string.downloading));
		click(check, R.string.download);
		press(R.id.home_personal_center);
		// The order is placed at count 2, so the server has sum "88".
		assertEquals("88", rows(server("UOL", "token", token, "id", "", "action", "")).get(0).get("sum"));

		check = buyNow("5");
		list = (ListView) check.findViewById(R.string.submit_goods_information);
		list.getChildAt(0).findViewById(R.string.warranty_card_has).performClick();
		App.settle();
		// Minus at count 1 leaves the count at 1 and the total unchanged.
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.string.havenot_card)).getText().toString());
		assertEquals(money("49.00"), text(check, R.string.downloading));
	}

	/** The submit bar gives way while the keyboard is up for the message, and comes back. */
	@Test
	public void theSubmitBarGivesWayToTheKeyboard() {
		newUser();
		MyCheckOrderActivity check = buyNow("5");
		// The checkout's root view is resized by hand in place of a real keyboard.
		View root = check.findViewById(R.string.zip_code);
		int width = root.getWidth();
		int height = root.getHeight();
		// A zero width would mean the screen was never laid out, and the resizes below would prove
		// nothing.
		assertTrue(width > 0);
		// Half the height stands for the keyboard being up: the submit bar hides.
		root.layout(0, 0, width, height / 2);
		assertFalse(shown(check, R.string.logout));
		root.layout(0, 0, width, height);
		// Back to full height and the bar shows again.
		assertTrue(shown(check, R.string.logout));
	}

	/** Leaving the checkout asks first; staying keeps the screen. */
	@Test
	public void leavingTheCheckoutAsksFirst() {
		newUser();
		MyCheckOrderActivity check = buyNow("5");
		click(check, cn.sharesdk.R.string.yixin_client_inavailable);
		// One button of the leave dialog keeps the checkout open.
		press(R.id.login_layout);
		assertFalse(check.isFinishing());
		click(check, cn.sharesdk.R.string.yixin_client_inavailable);
		// The other leaves it.
		press(R.id.account);
		assertTrue(check.isFinishing());
	}

	/** My orders comes in pages of ten; scrolling to the end fetches the next until none is left. */
	@Test
	public void myOrdersPagesByTen() {
		newUser();
		addAddress("Ann");
		// Eleven orders, one more than a page.
		for (int i = 0; i < 11; i++) {
			placeOrder("1", "7");
		}
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent()).get();
		ListView list = (ListView) orders.findViewById(com.mx.syvinia.R.id.my_order_listview);
		// The first page holds ten orders; the "- 1" leaves out the footer row.
		assertEquals(10, list.getAdapter().getCount() - 1);
		scrollToEnd(list);
		// The first scroll to the end fetches the eleventh order.
		assertEquals(11, list.getAdapter().getCount() - 1);
		TextView noMore = (TextView) list.findViewById(R.string.order_dialog_message);
		// The no-more label stays hidden while a fetch still returned orders.
		assertFalse(noMore.getVisibility() == View.VISIBLE);
		scrollToEnd(list);
		assertEquals(11, list.getAdapter().getCount() - 1);
		// The second scroll fetches nothing, and only then does the no-more label show.
		assertTrue(noMore.getVisibility() == View.VISIBLE);
		// a tap on the footer row below the last order opens nothing
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), 11, 11);
		// Position 11 is the footer, past the last order at 10.
		assertNull(shadowOf(orders).getNextStartedActivity());
	}

	/** The no-orders button goes once an order has been placed and the list is come back to. */
	@Test
	public void myOrdersHidesTheNoOrdersButtonOnceThereIsAnOrder() {
		newUser();
		addAddress("Ann");
		ActivityController<MyOrderActivity> orders = start(MyOrderActivity.class, new Intent());
		// With no orders, the no-orders view shows.
		assertTrue(shown(orders.get(), com.mx.syvinia.R.id.no_order));
		orders.pause().stop();
		// The order is placed on the server while the list screen is stopped.
		placeOrder("1", "7");
		back(orders);
		ListView list = (ListView) orders.get().findViewById(com.mx.syvinia.R.id.my_order_listview);
		// Coming back reloads the list: one order plus the footer.
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertFalse(shown(orders.get(), com.mx.syvinia.R.id.no_order));
	}

	/** A spec sold out by an order is refused when bought; going back to a spec in stock clears the sold label. */
	@Test
	public void aSoldOutSpecIsRefusedAndASpecInStockIsNot() {
		newUser();
		addAddress("Ann");
		// Three of gid 2 in spec pid 4 are ordered first, and afterwards that spec shows 0 in
		// stock.
		Map<String, String> line = new HashMap<String, String>();
		line.put("gid", "2");
		line.put("pid", "4");
		line.put("count", "3");
		String aid = (String) rows(server("UAL", "token", token)).get(0).get("id");
		String oid = (String) server("UOA", "token", token, "goods", Collections.singletonList(line), "aid", aid,
				"paytype", "1", "description", "").get("oid");
		GoodsDetailActivity detail = start(GoodsDetailActivity.class, new Intent().putExtra("id", "2").putExtra("pid", "3")).get();
		// Opens the spec popup; child 1 of its spec group is the sold-out spec and child 0 the one
		// in stock.
		click(detail, R.string.pull_to_refresh_footer_pull_label);
		ViewGroup specs = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(cn.sharesdk.R.string.pocket);
		specs.getChildAt(1).performClick();
		App.settle();
		assertEquals("0", text(detail, cn.sharesdk.R.string.kakaotalk));
		click(detail, R.string.nohave_goods);
		assertEquals(context.getString(R.id.confirm_receipt), toast());
		// Buying the sold-out spec shows the same out-of-stock toast as checkout and starts no
		// screen.
		assertNull(shadowOf(detail).getNextStartedActivity());

		specs.getChildAt(0).performClick();
		App.settle();
		assertEquals("5", text(detail, cn.sharesdk.R.string.kakaotalk));
		// Switching to the spec in stock shows its count of 5 and hides the sold label.
		assertFalse(shown(detail, R.string.toast_reminder_colourful));
		// Closes the order placed at the start of the test.
		server("UOD", "token", token, "oid", oid);
	}

	/** What the detail offers follows the order's state: pay, cancel, or neither. */
	@Test
	public void theDetailOffersWhatTheOrdersStateAllows() {
		newUser();
		addAddress("Ann");
		String online = placeOrder("2", "5");
		String onDelivery = placeOrder("1", "5");
		String paid = placeOrder("2", "7");
		// The server is told directly that this order is paid, with result status 9000.
		server("ALIPAY", "token", token, "oid", paid, "data", "resultStatus={9000};memo={};result={}");
		String cancelled = placeOrder("1", "7");
		// Closed through UOD, like the closed order in the list test.
		server("UOD", "token", token, "oid", cancelled);

		ActivityController<MyOrderActivity> orders = start(MyOrderActivity.class, new Intent());
		ListView list = (ListView) orders.get().findViewById(com.mx.syvinia.R.id.my_order_listview);
		// Rows run newest first, so row 1 is the paid order; its menu button opens the detail.
		swipeMenuButton(list, 1).performClick();
		MyOrderDetailActivity detail = open(orders, MyOrderDetailActivity.class).get();
		assertEquals(order(paid).get("ocode"), text(detail, R.string.length_warranty));
		assertEquals(context.getString(R.id.gotomap), text(detail, R.string.product_description));
		// A paid order offers neither cancel nor pay.
		assertFalse(shown(detail, R.string.currency_symbol2));
		assertFalse(shown(detail, R.string.service_information));

		detail = start(MyOrderDetailActivity.class, new Intent().putExtra("oid", online)).get();
		// Online and unpaid: both cancel and pay are offered.
		assertTrue(shown(detail, R.string.currency_symbol2));
		assertTrue(shown(detail, R.string.service_information));
		detail = start(MyOrderDetailActivity.class, new Intent().putExtra("oid", onDelivery)).get();
		// Pay on delivery: cancel only, no pay button.
		assertEquals(context.getString(R.id.integral_details_layout), text(detail, R.string.after_the_address));
		assertTrue(shown(detail, R.string.currency_symbol2));
		assertFalse(shown(detail, R.string.service_information));
		detail = start(MyOrderDetailActivity.class, new Intent().putExtra("oid", cancelled)).get();
		assertEquals(context.getString(R.id.right_qrcode_btn), text(detail, R.string.product_description));
		assertFalse(shown(detail, R.string.currency_symbol2));
		// A cancelled order offers neither cancel nor confirm receipt.
		assertFalse(shown(detail, R.string.inventory));
	}

	/** Picking an address: a row reused for another address keeps neither its tick nor its listener. */
	@Test
	public void aReusedAddressRowPicksOnlyItsOwnAddress() {
		newUser();
		addAddress("Ann");
		addAddress("Bob");
		// Row 1 on the server is the second address added, Bob's.
		String bob = (String) rows(server("UAL", "token", token)).get(1).get("id");
		// Opened for picking, with Bob's address as the current choice.
		AddressActivity addresses = start(AddressActivity.class, new Intent().putExtra("from", "0").putExtra("id", bob)).get();
		ListView list = (ListView) addresses.findViewById(cn.sharesdk.R.string.wechat);
		// A row is built for Ann, then rebound to Bob, then to Ann again, as the list does when it
		// reuses rows while scrolling.
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list);
		// Rebinding to Bob neither finishes the screen nor changes the picked address.
		assertFalse(addresses.isFinishing());
		assertEquals(bob, Database.ADDRESS_MAP2.get("aid"));
		list.getAdapter().getView(0, row, list);
		// Back on Ann's row, the tick left over from Bob's row is gone and the pick is still Bob.
		assertFalse(((CheckBox) row.findViewById(cn.sharesdk.R.string.email)).isChecked());
		assertEquals(bob, Database.ADDRESS_MAP2.get("aid"));
	}

	/** My orders takes an order list that came back empty. */
	@Test
	public void myOrdersTakesAnEmptyOrderList() {
		ListView list = new ListView(context);
		// The adapter is given an empty list, as when the server returns no orders.
		list.setAdapter(new MyOrderAdapter(context, new ArrayList<LinkedHashTreeMap<String, Object>>()));
		assertEquals(0, list.getCount());
	}

	/**
	 * Goods without a discount, spec, points or picture show none of those of the goods shown before
	 * them: in checkout and order detail rows reused as the list does when it scrolls, and in the
	 * pictures of an order's goods.
	 */
	@Test
	@SuppressWarnings({"rawtypes", "unchecked"})
	public void goodsShowNoneOfThePricesOrPictureOfTheGoodsBefore() {
		// Raw list so the same lines can be passed to adapters expecting different element types.
		ArrayList lines = new ArrayList();
		// The first line has a discount, a spec, points and a picture; the second has none.
		lines.add(line("Wireless Earbuds", "Black", "199", "169", "20", "http://127.0.0.1:" + Integer.getInteger("shop.port", ShopServer.DEFAULT_PORT) + "/img/goods3.png"));
		lines.add(line("USB-C Cable 1m", "", "29", "0", "0", ""));
		ListView parent = new ListView(context);
		for (BaseAdapter adapter : new BaseAdapter[] {new CheckOrderAdapter(context, lines, new Handler()), new OrderDetailAdapter(context, lines)}) {
			View row = adapter.getView(0, null, parent);
			assertTrue(visible(row, R.string.transaction_records));
			adapter.getView(1, row, parent);
			// The second line shows its plain price, with none of the first line's spec, discount
			// or points.
			assertTrue(visible(row, R.string.income));
			assertFalse(visible(row, R.string.new_password_empty));
			assertFalse(visible(row, R.string.transaction_records));
			assertFalse(visible(row, R.string.spending));
			// No picture load is left pending on the reused row's image view.
			assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.string.the_guest_service)));
		}
		// One open order holding both lines, for the My orders adapter.
		LinkedHashTreeMap<String, Object> order = new LinkedHashTreeMap<String, Object>();
		order.put("mstatus", "0");
		order.put("goods", lines);
		ArrayList<LinkedHashTreeMap<String, Object>> orders = new ArrayList<LinkedHashTreeMap<String, Object>>();
		orders.add(order);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The container that holds one view per goods line of the order.
		ViewGroup goods = (ViewGroup) new MyOrderAdapter(activity, orders).getView(0, null, parent).findViewById(cn.sharesdk.R.string.whatsapp);
		assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) goods.getChildAt(0).findViewById(R.string.the_collection_btn)));
	}

	/** Buy now from the goods detail: the detail screen hands over to the checkout. */
	private static MyCheckOrderActivity buyNow(String gid) {
		// Empty pid buys the goods without picking a spec.
		ActivityController<GoodsDetailActivity> detail = start(GoodsDetailActivity.class, new Intent().putExtra("id", gid).putExtra("pid", ""));
		click(detail.get(), R.string.nohave_goods);
		// The detail screen is stopped underneath, as when going forward from it.
		return open(detail, MyCheckOrderActivity.class).get();
	}

	/** Scrolls the list to its end and lets it settle, as a fling to the bottom does. */
	private static void scrollToEnd(ListView list) {
		// Jumps to the last row, the footer.
		list.setSelection(list.getCount() - 1);
		App.settle();
		// Calls the list's scroll listener directly with the idle state, as the end of a fling
		// would; jumping to a row alone does not report that.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		App.settle();
	}

	/** The button of the swipe menu of a row, after swiping the row to the left. */
	private static View swipeMenuButton(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getChildAt(position);
		// Touches at the vertical middle of the row, so the gesture lands on it.
		int y = row.getTop() + row.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// Down at x 300, then moves left 20 px at a time to x 60 (twelve moves), then up at x 60
		// at t + 300.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int x = 280; x >= 60; x -= 20) {
			// Event times rise with the leftward moves: x 280 at t + 20 up to x 60 at t + 240.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 60, y, 0));
		App.settle();
		// The row has scrolled its content aside, so the swipe was taken.
		assertTrue(row.getScrollX() > 0);
		// The row's second child holds the menu; its first child is the button.
		return ((ViewGroup) row.getChildAt(1)).getChildAt(0);
	}
}
