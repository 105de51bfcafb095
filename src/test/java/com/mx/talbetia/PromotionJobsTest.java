/*
 * Drives the promotion screens of the running app under Robolectric and checks what they show
 * against the shop server's data. Each test starts the app in one of three ways: plainly, with a
 * saved login (startLoggedIn), or with one stored setting (homeWith). It then clicks views found
 * by id and reads rows that the row helper lays out, along with the static lists kept in Database.
 * scrollToEnd, pull and finishAnimation stand in for a finger and the frame clock by sending touch
 * events or stepping an animation directly. Several tests edit Database lists or their maps in
 * place before a reload or rebind, so the order of edit, reload and assertion matters.
 */
package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.dalvera.R;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderListTask;
import com.mx.talbetia.lord.ui.activity.AroundStoreListActivity;
import com.mx.talbetia.lord.ui.activity.EventActivity;
import com.mx.talbetia.lord.ui.activity.EventListActivity;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.IntegralDetailsActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.view.NewPullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Events, discount goods, points goods and their exchange, the points history, group-buy goods and
 * nearby stores, reached from the home screen against the shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {

	/**
	 * The application context, used to look up the strings that toasts and labels are compared
	 * against.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * JUnit runs this before every test. Tests here remove events, shorten goods lists and write
	 * preferences, so each one starts from App.reset instead of from another test's leftovers.
	 */
	@Before
	public void setUp() {
		App.reset();
	}

	/** The app started, then its home screen opened again after the store's setting changed. */
	private static HomeActivity homeWith(String setting, String value) {
		// App.start comes first, and the home screen it returns is not used; only the second
		// HomeActivity built below is returned.
		App.start();
		// The setting is committed synchronously (commit, not apply) before the new HomeActivity
		// is built, so that screen's setup reads the new value.
		PreferenceHelper.getMyPreference().getEditor().putString(setting, value).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Settling after setup lets the loads the screen started while being created finish before
		// the caller reads its lists.
		App.settle();
		return home;
	}

	/** The app started with the seeded user's saved login, which the launcher logs in again. */
	private static HomeActivity startLoggedIn() {
		// App.reset runs here even though setUp already ran it, so the saved account is written
		// into a fresh state just before App.start.
		App.reset();
		// The password is stored as EncodeUtils.MD5 of the plain text, the same form the launcher
		// reads back to log in again.
		PreferenceHelper.getMyPreference().getEditor().putString("phone_account", "13800000000")
				.putString("pwd_account", EncodeUtils.MD5("123456")).commit();
		return App.start();
	}

	/** Lays the list out tall enough to hold every row and returns the row at position. */
	private static View row(AbsListView list, int position) {
		// An exact 480 by 20000 pixel size makes the list create a child view for every row that
		// fits in 20000 pixels; a row beyond that would have no child, and this would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// getChildAt counts only laid-out children, so the adapter position is shifted by the
		// first visible one. For example, position 3 with first visible 0 gives child 3.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void touch(View view, long down, long at, int action, int y) {
		// obtain takes the down time, event time, action, x of 10, the given y and no meta state.
		// Events of one gesture must share the same down time.
		MotionEvent event = MotionEvent.obtain(down, at, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		// Once dispatched, the event goes back to MotionEvent's pool so it is not held on to.
		event.recycle();
	}

	/** The user drags the list and lets go with its last row in view, which asks for the next page. */
	private static void scrollToEnd(AbsListView list) {
		// Laying the list out first is needed so the last child exists before its bottom is read
		// below.
		row(list, 0);
		// the finger goes down on a row, which in a short list is above 400
		int y = Math.min(400, list.getChildAt(list.getChildCount() - 1).getBottom() - 1);
		long t = SystemClock.uptimeMillis();
		// Down, then a move 200 pixels up half a second later, then up at the same place: one drag
		// that scrolls the content toward its end.
		touch(list, t, t, MotionEvent.ACTION_DOWN, y);
		touch(list, t, t + 500, MotionEvent.ACTION_MOVE, y - 200);
		touch(list, t, t + 1000, MotionEvent.ACTION_UP, y - 200);
		// Settling lets the next-page request the scroll started finish before the caller checks
		// the list.
		App.settle();
	}

	/** The user pulls the list down past the header and lets go. */
	private static void pull(NewPullToRefreshView view) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at 100, moves 50 pixels and then to 1500, a pull of 1400 pixels,
		// far past any header height, before it is let go.
		touch(view, t, t, MotionEvent.ACTION_DOWN, 100);
		touch(view, t, t + 100, MotionEvent.ACTION_MOVE, 150);
		touch(view, t, t + 200, MotionEvent.ACTION_MOVE, 1500);
		touch(view, t, t + 300, MotionEvent.ACTION_UP, 1500);
		App.settle();
	}

	/** Plays the view's running animation to its end, as the screen's frames would. */
	private static void finishAnimation(View view) {
		// The view must have a running animation; with none, getAnimation returns null and the
		// next line throws.
		Animation animation = view.getAnimation();
		long now = SystemClock.uptimeMillis();
		// The first getTransformation call fixes the animation's start time at now if it has not
		// started. The second call, one millisecond past the duration, ends it, and that runs any
		// end listener.
		animation.getTransformation(now, new Transformation());
		animation.getTransformation(now + animation.getDuration() + 1, new Transformation());
		App.settle();
	}

	/** Whether the list's footer says that there is nothing more to load. */
	private static boolean saysNoMore(ListView list) {
		// A ListView's count includes its footer, so position count - 1 is the footer row, not the
		// last data row.
		View footer = row(list, list.getCount() - 1);
		return footer.findViewById(R.string.order_dialog_message).getVisibility() == View.VISIBLE;
	}

	private static String message(Dialog dialog) {
		// This works only for a ProgressDialog; any other dialog fails the cast.
		return shadowOf((ProgressDialog) dialog).getMessage().toString();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Whether the image view shows a picture, once the image loader has put it there. */
	private static boolean showsPicture(ImageView view) {
		// False for a null drawable or a non-bitmap placeholder, and also for a BitmapDrawable
		// that holds no bitmap.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/** The goods detail screen that from started last, for the goods id. */
	private static void assertOpensGoods(Activity from, String id) {
		// getNextStartedActivity removes the intent it returns, so a second call checks the
		// activity started after it; with none started it returns null and the next line throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
	}

	// ---- events

	@Test
	public void eventTabListsTheEventsAndAnEventOpensWithItsGoods() {
		HomeActivity home = App.start();
		// Clicking this view switches the home screen to the tab that holds the event list.
		home.findViewById(R.string.toast_reminder_colourful4).performClick();
		ListView events = (ListView) home.findViewById(R.string.the_map);
		// The first page from the server has two events.
		assertEquals(2, Database.EVENT_LIST.size());
		View first = row(events, 0);
		assertEquals("Spring Tea Festival", text(first, R.string.total_sum).trim());
		assertEquals("Phone Week", text(row(events, 1), R.string.total_sum).trim());

		first.performClick();
		// App.next hands back the EventActivity that the row click started from home.
		EventActivity event = App.next(home, EventActivity.class);
		ListView goods = (ListView) event.findViewById(R.string.settlement);
		// Row 0 is the list header that repeats the event's title; the goods pairs start at row 1.
		View header = row(goods, 0);
		assertEquals("Spring Tea Festival", text(header, R.string.total_sum));
		assertEquals(View.VISIBLE, header.findViewById(R.string.set_up).getVisibility());
		// four goods, two to a row, under the header
		assertEquals(3, goods.getAdapter().getCount());
		View pair = row(goods, 1);
		assertEquals("Dragon Well Green Tea", text(pair, R.string.goods_details3));
		// Clicking the left goods of the first pair should open the detail screen for goods id 12.
		pair.findViewById(R.string.goods_details2).performClick();
		assertOpensGoods(event, "12");
	}

	@Test
	public void recycledEventRowsShowOnlyTheirOwnGoodsPicturesAndPrices() {
		HomeActivity home = App.start();
		home.findViewById(R.string.toast_reminder_colourful4).performClick();
		ListView events = (ListView) home.findViewById(R.string.the_map);
		// A null convertView makes the adapter inflate a fresh row, so the test holds the exact
		// view that later gets recycled.
		View row = events.getAdapter().getView(0, null, events);
		final ImageView third = (ImageView) row.findViewById(R.string.to_buy);
		// The first event's third picture has to finish loading first; only then does the later
		// check prove it was cleared, not just never loaded.
		App.waitFor(() -> showsPicture(third));
		// the list scrolls the row on to an event with two goods
		List<?> goods = (List<?>) Database.EVENT_LIST.get(1).get("good");
		Database.EVENT_LIST.get(1).put("good", new ArrayList<Object>(goods.subList(0, 2)));
		// Passing the same row back in as convertView rebinds it to the two-goods event. Its
		// second picture must show and its third must be emptied.
		events.getAdapter().getView(1, row, events);
		assertTrue(showsPicture((ImageView) row.findViewById(R.string.the_collection_btn)));
		assertFalse(showsPicture(third));

		events.getAdapter().getView(0, row, events).performClick();
		EventActivity event = App.next(home, EventActivity.class);
		ListView list = (ListView) event.findViewById(R.string.settlement);
		// Unwrapping HeaderViewListAdapter gives the pairs adapter itself, whose positions do not
		// count the header row.
		Adapter pairs = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// the fourth goods is a points item with a cash part
		@SuppressWarnings("unchecked")
		LinkedHashTreeMap<String, Object> fourth = (LinkedHashTreeMap<String, Object>) pairs.getItem(3);
		fourth.put("jifen", "1");
		fourth.put("balance", "300");
		fourth.put("price", "5");
		// A freshly inflated pair 0 shows its cash field struck through. The mask keeps only the
		// strike and anti-alias bits, so other paint flags do not affect the check.
		View pair = pairs.getView(0, null, list);
		TextView cash = (TextView) pair.findViewById(R.string.the_discount);
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG,
				cash.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
		// Rebinding the same view to pair 1 must clear the strike-through and show the cash part
		// formatted as price "5" to "5.00" after "+ " and the currency string.
		pairs.getView(1, pair, list);
		assertEquals("+ " + context.getString(R.id.no_text) + "5.00", cash.getText().toString());
		assertEquals(Paint.ANTI_ALIAS_FLAG, cash.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
	}

	@Test
	public void eventListFromTheHomeBannerPagesOnAndRefreshes() {
		// The store's setting is written before the home screen is built, so the banner entry
		// clicked below exists.
		HomeActivity home = homeWith("appmodule", "1,2");
		home.findViewById(R.string.not_received).performClick();
		EventListActivity list = App.next(home, EventListActivity.class);
		ListView events = (ListView) list.findViewById(R.string.the_map);
		assertEquals(2, Database.EVENT_LIST.size());

		// the next page is empty: the list says there are no more events
		scrollToEnd(events);
		assertEquals(2, Database.EVENT_LIST.size());
		assertTrue(saysNoMore(events));

		// Removing an event locally shows that the pull really reloads from the server: the list
		// is back to 2, and the no-more footer is cleared.
		Database.EVENT_LIST.remove(1);
		pull((NewPullToRefreshView) list.findViewById(R.string.to_call));
		assertEquals(2, Database.EVENT_LIST.size());
		assertEquals("Phone Week", text(row(events, 1), R.string.total_sum).trim());
		assertFalse(saysNoMore(events));
	}

	// ---- discount goods

	@Test
	public void discountTabPagesThroughTheDiscountGoods() {
		HomeActivity home = App.start();
		home.findViewById(R.string.toast_reminder_colourful5).performClick();
		ListView goods = (ListView) home.findViewById(R.string.immediately_change);
		// The first page holds 10 discount goods.
		assertEquals(10, Database.GOODS_OLD_LIST.size());
		assertEquals("Senior Feature Phone", text(row(goods, 0), R.string.goods_details3));

		// The first scroll adds one goods, id 35, making 11. The second scroll gets an empty page,
		// so the size stays 11 and the footer says no more.
		scrollToEnd(goods);
		assertEquals(11, Database.GOODS_OLD_LIST.size());
		assertEquals("35", Database.GOODS_OLD_LIST.get(10).get("id"));
		scrollToEnd(goods);
		assertEquals(11, Database.GOODS_OLD_LIST.size());
		assertTrue(saysNoMore(goods));

		row(goods, 0).findViewById(R.string.goods_details2).performClick();
		// The first row's left goods opens detail for goods id 3.
		assertOpensGoods(home, "3");
	}

	@Test
	public void discountAndPointsTabsEachShowTheEndOfTheirOwnList() {
		HomeActivity home = App.start();
		home.findViewById(R.string.toast_reminder_colourful5).performClick();
		ListView discount = (ListView) home.findViewById(R.string.immediately_change);
		// Laying out the discount list first gives it a footer that can be checked after the
		// points list reaches its end.
		row(discount, 0);
		((TabHost) home.findViewById(R.string.not_provide)).setCurrentTabByTag("tab2");
		ListView points = (ListView) home.findViewById(R.string.toast_reminder_colourful9);
		scrollToEnd(points);
		// Only the points list shows no more, so the end-of-list state is kept separately for each
		// list.
		assertTrue(saysNoMore(points));
		assertFalse(saysNoMore(discount));
	}

	// ---- points goods, balance and history

	@Test
	public void pointsGoodsAreExchangedAndTheHistoryListsTheExchange() {
		HomeActivity home = startLoggedIn();
		home.findViewById(R.string.toast_reminder_colourful5).performClick();
		TabHost tabs = (TabHost) home.findViewById(R.string.not_provide);
		// the points tab (tabs only switch their content on a device)
		tabs.setCurrentTabByTag("tab2");
		ListView goods = (ListView) home.findViewById(R.string.toast_reminder_colourful9);
		assertEquals(3, Database.GOODS_INTEGRAL_LIST.size());
		View first = row(goods, 0);
		assertEquals("Tea Sample Box", text(first, R.string.goods_details3));
		// The points price of this goods is 200.
		assertEquals("200", text(first, cn.sharesdk.R.string.yixinmoments));

		// The exchange button opens checkout marked as an exchange of goods id 31.
		first.findViewById(R.string.stay_in_this).performClick();
		MyCheckOrderActivity checkout = App.next(home, MyCheckOrderActivity.class);
		assertEquals("exchange", checkout.getIntent().getStringExtra("from"));
		assertEquals("31", checkout.getIntent().getStringExtra("id"));
		// The checkout's submit opens a confirm dialog; its negative button places the order, and
		// a toast confirms it.
		checkout.findViewById(R.string.download).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.negativeButton).performClick();
		App.settle();
		assertEquals(context.getString(R.id.tvRichpushTitle), ShadowToast.getTextOfLatestToast());
		// nothing is left to pay: the order is stored paid
		App.run(new GetOrderListTask("", context, App.request("UOL", "id", "", "action", "")));
		assertEquals("0", Database.ORDER_LIST.get(0).get("sum"));
		assertEquals("1", Database.ORDER_LIST.get(0).get("type"));

		home.findViewById(R.string.determine).performClick();
		home.findViewById(R.string.confirm_password).performClick();
		IntegralDetailsActivity history = App.next(home, IntegralDetailsActivity.class);
		// The newest history entry is at row 0: the 200 points taken by the exchange.
		View last = row((ListView) history.findViewById(R.id.integral_details_lay), 0);
		assertEquals("-200", text(last, R.id.send_integral));
		assertTrue(text(last, R.id.integral_title).startsWith("Points paid for order"));
	}

	// ---- group-buy goods

	@Test
	public void groupBuyTabListsItsGoodsAsListOrGrid() {
		HomeActivity home = homeWith("appmodule", "1,2");
		home.findViewById(R.string.toast_reminder_colourful5).performClick();
		ListView list = (ListView) home.findViewById(R.string.download_application);
		// This setting opens the group-buy list, which holds 6 goods on one page.
		assertEquals(6, Database.GOODS_VIP_LIST.size());
		assertEquals("Arabica Coffee Beans", text(row(list, 0), R.string.click_link_install));
		// Row 5 is the last goods, whose price field is struck through; the mask ignores unrelated
		// paint flags.
		TextView struck = (TextView) row(list, 5).findViewById(R.string.cancel_the_scan);
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG,
				struck.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));
		// a points flag that comes back empty is neither money nor points: the goods still show
		Database.GOODS_VIP_LIST.get(0).put("jifen", "");
		((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		assertEquals("Arabica Coffee Beans", text(row(list, 0), R.string.click_link_install));

		// The next page is empty: the size stays 6 and the footer says no more.
		scrollToEnd(list);
		assertEquals(6, Database.GOODS_VIP_LIST.size());
		assertTrue(saysNoMore(list));

		// The toggle hides the list and shows the grid; the grid adapter reports 3 items for the 6
		// goods.
		home.findViewById(com.mx.syvinia.R.id.right_single_double_row).performClick();
		assertEquals(View.GONE, home.findViewById(R.string.ios_version).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.string.the_return).getVisibility());
		AbsListView grid = (AbsListView) home.findViewById(R.string.the_share);
		assertEquals(3, grid.getAdapter().getCount());
		row(grid, 0).findViewById(R.string.the_library).performClick();
		assertOpensGoods(home, "22");
	}

	// ---- nearby stores

	@Test
	public void nearbyStoresAreSearchedByNameAndAStoreShowsItsGoods() {
		HomeActivity home = homeWith("appmodule", "1,2");
		home.findViewById(R.string.toast_reminder_colourful4).performClick();
		ListView stores = (ListView) home.findViewById(R.string.guess_you_like);
		// Two stores come back; rows 1 and 2 hold them because row 0 is the search header.
		assertEquals(2, Database.AROUND_STORE_LIST.size());
		// The examples show the two distance formats: under a kilometre in whole metres ("800m"),
		// above it in kilometres with two decimals ("2.50Km").
		assertEquals("800m", text(row(stores, 1), R.string.toast_reminder_colourful6));
		assertEquals("2.50Km", text(row(stores, 2), R.string.toast_reminder_colourful6));

		View header = row(stores, 0);
		// Clicking the header starts an animation that opens the search bar; the bar can be
		// checked only after finishAnimation ends it.
		header.performClick();
		finishAnimation(home.findViewById(R.string.todays_recommendation));
		assertEquals(View.VISIBLE, home.findViewById(R.string.todays_recommendation2).getVisibility());
		View search = home.findViewById(R.string.guess_you_like2);
		// Searching with an empty name is refused with a toast and loads nothing.
		search.performClick();
		assertEquals(context.getString(R.id.guess_you_like_lay2), ShadowToast.getTextOfLatestToast());

		((EditText) home.findViewById(R.string.click_tosee_more)).setText("green leaf");
		// A search for the name starts another animation; once it ends, one matching store is
		// left.
		search.performClick();
		finishAnimation(home.findViewById(R.string.todays_recommendation));
		assertEquals(1, Database.AROUND_STORE_LIST.size());
		// the next page is asked for the same name
		scrollToEnd(stores);
		assertEquals(1, Database.AROUND_STORE_LIST.size());
		assertTrue(saysNoMore(stores));
		View store = row(stores, 1);
		assertEquals("Green Leaf Tea House", text(store, R.string.slide_enter_page));

		// Clicking the store row opens its goods page. Row 0 there is the store's name and
		// address; the goods pairs follow.
		store.performClick();
		AroundStoreListActivity page = App.next(home, AroundStoreListActivity.class);
		ListView goods = (ListView) page.findViewById(cn.sharesdk.R.string.instapaper_logining);
		View top = row(goods, 0);
		assertEquals("Green Leaf Tea House", text(top, cn.sharesdk.R.string.laiwangmoments));
		assertEquals("5 River Lane, Springfield", text(top, cn.sharesdk.R.string.alipay));
		assertEquals(3, Database.AROUND_STORE_GOODS_LIST.size());
		View pair = row(goods, 1);
		assertEquals("Oolong Tea Tin", text(pair, R.string.goods_details3));
		scrollToEnd(goods);
		// The store has 3 goods; the next page adds none, and the footer says no more.
		assertEquals(3, Database.AROUND_STORE_GOODS_LIST.size());
		assertTrue(saysNoMore(goods));
		pair.findViewById(R.string.goods_details2).performClick();
		assertOpensGoods(page, "101");
	}

	@Test
	public void aRecycledStoreRowShowsOnlyItsOwnPictures() {
		HomeActivity home = homeWith("appmodule", "1,2");
		home.findViewById(R.string.toast_reminder_colourful4).performClick();
		ListView stores = (ListView) home.findViewById(R.string.guess_you_like);
		// Green Leaf Tea House has two pictures, City Phone Repair one
		View row = stores.getAdapter().getView(1, null, stores);
		final ImageView second = (ImageView) row.findViewById(R.string.the_latest_goods);
		App.waitFor(() -> showsPicture(second));
		// Reused for the one-picture store, the row shows that store's first picture and must
		// clear the second.
		stores.getAdapter().getView(2, row, stores);
		assertEquals("City Phone Repair", text(row, R.string.slide_enter_page));
		assertTrue(showsPicture((ImageView) row.findViewById(R.string.ther_return)));
		assertFalse(showsPicture(second));
	}

	@Test
	public void personalCentreShowsThePointsBalanceAndItsHistory() {
		HomeActivity home = startLoggedIn();
		home.findViewById(R.string.determine).performClick();
		String unit = context.getString(R.id.main_pull_refresh_view2);
		// The balance line is the user's points, a tab, then the unit string.
		assertEquals(Database.USER_MAP.get("points") + "\t" + unit, ((TextView) home.findViewById(R.string.login_failed)).getText().toString());

		home.findViewById(R.string.confirm_password).performClick();
		IntegralDetailsActivity history = App.next(home, IntegralDetailsActivity.class);
		ListView entries = (ListView) history.findViewById(R.id.integral_details_lay);
		// At least four entries exist; the oldest one, the registration award, is the last row,
		// since the list runs newest first.
		assertTrue(entries.getCount() >= 4);
		View first = row(entries, entries.getCount() - 1);
		assertEquals("Registration award", text(first, R.id.integral_title));
		assertEquals("+100", text(first, R.id.send_integral));
		// With entries present, the empty-history view stays hidden.
		assertEquals(View.GONE, history.findViewById(R.id.no_integral).getVisibility());
	}

	// ---- rules the jobs rest on

	@Test
	public void pointsTabAndBalanceNeedJfOf1000() {
		// A JF value of 999.9 is below the 1000 the test name gives. The points tab is never
		// added, the first tab stays current, and the points goods are never loaded, so the list
		// stays null.
		HomeActivity home = homeWith("JF", "999.9");
		home.findViewById(R.string.toast_reminder_colourful5).performClick();
		TabHost tabs = (TabHost) home.findViewById(R.string.not_provide);
		assertEquals("tab1", tabs.getCurrentTabTag());
		assertNull(shadowOf(tabs).getSpecByTag("tab2"));
		assertNull(Database.GOODS_INTEGRAL_LIST);
	}

	@Test
	public void exchangeAsksLoggedOutUsersToLogIn() {
		HomeActivity home = App.start();
		home.findViewById(R.string.toast_reminder_colourful5).performClick();
		ListView goods = (ListView) home.findViewById(R.string.toast_reminder_colourful9);
		// Logged out, pressing exchange on the first points goods starts LoginActivity instead of
		// checkout.
		row(goods, 0).findViewById(R.string.stay_in_this).performClick();
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// logged out, the points row is hidden and its button opens nothing
		home.findViewById(R.string.determine).performClick();
		assertEquals(View.GONE, home.findViewById(R.string.in_the_login).getVisibility());
		home.findViewById(R.string.confirm_password).performClick();
		// Null here means the button started nothing.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void goodsWithoutAPointsPriceCannotBeExchanged() {
		HomeActivity home = startLoggedIn();
		home.findViewById(R.string.toast_reminder_colourful5).performClick();
		ListView goods = (ListView) home.findViewById(R.string.toast_reminder_colourful9);
		// A points price of "0" makes the goods unexchangeable: no checkout starts, and a toast
		// explains why.
		Database.GOODS_INTEGRAL_LIST.get(0).put("balance", "0");
		row(goods, 0).findViewById(R.string.stay_in_this).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(context.getString(R.id.tabhost), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storeSearchWithoutResultsAndLocationModeReloadTheStores() {
		// the phone was last seen by City Phone Repair, 3 km from Green Leaf Tea House
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(-89.626);
		here.setLatitude(39.7805);
		// The fix carries the current time. The coordinates are given as longitude -89.626 and
		// latitude 39.7805.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		HomeActivity home = homeWith("appmodule", "1,2");
		// The longitude is stored as the same text as the one simulated.
		assertEquals("-89.626", Database.LONGITUDE);
		home.findViewById(R.string.toast_reminder_colourful4).performClick();
		ListView stores = (ListView) home.findViewById(R.string.guess_you_like);
		row(stores, 0).performClick();
		finishAnimation(home.findViewById(R.string.todays_recommendation));
		((EditText) home.findViewById(R.string.click_tosee_more)).setText("zzqx");
		// A name that matches no store gives a no-results toast and puts the list's footer into
		// its no-more state.
		home.findViewById(R.string.guess_you_like2).performClick();
		finishAnimation(home.findViewById(R.string.todays_recommendation));
		assertEquals(context.getString(R.id.txt_time), ShadowToast.getTextOfLatestToast());
		assertTrue(saysNoMore(stores));

		View location = home.findViewById(com.mx.syvinia.R.id.left_single_location);
		// Location mode shows a progress dialog and reloads both stores, nearest first. The
		// distances are measured from the simulated fix: 102m, then 3.13Km.
		location.performClick();
		App.settle();
		assertEquals(context.getString(R.id.my_order_layout), message(ShadowDialog.getLatestDialog()));
		assertEquals(2, Database.AROUND_STORE_LIST.size());
		assertEquals("City Phone Repair", text(row(stores, 1), R.string.slide_enter_page));
		assertEquals("102m", text(row(stores, 1), R.string.toast_reminder_colourful6));
		assertEquals("3.13Km", text(row(stores, 2), R.string.toast_reminder_colourful6));
		assertFalse(saysNoMore(stores));
		// A second click shows a dialog with a different message.
		location.performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.id.order_list_top), message(dialog));
		// the dialog closes itself after two seconds
		App.waitFor(() -> !dialog.isShowing());
	}
}
