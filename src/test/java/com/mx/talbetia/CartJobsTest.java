/*
 * Drives the shopping-cart and favourites screens end to end under Robolectric, with App running
 * the app's queued network tasks and delivering their answers on each App.settle() call. Each test
 * starts from App.reset(). Where it needs an account, it signs in a newly registered user through
 * the same register and login tasks the app uses, and it seeds the server cart with serverAdd
 * where needed. It then taps views and checks both what the screens show and, through serverCart
 * and serverFavourites, what the server now holds. Prices in the checks come from the server
 * catalogue: goods 7 alone sums to 29.00 and goods 5 plus 7 to 68.00, so goods 5 costs 39.00.
 */
package com.mx.talbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.dalvera.R;
import com.mx.talbetia.lord.adapter.CollectionAdapter;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.RegisterTask;
import com.mx.talbetia.lord.network.task.collectionTask.GetCollectionListTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.DeleteGoodsTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.GetShopCarGoodsListTask;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.activity.HomeActivity;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.activity.MyCheckOrderActivity;
import com.mx.talbetia.lord.ui.activity.MyCollectionActivity;
import com.mx.talbetia.lord.ui.activity.ShoppingCartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Favourites, adding to the cart and managing the cart, in the running app against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	/** Views of the cart screen, looked up as FragmentShoppingCart does. */
	private static final int CART_LIST = com.mx.syvinia.R.id.shop_car_listview;
	private static final int EMPTY_CART = com.mx.syvinia.R.id.shopcar_noshoping;
	private static final int BOTTOM_BAR = com.mx.syvinia.R.id.shopcar_bottom_lay;
	private static final int EDIT = com.mx.syvinia.R.id.editor_btn;
	private static final int SELECT_ALL = com.mx.syvinia.R.id.shopcar_select_all;
	private static final int BUY = com.mx.syvinia.R.id.shopcar_buy;
	private static final int BUY_NUM = com.mx.syvinia.R.id.shopcar_buy_num;
	private static final int SUM = com.mx.syvinia.R.id.shopcar_sum_price;
	private static final int GO_SHOPPING = com.mx.syvinia.R.id.go_shopping;

	/**
	 * Application context shared by the helpers: network tasks are built with it instead of an
	 * activity, and string() reads resources through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The shop server keeps running across tests and keeps its users and carts, so each test
	 * starts from cleared app statics and a new paused executor. Tests that need an account
	 * register a new phone number rather than reuse one.
	 */
	@Before
	public void setUp() {
		App.reset();
	}

	// ---- the jobs

	@Test
	public void cartTabWhileLoggedOutShowsTheEmptyCart() {
		// App.start follows the launcher to the home screen with no user in Database, so the cart
		// shown after this tap is the logged-out one; settle lets any work the tap queues finish
		// before the visibility checks.
		HomeActivity home = App.start();
		home.findViewById(R.string.version_update).performClick();
		App.settle();

		assertEquals(View.VISIBLE, home.findViewById(EMPTY_CART).getVisibility());
		assertEquals(View.GONE, home.findViewById(CART_LIST).getVisibility());
		assertEquals(View.GONE, home.findViewById(BOTTOM_BAR).getVisibility());
		assertEquals(View.GONE, home.findViewById(EDIT).getVisibility());
	}

	@Test
	public void addGoodsFromTheirDetailThenGoToTheCart() {
		String phone = signIn();
		// Goods 4 has no stock, so the detail refuses it with a toast and opens no dialog, and the
		// latest dialog is still null after reset.
		addToCart(detail("4"));
		assertEquals(string(R.id.confirm_receipt), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// Goods 5 is added twice through the same detail screen. The positive button of the dialog
		// after each add closes the dialog and keeps the detail open, so the second add is
		// possible.
		GoodsDetailActivity caseDetail = detail("5");
		addToCart(caseDetail);
		assertEquals(string(R.id.integral_title), dialogMessage());
		button(R.id.positiveButton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		addToCart(caseDetail);
		button(R.id.positiveButton).performClick();

		GoodsDetailActivity cableDetail = detail("7");
		addToCart(cableDetail);
		// After two cases and one cable, the preference entry under the phone holds 3, the total
		// quantity, not the number of lines (2).
		assertEquals(3, PreferenceHelper.getMyPreference().getSetting().getInt(phone, 0));
		// The negative button finishes the detail and starts the cart, which App.next builds and
		// lets load.
		button(R.id.negativeButton).performClick();
		assertTrue(cableDetail.isFinishing());
		ShoppingCartActivity cart = App.next(cableDetail, ShoppingCartActivity.class);

		assertEquals(2, list(cart).getCount());
		assertEquals("Phone Case Clear", rowText(cart, 0, R.id.pro_name));
		assertEquals("2", rowText(cart, 0, R.id.numb));
		assertEquals("1", rowText(cart, 1, R.id.numb));
		// Traced sum: 2 × 39.00 + 1 × 29.00 = 107.00. The buy count (3) is the quantity of all
		// rows, since every row loads selected.
		assertEquals(string(R.id.no_text) + "107.00", text(cart, SUM));
		assertEquals("(3)", text(cart, BUY_NUM));
	}

	@Test
	public void cartChangesQuantitiesDeletesAndChecksOut() {
		signIn();
		// The cart is seeded on the server directly, so the cart screen's first load is what fills
		// it.
		serverAdd("5");
		serverAdd("7");
		ShoppingCartActivity cart = cart();
		assertEquals(string(R.id.no_text) + "68.00", text(cart, SUM));

		// Each + or - sends a request, and settle brings its answer back before the row is read.
		// Row 0 is the case, so one + gives 2 × 39.00 + 29.00 = 107.00.
		row(cart, 0).findViewById(R.id.add).performClick();
		App.settle();
		assertEquals("2", rowText(cart, 0, R.id.numb));
		assertEquals(string(R.id.no_text) + "107.00", text(cart, SUM));
		// Two decreases from 2 stop at 1, and serverCart confirms the server holds the same count.
		row(cart, 0).findViewById(R.id.decrease).performClick();
		App.settle();
		row(cart, 0).findViewById(R.id.decrease).performClick();
		App.settle();
		assertEquals("1", rowText(cart, 0, R.id.numb));
		assertEquals("1", serverCart().get(0).get("count"));

		// Delete buttons appear only in edit mode, and the second EDIT tap leaves it. The cable
		// then gives 29.00 on its own, and the server holds one line.
		cart.findViewById(EDIT).performClick();
		assertEquals(View.VISIBLE, row(cart, 0).findViewById(R.id.delete_btn).getVisibility());
		row(cart, 0).findViewById(R.id.delete_btn).performClick();
		App.settle();
		cart.findViewById(EDIT).performClick();
		App.settle();
		assertEquals(1, list(cart).getCount());
		assertEquals("USB-C Cable 1m", rowText(cart, 0, R.id.pro_name));
		assertEquals(string(R.id.no_text) + "29.00", text(cart, SUM));
		assertEquals(1, serverCart().size());

		// Checkout passes the order screen the source marker "2", the float sum of the selected
		// lines (29.00), and zero for both the balance and points sums of this cart.
		cart.findViewById(BUY).performClick();
		Intent order = shadowOf(cart).getNextStartedActivity();
		assertEquals(MyCheckOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("2", order.getStringExtra("from"));
		assertEquals(29f, order.getFloatExtra("sum", 0), 0.001);
		assertEquals(0, order.getIntExtra("sum_balance", -1));
		assertEquals(0, order.getIntExtra("sum_integral", -1));
	}

	@Test
	public void theCartOffersEditingOnlyOnceItHasLoaded() {
		signIn();
		serverAdd("5");
		// Built without settle, so the cart request is still queued and editing is hidden. A
		// select-all tap made before the answer still takes effect once settle delivers it.
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		assertEquals(View.GONE, cart.findViewById(EDIT).getVisibility());
		cart.findViewById(SELECT_ALL).performClick();
		App.settle();
		assertEquals(View.VISIBLE, cart.findViewById(EDIT).getVisibility());
		assertTrue(((CheckBox) cart.findViewById(SELECT_ALL)).isChecked());
	}

	@Test
	public void leavingTheCartBeforeItHasLoadedStillCountsItsGoods() {
		String phone = signIn();
		serverAdd("5");
		serverAdd("5");
		// The screen is destroyed before its queued cart request runs. settle still delivers it,
		// and the preference entry under the phone gets quantity 2 from the two adds of goods 5.
		Robolectric.buildActivity(ShoppingCartActivity.class).setup().pause().stop().destroy();
		App.settle();
		assertEquals(2, PreferenceHelper.getMyPreference().getSetting().getInt(phone, 0));
	}

	@Test
	public void favouriteGoodsThenAddOneToTheCartAndRemoveTheOther() {
		String phone = signIn();
		for (String id : new String[] {"5", "7"}) {
			GoodsDetailActivity detail = detail(id);
			// The view tapped on each detail adds the goods to favourites, and each add is
			// confirmed with the same toast.
			detail.findViewById(R.string.the_success).performClick();
			App.settle();
			assertEquals(string(R.id.home_headlan_lay1), ShadowToast.getTextOfLatestToast());
		}
		MyCollectionActivity favourites = favourites();
		assertEquals(2, list(favourites).getCount());
		// Row 0 is goods 5, the first one favourited.
		assertEquals("Phone Case Clear", rowText(favourites, 0, cn.sharesdk.R.string.kakaotalk_client_inavailable));

		View first = row(favourites, 0);
		// These three taps on the first row remove goods 5. After settle brings the answer back,
		// the list and the server each hold only the cable.
		first.findViewById(R.string.contact_phone_number).performClick();
		first.findViewById(R.string.fill_old_password).performClick();
		first.findViewById(R.string.fill_new_password).performClick();
		App.settle();
		assertEquals(1, list(favourites).getCount());
		assertEquals("USB-C Cable 1m", rowText(favourites, 0, cn.sharesdk.R.string.kakaotalk_client_inavailable));
		assertEquals(1, serverFavourites().size());

		// a points flag that comes back empty is neither money nor points: the row still shows
		CollectionAdapter adapter = (CollectionAdapter) list(favourites).getAdapter();
		((LinkedHashTreeMap<String, String>) adapter.getItem(0)).put("jifen", "");
		// The adapter's own map was changed, so notifyDataSetChanged plus the fresh layout in
		// row() redraws from it.
		adapter.notifyDataSetChanged();
		assertEquals("USB-C Cable 1m", rowText(favourites, 0, cn.sharesdk.R.string.kakaotalk_client_inavailable));

		// This row view adds the favourite to the cart. The same dialog as on the detail screen
		// follows, and the preference entry counts the single unit.
		row(favourites, 0).findViewById(R.string.receiving_contacts).performClick();
		App.settle();
		assertEquals(string(R.id.integral_title), dialogMessage());
		assertEquals(1, PreferenceHelper.getMyPreference().getSetting().getInt(phone, 0));
		// As on the detail screen, the negative button finishes the favourites screen and opens
		// the cart, which holds just the cable.
		button(R.id.negativeButton).performClick();
		assertTrue(favourites.isFinishing());
		ShoppingCartActivity cart = App.next(favourites, ShoppingCartActivity.class);
		assertEquals(1, list(cart).getCount());
		assertEquals("USB-C Cable 1m", rowText(cart, 0, R.id.pro_name));
	}

	@Test
	public void favouritesStrikeTheOldPriceAndTwoDeletedTogetherLeaveTheThird() {
		signIn();
		// Goods 5, 6 and 7 are favourited in that order, so row 1 is goods 6, whose old price view
		// is checked for strike-through.
		for (String id : new String[] {"5", "6", "7"}) {
			detail(id).findViewById(R.string.the_success).performClick();
			App.settle();
		}
		MyCollectionActivity favourites = favourites();
		TextView struck = (TextView) row(favourites, 1).findViewById(R.string.modify_success);
		// Masking with both flags checks that each flag is set, whatever other paint flags the
		// view has.
		assertEquals(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG,
				struck.getPaintFlags() & (Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG));

		// the second delete is tapped before the first one's answer is back
		for (int position = 0; position < 2; position++) {
			// Rows 0 and 1 are read before settle, so both deletes go out against the list as
			// first shown and the third favourite is what remains.
			View row = row(favourites, position);
			row.findViewById(R.string.contact_phone_number).performClick();
			row.findViewById(R.string.fill_new_password).performClick();
		}
		App.settle();
		assertEquals(1, list(favourites).getCount());
		assertEquals("USB-C Cable 1m", rowText(favourites, 0, cn.sharesdk.R.string.kakaotalk_client_inavailable));
		assertEquals("USB-C Cable 1m", serverFavourites().get(0).get("name"));
	}

	@Test
	public void favouritesReachedFromHomeShowTheEmptyStateForANewUser() {
		// App.start runs reset, so the sign-in must come after it. The new user has no favourites,
		// so the empty view shows.
		HomeActivity home = App.start();
		signIn();
		home.findViewById(R.string.hasnot_been).performClick();
		MyCollectionActivity favourites = App.next(home, MyCollectionActivity.class);

		assertEquals(View.VISIBLE, favourites.findViewById(R.string.change_password).getVisibility());
		assertEquals(0, list(favourites).getCount());
	}

	// ---- the rules and error paths they rest on

	@Test
	public void detailChecksStockBeforeTheLoginGate() {
		// No user is signed in after reset. Sold-out goods 4 are refused with a toast before any
		// login screen can start.
		GoodsDetailActivity soldOut = detail("4");
		addToCart(soldOut);
		assertEquals(string(R.id.confirm_receipt), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(soldOut).getNextStartedActivity());

		GoodsDetailActivity inStock = detail("5");
		addToCart(inStock);
		// In-stock goods with no user start login with from set to goodsDetail. The favourite tap
		// also starts login, but without that extra.
		Intent login = shadowOf(inStock).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("goodsDetail", login.getStringExtra("from"));
		inStock.findViewById(R.string.the_success).performClick();
		login = shadowOf(inStock).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(login.getStringExtra("from"));
	}

	@Test
	public void selectionDrivesTheTotalsAndNothingSelectedRefusesCheckout() {
		signIn();
		serverAdd("5");
		serverAdd("7");
		ShoppingCartActivity cart = cart();
		CheckBox all = (CheckBox) cart.findViewById(SELECT_ALL);
		// Both lines load selected, so select-all starts checked.
		assertTrue(all.isChecked());

		// Unticking the case leaves only the cable, giving 29.00 and a count of 1, and select-all
		// unchecks itself.
		row(cart, 0).findViewById(R.id.choose).performClick();
		App.settle();
		assertFalse(all.isChecked());
		assertEquals(string(R.id.no_text) + "29.00", text(cart, SUM));
		assertEquals("(1)", text(cart, BUY_NUM));

		// From a mixed state, select-all selects every row (68.00). A second tap deselects all,
		// and checkout then toasts and starts nothing.
		all.performClick();
		App.settle();
		assertEquals(string(R.id.no_text) + "68.00", text(cart, SUM));
		all.performClick();
		App.settle();
		assertEquals("(0)", text(cart, BUY_NUM));
		cart.findViewById(BUY).performClick();
		assertEquals(string(R.id.my_collection), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cart).getNextStartedActivity());

		// a row deleted while editing takes its own selection with it: the rest is selected again
		cart.findViewById(EDIT).performClick();
		// Row 0 here is the case, which was deselected when select-all was cleared.
		row(cart, 0).findViewById(R.id.delete_btn).performClick();
		App.settle();
		cart.findViewById(EDIT).performClick();
		App.settle();
		assertTrue(all.isChecked());

		// a line without a points flag is counted but adds no amount
		Database.SHOPCAR_LIST.get(0).put("jifen", "");
		// Select-all is toggled twice so the totals are worked out again with the emptied flag in
		// place.
		all.performClick();
		all.performClick();
		App.settle();
		assertEquals("(1)", text(cart, BUY_NUM));
		assertEquals("USB-C Cable 1m", rowText(cart, 0, R.id.pro_name));
	}

	@Test
	public void typedQuantityIsSentAndBelowOneIsRefused() {
		signIn();
		serverAdd("5");
		ShoppingCartActivity cart = cart();

		// The quantity dialog opens from the row's count. Its decrease stops at 1, and increase
		// from an empty box gives 1. The negative button closes it without a request.
		AlertDialog dialog = quantityDialog(cart);
		EditText number = (EditText) dialog.findViewById(R.id.numb_update);
		dialog.findViewById(R.id.udecrease).performClick();
		assertEquals("1", number.getText().toString());
		number.setText("");
		dialog.findViewById(R.id.uadd).performClick();
		assertEquals("1", number.getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.settle();
		// Zero and an empty box are each refused with the same toast. The toast is reset before
		// each attempt so the check sees that attempt's toast, and the row and server both stay at
		// 1.
		for (String refused : new String[] {"0", ""}) {
			ShadowToast.reset();
			dialog = quantityDialog(cart);
			((EditText) dialog.findViewById(R.id.numb_update)).setText(refused);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			App.settle();
			assertEquals(string(R.id.todays_recommendation_title), ShadowToast.getTextOfLatestToast());
		}
		assertEquals("1", rowText(cart, 0, R.id.numb));
		assertEquals("1", serverCart().get(0).get("count"));

		// A typed 4 is sent and accepted: 4 × 39.00 = 156.00 on screen, and 4 on the server.
		dialog = quantityDialog(cart);
		((EditText) dialog.findViewById(R.id.numb_update)).setText("4");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.settle();
		assertEquals("4", rowText(cart, 0, R.id.numb));
		assertEquals(string(R.id.no_text) + "156.00", text(cart, SUM));
		assertEquals("4", serverCart().get(0).get("count"));
	}

	@Test
	public void rowChangesTheServerRefusesLeaveTheRowAsItWas() {
		signIn();
		// Two adds of goods 9 make one row of quantity 2, whose unit and price views show
		// goods_content_2 and 20.
		serverAdd("9");
		serverAdd("9");
		ShoppingCartActivity cart = cart();
		assertEquals("goods_content_2", rowText(cart, 0, R.id.integral_unit));
		assertEquals("20", rowText(cart, 0, R.id.integral_price));
		// The line is deleted on the server while the screen still shows it, so the screen's later
		// requests on it are refused.
		App.run(new DeleteGoodsTask("", context, App.request("UCD", "id", serverCart().get(0).get("id"))));

		// A refused + and a refused - each toast, leave the count at 2, and make both buttons
		// clickable again.
		row(cart, 0).findViewById(R.id.add).performClick();
		App.settle();
		assertEquals(string(R.id.todays_recommendation_title), ShadowToast.getTextOfLatestToast());
		row(cart, 0).findViewById(R.id.decrease).performClick();
		App.settle();
		assertEquals("todays_recommendation_lay", ShadowToast.getTextOfLatestToast());
		assertEquals("2", rowText(cart, 0, R.id.numb));
		assertTrue(row(cart, 0).findViewById(R.id.add).isClickable());
		assertTrue(row(cart, 0).findViewById(R.id.decrease).isClickable());

		// A refused delete also toasts and keeps the row in the list.
		cart.findViewById(EDIT).performClick();
		row(cart, 0).findViewById(R.id.delete_btn).performClick();
		App.settle();
		assertEquals(string(R.id.quick_lay), ShadowToast.getTextOfLatestToast());
		assertEquals(1, list(cart).getCount());
	}

	@Test
	public void emptyCartWhenLoggedInShowsTheEmptyView() {
		signIn();
		// A signed-in user with an empty cart gets the empty view and no bottom bar, and its
		// go-shopping button finishes the cart.
		ShoppingCartActivity cart = cart();
		assertEquals(View.VISIBLE, cart.findViewById(EMPTY_CART).getVisibility());
		assertEquals(View.GONE, cart.findViewById(BOTTOM_BAR).getVisibility());

		cart.findViewById(GO_SHOPPING).performClick();
		assertTrue(cart.isFinishing());
	}

	// ---- helpers

	/** Registers a fresh user and logs in as the register screen does; returns the phone. */
	private String signIn() {
		// Example: if nanoTime % 1000000000 is 123456789, the phone is 13123456789, so numbers
		// differ from test to test while the server keeps earlier users. The password is sent as
		// its MD5, as the app sends it.
		String phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
		String pwd = EncodeUtils.MD5("123456");
		App.run(new RegisterTask("", context, App.request("UREG", "phone", phone, "pwd", pwd)));
		App.run(new LoginTask("", context, App.request("ULOGIN", "phone", phone, "pwd", pwd)));
		PreferenceHelper.getMyPreference().getEditor().putString("phone_account", phone).commit();
		return phone;
	}

	private void serverAdd(String gid) {
		// Adds one unit of gid to the signed-in user's server cart. Each call adds one more unit,
		// so two calls for goods 5 give a count of 2.
		App.run(new AddGoodsTask("", context, App.request("UCA", "gid", gid, "pid", "")));
	}

	/** The cart as the server has it; the app's own list in Database is left as it was. */
	private List<LinkedHashTreeMap<String, String>> serverCart() {
		// The list task replaces Database.SHOPCAR_LIST, which the cart screen also reads, so the
		// screen's list is put back once the server's copy is taken.
		ArrayList<LinkedHashTreeMap<String, String>> shown = Database.SHOPCAR_LIST;
		App.run(new GetShopCarGoodsListTask("", context, App.request("UCL")));
		List<LinkedHashTreeMap<String, String>> cart = Database.SHOPCAR_LIST;
		Database.SHOPCAR_LIST = shown;
		return cart;
	}

	private List<LinkedHashTreeMap<String, String>> serverFavourites() {
		// The favourites come back in the task's own COLLECTION_LIST field.
		GetCollectionListTask task = new GetCollectionListTask("", context, App.request("UFL"));
		App.run(task);
		return task.COLLECTION_LIST;
	}

	private GoodsDetailActivity detail(String id) {
		// id picks the goods and pid is sent empty. settle loads the detail from the server before
		// it is returned.
		Intent intent = new Intent(context, GoodsDetailActivity.class).putExtra("id", id).putExtra("pid", "");
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup().get();
		App.settle();
		return detail;
	}

	private static void addToCart(GoodsDetailActivity detail) {
		// If the tap is refused on the spot there is no request, and settle just runs the looper.
		detail.findViewById(R.string.goods_loading_in).performClick();
		App.settle();
	}

	private static ShoppingCartActivity cart() {
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		App.settle();
		return cart;
	}

	private static MyCollectionActivity favourites() {
		MyCollectionActivity favourites = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		App.settle();
		return favourites;
	}

	private static AlertDialog quantityDialog(Activity cart) {
		// Tapping the first row's count opens the quantity dialog, so the latest alert dialog is
		// that one.
		row(cart, 0).findViewById(R.id.numb).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ListView list(Activity activity) {
		ListView list = (ListView) activity.findViewById(CART_LIST);
		// The cart screen has CART_LIST, and the favourites screen lacks it, so the fallback id
		// finds the favourites list.
		return list != null ? list : (ListView) activity.findViewById(R.string.registration_failed);
	}

	/** The row the list shows at a position, laid out afresh so that it shows the adapter's latest data. */
	private static View row(Activity activity, int position) {
		ListView list = list(activity);
		// A fixed 480×800 measure and layout makes the list create its children. getChildAt is
		// offset by the first visible position, so position 0 is child 0 while the top is shown.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(Activity activity, int position, int id) {
		return ((TextView) row(activity, position).findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return context.getString(id);
	}

	private static String dialogMessage() {
		// Fails if the dialog is closed, so a closed dialog's old message is never read.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	private static View button(int id) {
		// Looks up the button in the latest dialog, which must be the dialog just shown.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}
}
