/*
 * Drives the home activity under Robolectric against a local shop server, checking what the home
 * screen shows and which activity each tap starts. Each test calls App.start, which setUp prepares
 * with App.reset, then reads views by id through the view helper and compares them with the goods,
 * categories, settings, adverts and video the server supplies. Tests that change a server config
 * value restore it in a finally block, so later tests see the modules "3,4" and an empty video.
 * The helpers fake taps, scrolls and pulls by dispatching touch events or by calling the list's
 * scroll listener directly, and then call App.settle before asserting.
 */
package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.mx.dalvera.R;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.CommonGoodsListActivity;
import com.mx.talbetia.lord.ui.activity.EventActivity;
import com.mx.talbetia.lord.ui.activity.EventListActivity;
import com.mx.talbetia.lord.ui.activity.FragmentAroundStore;
import com.mx.talbetia.lord.ui.activity.FragmentDiscount;
import com.mx.talbetia.lord.ui.activity.FragmentEvent;
import com.mx.talbetia.lord.ui.activity.FragmentPurchase;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.TypeActivity;
import com.mx.talbetia.lord.ui.activity.VideoPlayerActivity;
import com.mx.talbetia.lord.ui.view.PullDoorView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shopserver.ShopServer;

/** The start from the launcher to the home screen, and the home page's jobs. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

	/**
	 * Started when each test instance is created, on the port from the system property shop.port,
	 * or ShopServer.DEFAULT_PORT when it is unset; setConfig on it changes what a later App.start
	 * sees.
	 */
	private final ShopServer server = ShopServer.start(Integer.getInteger("shop.port", ShopServer.DEFAULT_PORT));
	/**
	 * Every helper that finds views reads from this, so each test must assign it before using
	 * them.
	 */
	private HomeActivity home;

	@Before
	public void setUp() {
		// Runs before every test, so no test relies on the state an earlier test left behind.
		App.reset();
	}

	@Test
	public void startsFromTheLauncherToTheHomeScreenWithTheServersGoods() {
		home = App.start();
		assertEquals("CN", Database.LANGUAGE);
		// "3,4" is the default module list that the appmodule test puts back in its finally block.
		assertEquals("3,4", pref("appmodule"));
		// The five ids are the tab bar in order, the same array the tab test clicks through.
		assertEquals("[home_page, dialog_message, my_progress_lay, home_shopping_cart, home_personal_center]",
				texts(R.string.toast_reminder_colourful3, R.string.toast_reminder_colourful4,
						R.string.toast_reminder_colourful5, R.string.version_update, R.string.determine).toString());
		ViewPager pager = view(R.string.nex_again_say);
		// With modules 3,4, pages 1 and 2 hold the event and discount fragments; with "1,2" they
		// hold the nearby-store and group-buying fragments.
		assertTrue(((HomeActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof FragmentEvent);
		assertTrue(((HomeActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(2) instanceof FragmentDiscount);
		// Ten names are gathered across the rows, two goods to a row, counting only the halves
		// that are shown.
		List<String> goods = goodsNames();
		assertEquals(10, goods.size());
		assertEquals("Smart Phone X1", goods.get(0));
		assertEquals("Kids Feature Phone", goods.get(3));

		// A click on the first row's the_library view starts the detail screen with id "2" and an
		// empty pid extra.
		row(0).findViewById(R.string.the_library).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("id"));
		assertEquals("", detail.getStringExtra("pid"));
	}

	@Test
	public void appmoduleOneTwoGivesTheTabsNearbyStoresAndGroupBuying() {
		// Changed before App.start so the start reads "1,2"; the finally block puts back "3,4"
		// even if the start throws.
		server.setConfig("appmodule", "1,2");
		try {
			home = App.start();
		} finally {
			server.setConfig("appmodule", "3,4");
		}
		assertEquals("[my_progress, my_progress_text]",
				texts(R.string.toast_reminder_colourful4, R.string.toast_reminder_colourful5).toString());
		ViewPager pager = view(R.string.nex_again_say);
		assertTrue(((HomeActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(1) instanceof FragmentAroundStore);
		assertTrue(((HomeActivity.MyViewPagerAdapter) pager.getAdapter()).getItem(2) instanceof FragmentPurchase);

		// with these modules the event banner opens the list of events instead of the store's event
		view(R.string.not_received).performClick();
		App.next(home, EventListActivity.class);
	}

	@Test
	public void theTabBarSwitchesPagesAndBackOnceWarnsBeforeLeaving() {
		home = App.start();
		ViewPager pager = view(R.string.nex_again_say);
		int[] tabs = { R.string.toast_reminder_colourful3, R.string.toast_reminder_colourful4,
				R.string.toast_reminder_colourful5, R.string.version_update, R.string.determine };
		// Before any click, tab 1 already has the unselected colour font_color3.
		assertEquals(home.getResources().getColor(R.color.font_color3), ((TextView) view(tabs[1])).getCurrentTextColor());
		// The indices are visited out of order and end at 0, so each colour has to follow the
		// click and not the page that was shown before.
		for (int index : new int[] { 3, 1, 4, 2, 0 }) {
			view(tabs[index]).performClick();
			App.settle();
			assertEquals(index, pager.getCurrentItem());
			for (int i = 0; i < tabs.length; i++) {
				// For example, after clicking tabs[3] the pager is on item 3, only tabs[3] is
				// 0xffec0f3e, and the other four are font_color3.
				assertEquals(i == index ? 0xffec0f3e : home.getResources().getColor(R.color.font_color3),
						((TextView) view(tabs[i])).getCurrentTextColor());
			}
		}

		// One back press is consumed (onKeyDown returns true), and the toast is the two strings
		// joined with nothing between them.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(home.getString(R.id.search_line_title) + home.getString(R.id.dialog_title),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCategoryButtonOpensTheMenuWithTheServersCategories() {
		home = App.start();
		view(R.string.tosettle_accounts).performClick();
		// The menu is checked only after App.settle has run.
		App.settle();
		assertTrue(home.getSlidingMenu().isMenuShowing());
		ListView menu = (ListView) home.findViewById(R.string.to_confirm_receipt2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View item = menu.getAdapter().getView(i, null, menu);
			names.add(((TextView) item.findViewById(com.mx.syvinia.R.id.type_name)).getText().toString());
		}
		assertEquals("[Phones and Gadgets, Food and Drink, Home]", names.toString());

		// Position and id 1 pick the second category, "Food and Drink"; the menu closes and
		// TypeActivity gets position 1.
		menu.performItemClick(null, 1, 1);
		assertTrue(!home.getSlidingMenu().isMenuShowing());
		Intent type = shadowOf(home).getNextStartedActivity();
		assertEquals(TypeActivity.class.getName(), type.getComponent().getClassName());
		assertEquals(1, type.getIntExtra("position", -1));
	}

	@Test
	public void theGalleriesShowTheServersStripsAndTheirMoreListsOpenByAttribute() {
		home = App.start();
		assertEquals("[Smart Phone X1, Wireless Earbuds, Dragon Well Green Tea, Arabica Coffee Beans, Dark Chocolate Bar]",
				galleryNames(R.string.classification).toString());
		// For the other two galleries only the number of goods is checked.
		assertEquals(4, galleryNames(R.string.enter_goods).size());
		assertEquals(7, galleryNames(R.string.goods_collection).size());

		((ViewGroup) view(R.string.classification)).getChildAt(2).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("id"));

		int[] titles = { R.string.add_failure, R.string.search, R.string.click_remove };
		int[] names = { R.id.my_title, R.id.aroundStore_PullToRefreshView, R.id.listView };
		// Each "more" title maps to attr i + 1 and from 2; for example i = 0 clicks add_failure,
		// giving attr "1" and the name from R.id.my_title.
		for (int i = 0; i < 3; i++) {
			view(titles[i]).performClick();
			Intent more = shadowOf(home).getNextStartedActivity();
			assertEquals(CommonGoodsListActivity.class.getName(), more.getComponent().getClassName());
			assertEquals(2, more.getIntExtra("from", -1));
			assertEquals(String.valueOf(i + 1), more.getStringExtra("attr"));
			assertEquals(home.getString(names[i]), more.getStringExtra("name"));
		}
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeftAndBackToTopKeepsTheFirstPage() {
		home = App.start();
		ListView list = view(R.string.answer);
		View noMore = view(R.string.order_dialog_message);
		// Each idle scroll to the footer loads one more page: 10 becomes 20, then 30, then 35. The
		// last page holds only five goods, and the no-more footer stays hidden while pages still
		// arrive.
		for (int loaded : new int[] { 20, 30, 35 }) {
			scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			assertEquals(loaded, Database.GOODS_LIST.size());
			assertEquals(View.GONE, noMore.getVisibility());
		}
		// At both checked positions, position n holds the good with id n + 1.
		assertEquals("11", Database.GOODS_LIST.get(10).get("id"));
		assertEquals("35", Database.GOODS_LIST.get(34).get("id"));
		// Leaving out the two wrapper entries gives the rows: 35 goods at two to a row make 18
		// rows, 17 full and one with a single good.
		assertEquals(18, list.getAdapter().getCount() - 2);
		// A fifth scroll finds nothing left, so the count stays 35 and the footer shows.
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(35, Database.GOODS_LIST.size());
		assertEquals(View.VISIBLE, noMore.getVisibility());

		// more than ten goods: scrolling down shows the back-to-top button, which keeps the first ten
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		View toTop = view(R.string.scan_results);
		assertEquals(View.VISIBLE, toTop.getVisibility());
		toTop.performClick();
		App.settle();
		// Back to top trims the list to the first page and hides the footer, and the next idle
		// scroll loads page two again, giving 20.
		assertEquals(10, Database.GOODS_LIST.size());
		assertEquals(View.GONE, noMore.getVisibility());
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(20, Database.GOODS_LIST.size());
	}

	@Test
	public void pullingTheListDownReloadsTheFirstPageAndPagingStartsOver() {
		home = App.start();
		ListView list = view(R.string.answer);
		// Scrolls until the footer shows, which means every page has been loaded.
		while (view(R.string.order_dialog_message).getVisibility() != View.VISIBLE) {
			scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		// The pull starts from the first row, after a fresh layout.
		list.setSelection(0);
		layOut(list);
		pull();
		// The pull leaves only the first page, headed by its first good, and the next scroll
		// counts pages from there.
		assertEquals(10, Database.GOODS_LIST.size());
		assertEquals("Smart Phone X1", Database.GOODS_LIST.get(0).get("name"));
		assertEquals(View.GONE, view(R.string.order_dialog_message).getVisibility());
		scroll(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(20, Database.GOODS_LIST.size());
	}

	@Test
	public void pullingAfterAFailedFirstLoadLoadsTheGoods() {
		App.start();
		// The server is stopped after the first start, so the activity built next fails its first
		// load and shows the footer. The finally block restarts the server before the pull.
		server.stop();
		try {
			// setup() takes the new activity through create, start and resume.
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			App.settle();
		} finally {
			ShopServer.start(Integer.getInteger("shop.port", ShopServer.DEFAULT_PORT));
		}
		assertEquals(View.VISIBLE, view(R.string.order_dialog_message).getVisibility());
		pull();
		assertEquals(10, goodsNames().size());
		assertEquals(View.GONE, view(R.string.order_dialog_message).getVisibility());
	}

	@Test
	public void theShopInformationFillsTheSettingsAndTheEventBanner() {
		home = App.start();
		// These preference values and Database.MYLOG come from the server's shop information; the
		// logo is HttpURL.BASE plus the server's relative path.
		assertEquals("1,2", pref("paytype"));
		assertEquals("wx0000000000000000", pref("wxappid"));
		assertEquals(HttpURL.BASE + "img/logo.png", Database.MYLOG);
		assertEquals("4000000001", pref("phone"));
		// With the default modules the banner shows and opens EventActivity with id "1", not the
		// event list that "1,2" gives.
		assertEquals(View.VISIBLE, view(R.string.not_received).getVisibility());

		view(R.string.not_received).performClick();
		Intent event = shadowOf(home).getNextStartedActivity();
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("1", event.getStringExtra("id"));
	}

	@Test
	public void theStartAdvertShowsARandomCachedAdvertOpensItsLinkAndIsPulledAway() {
		home = App.start();
		// The guang_gao preference holds JSON whose "result" list gives each advert's "iurl".
		// ImageUtil.getImg must return a bitmap for each one.
		Map<String, Object> ads = JsonHelper.fromJson(pref("guang_gao"), new TypeToken<HashMap<String, Object>>() {
		});
		List<Bitmap> pictures = new ArrayList<>();
		for (Object ad : (List<?>) ads.get("result")) {
			pictures.add(ImageUtil.getImg((String) ((Map<?, ?>) ad).get("iurl"), home));
			assertNotNull(pictures.get(pictures.size() - 1));
		}
		// The first two pictures differ, so the picture shown tells which advert was picked.
		assertFalse(pictures.get(0).sameAs(pictures.get(1)));
		PullDoorView door = view(R.string.successful_click_install);
		assertEquals(View.VISIBLE, door.getVisibility());

		// the advert is picked at random on each start: the door shows its picture, and only the one
		// with a link shows the link button
		boolean withLink = false, withoutLink = false;
		// Builds up to 30 created-only activities and stops as soon as both cases have been seen.
		for (int i = 0; i < 30 && !(withLink && withoutLink); i++) {
			HomeActivity again = Robolectric.buildActivity(HomeActivity.class).create().get();
			View link = again.findViewById(R.string.download_progress);
			ImageView shown = (ImageView) ((PullDoorView) again.findViewById(R.string.successful_click_install)).getChildAt(0);
			// The advert that shows the link button is expected to be the first in the list, and
			// the one without it the second.
			Bitmap picked = pictures.get(link.getVisibility() == View.VISIBLE ? 0 : 1);
			assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(picked));
			if (link.getVisibility() == View.VISIBLE) {
				withLink = true;
				link.performClick();
				Intent open = shadowOf(again).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, open.getAction());
				// The link opens an ACTION_VIEW intent for HttpURL.BASE plus "page/service".
				assertEquals(HttpURL.BASE + "page/service", open.getDataString());
			} else {
				withoutLink = true;
			}
		}
		assertTrue(withLink && withoutLink);

		// dragged up by more than a third it slides away
		layOut(door);
		// In the 800 px tall layout, the drag from y 700 to y 300 covers 400 px, more than 800 / 3
		// ≈ 267.
		long t = SystemClock.uptimeMillis();
		door.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
		door.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
		door.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
		// Advances the main looper a second, then runs computeScroll twice to move the door on
		// before checking that it is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		door.computeScroll();
		door.computeScroll();
		assertEquals(View.GONE, door.getVisibility());
	}

	@Test
	public void theStoreVideoPlaysOnWifiAndAsksFirstOnMobileData() {
		String video = HttpURL.BASE + "page/video";
		// The server's relative path "page/video" is expected back as HttpURL.BASE plus that path;
		// the finally block sets it back to empty.
		server.setConfig("video", "page/video");
		try {
			home = App.start();
			WebView web = view(R.string.the_editor);
			View play = view(R.string.future_generations);
			assertEquals(View.VISIBLE, play.getVisibility());
			// Off wifi, nothing is loaded until play is tapped.
			assertEquals(null, shadowOf(web).getLastLoadedUrl());

			play.performClick();
			android.app.Dialog confirm = ShadowDialog.getLatestDialog();
			assertEquals(home.getString(R.id.password),
					((TextView) confirm.findViewById(R.id.message)).getText().toString());
			// The dialog's negativeButton is the one that loads the video and hides the play view.
			confirm.findViewById(R.id.negativeButton).performClick();
			assertEquals(video, shadowOf(web).getLastLoadedUrl());
			assertEquals(View.GONE, play.getVisibility());

			view(R.string.cart_is_empty).performClick();
			Intent full = shadowOf(home).getNextStartedActivity();
			assertEquals(VideoPlayerActivity.class.getName(), full.getComponent().getClassName());
			assertEquals(video, full.getStringExtra("video_url"));
			// left for a moment and come back to, the player loads the video page again
			VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, full).setup().pause().resume().get();
			assertEquals(video, shadowOf((WebView) player.findViewById(cn.sharesdk.R.id.video_webView)).getLastLoadedUrl());

			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			// With wifi set as the active connected network, a fresh start loads the video at
			// once, shows no play view and asks nothing.
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			home = App.start();
			assertEquals(video, shadowOf((WebView) view(R.string.the_editor)).getLastLoadedUrl());
			assertEquals(View.GONE, view(R.string.future_generations).getVisibility());
		} finally {
			server.setConfig("video", "");
		}
	}

	// ---- helpers

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		// The cast is unchecked, so a view of the wrong type fails with ClassCastException where
		// the caller assigns it.
		return (T) home.findViewById(id);
	}

	private static String pref(String key) {
		// The null default makes a missing key come back as null, so the caller's assertEquals
		// fails on it.
		return PreferenceHelper.getMyPreference().getSetting().getString(key, null);
	}

	private List<String> texts(int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			// Each id must name a TextView, or the cast fails.
			texts.add(((TextView) view(id)).getText().toString());
		}
		return texts;
	}

	private List<String> galleryNames(int gallery) {
		List<String> names = new ArrayList<String>();
		LinearLayout items = view(gallery);
		for (int i = 0; i < items.getChildCount(); i++) {
			// Each child of the gallery layout is one good, with its name in the goods_details3
			// text.
			names.add(((TextView) items.getChildAt(i).findViewById(R.string.goods_details3)).getText().toString());
		}
		return names;
	}

	/** A row of the goods list, two goods to a row. */
	private View row(int position) {
		ListView list = view(R.string.answer);
		// The list adapter is wrapped in a HeaderViewListAdapter, so it is unwrapped to index
		// goods rows from 0. A null convertView builds a fresh row on each call.
		ListAdapter goods = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return goods.getView(position, null, list);
	}

	private List<String> goodsNames() {
		ListView list = view(R.string.answer);
		List<String> names = new ArrayList<String>();
		// The loop subtracts the two entries the wrapper adds beyond the goods rows.
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			View row = row(i);
			for (int id : new int[] { R.string.goods_details3, R.string.award_points }) {
				TextView name = (TextView) row.findViewById(id);
				// A half whose parent is hidden is an empty slot, such as the second half of the
				// last row when the count is odd.
				if (((View) name.getParent()).getVisibility() == View.VISIBLE) {
					names.add(name.getText().toString());
				}
			}
		}
		return names;
	}

	/** The user pulls the goods list down past its header and lets go. */
	private void pull() {
		View pull = view(R.string.the_problem);
		long t = SystemClock.uptimeMillis();
		// Touches down at y 100, moves through 300 and 600 to 900, and lets go at 900: an 800 px
		// drag downward, all stamped with the same time t.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } }) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 100, step[1], 0));
		}
		App.settle();
	}

	/**
	 * The fixed 480 × 800 size is what the door's one-third threshold and the list's visible rows
	 * are measured against.
	 */
	private static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** Scrolls the list to its last row (the footer) and ends the scroll in the given state. */
	private static void scroll(ListView list, int state) {
		// The last adapter position is the footer, so selecting it puts the end of the list in
		// view.
		list.setSelection(list.getAdapter().getCount() - 1);
		layOut(list);
		try {
			// AbsListView keeps its scroll listener in the private field mOnScrollListener. It is
			// read by reflection and called directly, because no real scroll happens. A missing
			// field or a failed access becomes an AssertionError that fails the test.
			Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
			listener.setAccessible(true);
			((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, state);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		App.settle();
	}
}
