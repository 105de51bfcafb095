/*
 * Checks the catalogue screens end to end: category menus and paging, search by text, voice and
 * history, goods detail with pictures, specs and the graphic page, customer service and the brand
 * story. Every test starts from App.reset() and loads its data from the shop server. App.settle()
 * runs each queued request and delivers its answer before the screen is read. Home-screen paths
 * start from App.start() and follow started screens with App.next. Other screens are built
 * directly with the extras the app would pass. Several checks read the static lists in Database
 * that the screens fill from the server's answers.
 */
package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.dalvera.R;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BrandActivity;
import com.mx.talbetia.lord.ui.activity.CommonGoodsListActivity;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.HtmlActivity;
import com.mx.talbetia.lord.ui.activity.HtmlGraphicDetailsActivity;
import com.mx.talbetia.lord.ui.activity.ImagePagerActivity;
import com.mx.talbetia.lord.ui.activity.SearchActivity;
import com.mx.talbetia.lord.ui.activity.TypeActivity;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/** Categories, search, goods detail, brand story and customer service, against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

	/**
	 * reset sets every public field of Database to null, so lists filled by an earlier test, such
	 * as TYPE_GOODS_LIST and SEARCH_LIST, cannot leak into the checks here.
	 */
	@Before
	public void setUp() {
		App.reset();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Resources come from the application, so this works without an activity.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Speaks words to the voice dialog of search: its words box, then its OK button. */
	private static void speak(SearchActivity search, String words) {
		// The voice button opens a dialog whose content holds a group with a text box at child 0
		// and the confirming button at child 1. Typing into that box supplies the words the
		// recogniser would report.
		search.findViewById(com.mx.syvinia.R.id.voice_search).performClick();
		ViewGroup voice = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
				.getChildAt(0);
		((EditText) voice.getChildAt(0)).setText(words);
		voice.getChildAt(1).performClick();
	}

	private static void tapRow(ListView list, int position) {
		// The row view is built fresh from the adapter instead of being laid out, and the position
		// is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Taps the first goods of a goods list (two goods to a row). */
	private static void tapFirstGoods(ListView list) {
		// Only the first goods view of row 0 is tapped, so the goods opened is the first in the
		// list.
		list.getAdapter().getView(0, null, list).findViewById(R.string.goods_details2).performClick();
	}

	/** Scrolls a list to its last row and lets it come to rest there. */
	private static void scrollToEnd(ListView list) throws Exception {
		// setSelection and a fixed 480×800 layout bring the last row on screen. The list's private
		// scroll listener is then taken by reflection and told scrolling has stopped, which is
		// when the screen asks for the next page, and settle runs that request.
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		App.settle();
	}

	private static GoodsDetailActivity detail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("pid", "");
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		// settle loads the goods from the server before the detail is returned.
		App.settle();
		return detail;
	}

	private static CommonGoodsListActivity search(SearchActivity search, String word) {
		((EditText) search.findViewById(R.string.click_tosee_more)).setText(word);
		search.findViewById(R.string.guess_you_like2).performClick();
		return App.next(search, CommonGoodsListActivity.class);
	}

	@Test
	public void aCategoryShowsItsSubCategoriesAndTheirGoods() {
		HomeActivity home = App.start();
		// This tap shows the category menu, and settle loads it from the server.
		home.findViewById(R.string.tosettle_accounts).performClick();
		App.settle();
		ListView menu = (ListView) home.findViewById(R.string.to_confirm_receipt2);
		// Row 0 opens the category screen. Its left list has three children, and the right list
		// has the grandchildren of the first child, led by Smart Phones.
		tapRow(menu, 0);
		TypeActivity type = App.next(home, TypeActivity.class);
		ListView children = (ListView) type.findViewById(cn.sharesdk.R.id.left_listview);
		ListView grandchildren = (ListView) type.findViewById(cn.sharesdk.R.id.right_listview);
		assertEquals(3, children.getAdapter().getCount());
		assertEquals("Smart Phones", ((Map<?, ?>) grandchildren.getAdapter().getItem(0)).get("name"));

		// Right row 1 opens a goods list titled with that grandchild's name. Each list row holds
		// two goods, so row 0 carries the first two.
		tapRow(grandchildren, 1);
		CommonGoodsListActivity goods = App.next(type, CommonGoodsListActivity.class);
		assertEquals("Feature Phones", text(goods, com.mx.syvinia.R.id.the_title));
		ListView list = (ListView) goods.findViewById(R.string.select_one_plat_at_least);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Senior Feature Phone", ((TextView) row.findViewById(R.string.goods_details3)).getText().toString());
		assertEquals("Kids Feature Phone", ((TextView) row.findViewById(R.string.award_points)).getText().toString());
	}

	@Test
	public void subCategoryRowsRefillTheRightListOrOpenALeafsGoods() {
		HomeActivity home = App.start();
		home.findViewById(R.string.tosettle_accounts).performClick();
		App.settle();
		// Top-level row 1 this time. Its first child has grandchildren, so the right list starts
		// filled, led by Green Tea.
		tapRow((ListView) home.findViewById(R.string.to_confirm_receipt2), 1);
		TypeActivity type = App.next(home, TypeActivity.class);
		ListView children = (ListView) type.findViewById(cn.sharesdk.R.id.left_listview);
		ListView grandchildren = (ListView) type.findViewById(cn.sharesdk.R.id.right_listview);
		assertEquals("Green Tea", ((Map<?, ?>) grandchildren.getAdapter().getItem(0)).get("name"));

		// Child 1 has no grandchildren, so the right list is emptied and a goods list is started
		// with that child's cid and name.
		tapRow(children, 1);
		assertEquals(0, grandchildren.getAdapter().getCount());
		Intent opened = shadowOf(type).getNextStartedActivity();
		assertEquals("22", opened.getStringExtra("cid"));
		assertEquals("Coffee", opened.getStringExtra("name"));

		// a leaf may come without a children key at all
		((Map<?, ?>) children.getAdapter().getItem(2)).remove("children");
		// The key is removed from the adapter's own map, so the tap meets a missing key rather
		// than an empty list, and it still opens cid 23.
		tapRow(children, 2);
		assertEquals("23", shadowOf(type).getNextStartedActivity().getStringExtra("cid"));
	}

	@Test
	public void categoryGoodsPageOnlyFromTenOnAndStopAtTheEnd() throws Exception {
		// from 0 with a cid opens the goods of that category, and the first page holds 10 goods.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonGoodsListActivity.class);
		intent.putExtra("from", 0);
		intent.putExtra("name", "Phones and Gadgets");
		intent.putExtra("cid", "1");
		CommonGoodsListActivity goods = Robolectric.buildActivity(CommonGoodsListActivity.class, intent).setup().get();
		App.settle();
		ListView list = (ListView) goods.findViewById(R.string.select_one_plat_at_least);
		assertEquals(10, Database.TYPE_GOODS_LIST.size());

		// A full first page lets a scroll to the end fetch more, so 10 becomes 13. A second scroll
		// adds none, the view at order_dialog_message shows, and the one at list_friends stays
		// hidden.
		scrollToEnd(list);
		assertEquals(13, Database.TYPE_GOODS_LIST.size());
		scrollToEnd(list);
		assertEquals(13, Database.TYPE_GOODS_LIST.size());
		assertEquals(View.VISIBLE, goods.findViewById(R.string.order_dialog_message).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.string.list_friends).getVisibility());

		// Category 111 has only 2 goods, fewer than the 10 of a full page, so the scroll fetches
		// nothing and that view stays hidden.
		intent.putExtra("cid", "111");
		goods = Robolectric.buildActivity(CommonGoodsListActivity.class, intent).setup().get();
		App.settle();
		scrollToEnd((ListView) goods.findViewById(R.string.select_one_plat_at_least));
		assertEquals(2, Database.TYPE_GOODS_LIST.size());
		assertEquals(View.GONE, goods.findViewById(R.string.order_dialog_message).getVisibility());
	}

	@Test
	public void searchingAWordListsItsGoodsAndOpensOne() {
		HomeActivity home = App.start();
		// This home view opens search. The list title is a fixed string, and each of the 9 results
		// contains the word, ignoring case.
		home.findViewById(R.string.the_freight).performClick();
		SearchActivity search = App.next(home, SearchActivity.class);
		CommonGoodsListActivity found = search(search, "tea");
		assertEquals(string(R.id.hot_this_week_title), text(found, com.mx.syvinia.R.id.the_title));
		assertEquals(9, Database.SEARCH_LIST.size());
		for (Map<String, String> goods : Database.SEARCH_LIST) {
			assertTrue(goods.get("name").toLowerCase().contains("tea"));
		}

		// The detail that opens shows the name of SEARCH_LIST row 0.
		tapFirstGoods((ListView) found.findViewById(R.string.select_one_plat_at_least));
		GoodsDetailActivity detail = App.next(found, GoodsDetailActivity.class);
		assertEquals(Database.SEARCH_LIST.get(0).get("name"), text(detail, R.string.modify_the_picture));
	}

	@Test
	public void searchRefusesEmptyInputAndAnEmptyVoiceResultButTakesSpokenWords() {
		// Text of only spaces counts as empty and is refused with a toast before any list starts.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.string.click_tosee_more)).setText("   ");
		search.findViewById(R.string.guess_you_like2).performClick();
		assertEquals(string(R.id.guess_you_like_lay2), ShadowToast.getTextOfLatestToast());

		// An empty spoken result gets its own toast and starts nothing.
		speak(search, "");
		assertEquals(string(R.id.the_line3), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		// the recogniser itself may answer an empty candidate
		ShadowToast.reset();
		// The listener is read from the activity's field by reflection and handed a result list
		// whose only candidate is empty.
		Bundle empty = new Bundle();
		empty.putStringArrayList("results_recognition", new ArrayList<String>(Arrays.asList("")));
		((DialogRecognitionListener) ReflectionHelpers.getField(search, "mRecognitionListener")).onResults(empty);
		assertEquals(string(R.id.the_line3), ShadowToast.getTextOfLatestToast());

		// Spoken words run the same search as typed ones, and Phone finds 9 goods.
		speak(search, "Phone");
		App.next(search, CommonGoodsListActivity.class);
		assertEquals(9, Database.SEARCH_LIST.size());
	}

	@Test
	public void aWordWithNoGoodsSaysNothingFound() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// With no goods for the word, the list screen still opens, toasts, and shows its empty
		// view.
		CommonGoodsListActivity found = search(search, "zzqx");
		assertEquals(string(R.id.hot_this_week_lay2), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, found.findViewById(R.string.list_friends).getVisibility());
	}

	@Test
	public void searchHistoryKeepsEachWordOnceNewestFirstAndCanBeCleared() {
		HomeActivity home = App.start();
		home.findViewById(R.string.the_freight).performClick();
		SearchActivity search = App.next(home, SearchActivity.class);
		// Searching tea, Phone, tea leaves two distinct words. The adapter counts one more row
		// than words, hence the 1 taken off below.
		search(search, "tea");
		search(search, "Phone");
		search(search, "tea");

		home.findViewById(R.string.the_freight).performClick();
		search = App.next(home, SearchActivity.class);
		ListView history = (ListView) search.findViewById(com.mx.syvinia.R.id.search_listview);
		assertEquals(2, history.getAdapter().getCount() - 1);
		// Phone is item 0 and tea is item 1, and tapping the tea row searches tea again via the wd
		// extra.
		assertEquals("Phone", history.getAdapter().getItem(0));
		tapRow(history, 1);
		assertEquals("tea", shadowOf(search).getNextStartedActivity().getStringExtra("wd"));

		// Position 2, the row after the two words, clears the history. The list hides, and a new
		// search screen gets no adapter at all.
		history.getAdapter().getView(2, null, history).performClick();
		assertEquals(View.GONE, history.getVisibility());
		home.findViewById(R.string.the_freight).performClick();
		search = App.next(home, SearchActivity.class);
		assertNull(((ListView) search.findViewById(com.mx.syvinia.R.id.search_listview)).getAdapter());
	}

	@Test
	public void goodsDetailShowsTheServersGoodsPicturesAndGraphicDetails() {
		GoodsDetailActivity detail = detail("1");
		// Goods 1 as the server has it: the price is shown after the no_text string, with stock 15
		// and three pictures.
		assertEquals("Smart Phone X1", text(detail, R.string.modify_the_picture));
		assertEquals(string(R.id.no_text) + "1999.00", text(detail, R.string.photo_picture));
		assertEquals("15", text(detail, cn.sharesdk.R.string.kakaotalk));
		ViewPager pictures = (ViewPager) detail.findViewById(cn.sharesdk.R.string.pinterest_client_inavailable);
		assertEquals(3, pictures.getAdapter().getCount());

		// Tapping a picture opens the full-screen pager with the same three pictures.
		pictures.getChildAt(0).performClick();
		ImagePagerActivity pager = App.next(detail, ImagePagerActivity.class);
		assertEquals(3, ((ViewPager) pager.findViewById(R.id.vPager)).getAdapter().getCount());

		// The graphic page loads HttpURL.HTTP_LOGIN8 followed by the goods id path. A volume key
		// leaves it open, and back finishes it.
		detail.findViewById(R.string.sure_with_map_query).performClick();
		HtmlGraphicDetailsActivity page = App.next(detail, HtmlGraphicDetailsActivity.class);
		assertEquals(string(R.id.old_price), text(page, com.mx.syvinia.R.id.the_title));
		assertEquals(HttpURL.HTTP_LOGIN8 + "1/id/1",
				shadowOf((WebView) page.findViewById(R.string.the_consignee)).getLastLoadedUrl());
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void choosingAnotherSpecFetchesItsPriceAndStock() {
		GoodsDetailActivity detail = detail("1");
		// The spec view opens a popup window listing two specs. Picking the second and confirming
		// asks for that spec's price and stock.
		detail.findViewById(R.string.pull_to_refresh_footer_pull_label).performClick();
		View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup specs = (ViewGroup) chooser.findViewById(cn.sharesdk.R.string.pocket);
		assertEquals(2, specs.getChildCount());

		specs.getChildAt(1).performClick();
		chooser.findViewById(cn.sharesdk.R.string.instapaper_email).performClick();
		App.settle();
		// opened again, the chooser confirms the chosen spec without a tap
		detail.findViewById(R.string.pull_to_refresh_footer_pull_label).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(cn.sharesdk.R.string.instapaper_email).performClick();
		App.settle();
		// Once the chosen spec loads: 2299.00, stock 5, and the spec label is the
		// detail_send_integral_title string followed by the spec name.
		assertEquals(string(R.id.no_text) + "2299.00", text(detail, R.string.photo_picture));
		assertEquals("5", text(detail, cn.sharesdk.R.string.kakaotalk));
		assertEquals(string(R.id.detail_send_integral_title) + "128GB",
				text(detail, R.string.pull_to_refresh_footer_pull_label));
	}

	@Test
	public void soldOutGoodsCannotBeAddedOrBought() {
		GoodsDetailActivity detail = detail("4");
		// Goods 4 has stock 0. Its sold-out view shows, and the buy view has the fixed background
		// colour checked here.
		assertEquals("0", text(detail, cn.sharesdk.R.string.kakaotalk));
		assertEquals(View.VISIBLE, detail.findViewById(R.string.toast_reminder_colourful).getVisibility());
		assertEquals(0xffdbdbdb, ((ColorDrawable) detail.findViewById(R.string.nohave_goods).getBackground()).getColor());

		detail.findViewById(R.string.goods_loading_in).performClick();
		assertEquals(string(R.id.confirm_receipt), ShadowToast.getTextOfLatestToast());
		// With a token in USER_MAP the buy tap passes the login check and is refused for stock,
		// with the same toast and no screen started.
		Database.USER_MAP = new LinkedHashTreeMap<String, String>();
		Database.USER_MAP.put("token", "signed-in");
		detail.findViewById(R.string.nohave_goods).performClick();
		assertEquals(string(R.id.confirm_receipt), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void customerServiceOffersACallAndTheShopOnAMap() {
		GoodsDetailActivity detail = detail("1");
		detail.findViewById(R.string.home_integral_text).performClick();
		// The service dialog is read from CommonDialog's static dialog2, and its text shows the
		// shop phone from the server.
		Dialog service = CommonDialog.dialog2;
		assertTrue(((TextView) service.findViewById(R.string.payment_failure)).getText().toString()
				.contains("4000000001"));
		// Calling starts ACTION_CALL with a tel: URI of the same number. The map option opens
		// HtmlActivity with the shop address in addressUrl.
		service.findViewById(R.string.orders_submitted_fail).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000001", call.getDataString());

		detail.findViewById(R.string.home_integral_text).performClick();
		CommonDialog.dialog2.findViewById(R.string.send_the_goods).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getStringExtra("addressUrl").contains("88 Market Street, Springfield"));
	}

	@Test
	public void goodsOfAnotherStoreOfferNoCartButTheirOwnShopPhone() {
		// Goods 101 belongs to another store. Its favourite and add-to-cart views are hidden, and
		// the service dialog dials that store's number, not the home shop's.
		GoodsDetailActivity detail = detail("101");
		assertEquals(View.GONE, detail.findViewById(R.string.the_success).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.string.goods_loading_in).getVisibility());
		detail.findViewById(R.string.home_integral_text).performClick();
		CommonDialog.dialog2.findViewById(R.string.orders_submitted_fail).performClick();
		assertEquals("tel:4000000020", shadowOf(detail).getNextStartedActivity().getDataString());
	}

	@Test
	public void theHeaderImageOpensTheBrandStory() {
		HomeActivity home = App.start();
		// The header view opens the brand screen, filled with the shop name, story and time from
		// the server's service info.
		home.findViewById(R.string.visit_the).performClick();
		BrandActivity brand = App.next(home, BrandActivity.class);
		assertEquals("Corner Shop", text(brand, cn.sharesdk.R.string.mingdao_share_content));
		assertEquals("A family shop for phones, tea and home goods since 1998.",
				text(brand, cn.sharesdk.R.string.share_to_mingdao));
		assertEquals("2024-01-01 09:00:00", text(brand, cn.sharesdk.R.string.share_to_qzone_default));
	}

	@Test
	public void withoutTheServiceInfoTheBrandStoryAndCustomerServiceOnlyToast() {
		HomeActivity home = App.start();
		// With SERVICE_MAP cleared after start, both the header and the view at trade_name toast
		// and start nothing.
		Database.SERVICE_MAP = null;
		home.findViewById(R.string.visit_the).performClick();
		assertEquals(string(R.id.around_store_distance), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());

		ShadowToast.reset();
		home.findViewById(R.string.trade_name).performClick();
		assertEquals(string(R.id.around_store_distance), ShadowToast.getTextOfLatestToast());
	}
}
