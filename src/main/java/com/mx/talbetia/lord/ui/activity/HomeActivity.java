/*
 * Hosts the app's main screen: a five-page ViewPager of fragments, a bottom bar of five tab
 * labels, a sliding left category menu and an optional advertisement panel. The saved "appmodule"
 * preference decides which two fragments fill pages 1 and 2. The same preference decides which
 * icons and titles the matching tabs get in InitTextView and TextViewChanged, so those three
 * if-ladders must stay in step. Page swipes and tab clicks both go through TextViewChanged, which
 * resets every tab and then highlights the selected one. onCreate clears the cached Database data,
 * reads appModule, and only then builds the ad, menu, tabs and pager.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mx.talbetia.lord.adapter.TypeAdapter;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.ImageUtil;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetServiceListTask;
import com.mx.talbetia.lord.network.task.GetTypeListTask;
import com.mx.talbetia.lord.ui.view.PullDoorView;
import com.mx.talbetia.sdk.jpush.ExampleUtil;
import com.mx.dalvera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseSlidingFragmentActivity implements View.OnClickListener,
		FragmentHome.HomeClickListener, FragmentShoppingCart.ShoppingCartClickListener {
	public static int TITLE_COLOR = 0xccf2f2f2;
	private FragmentHome mHome;
	private FragmentEvent mEvent;
	private FragmentDiscount mDiscount;
	private FragmentPurchase mPurchase;
	private FragmentAroundStore mAroundStore;
	private FragmentShoppingCart mShoppingCart;
	private FragmentPersonalCenter mPersonalCenter;
	private ListView left_menu_listview;
	private List<Fragment> fragmentList;
	private ViewPager viewPager;
	private TextView home_page, home_event, home_vip_discount, home_shopping_cart, home_personal_center;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; 0 means no press
	 * yet.
	 */
	private long ExitTime;
	private PullDoorView pdView;
	private TextView tvHint;
	/**
	 * True while the sliding menu is open; onKeyDown skips the double-back exit logic while it is
	 * set.
	 */
	private Boolean open = false;
	private TextView btn_hint;
	private MessageReceiver mMessageReceiver;
	/**
	 * Set while a category-list request is in flight, so that opening the menu again does not
	 * start a second request.
	 */
	private boolean typeStart;
	/**
	 * Holds a pair of module numbers in either order, such as "1,3" or "3,1"; empty selects the
	 * default pages.
	 */
	private String appModule = "";
	private AudioManager mAudioManager = null;

	/**
	 * Builds a list that always has five pages: home, then two middle pages picked by appModule,
	 * then cart and personal center. For example, "1,3" gives Home, Purchase, Discount, Cart,
	 * Personal. Any unmatched value, "3,4" included, falls back to Event and Discount, the same as
	 * empty.
	 */
	private void InitAddViewPager() {
		viewPager = (ViewPager) findViewById(R.string.nex_again_say);
		mHome = new FragmentHome();
		mEvent = new FragmentEvent();

		mDiscount = new FragmentDiscount();
		mAroundStore = new FragmentAroundStore();
		mPurchase = new FragmentPurchase();
		mShoppingCart = new FragmentShoppingCart();
		mPersonalCenter = new FragmentPersonalCenter();
		mHome.setHomeClickListener(this);
		mShoppingCart.setShoppingCartClickListener(this);
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(mHome);

		if (appModule == null || appModule.length() == 0 || appModule.equals("")) {
			fragmentList.add(mEvent);
			fragmentList.add(mDiscount);
		} else if (appModule.equals("1,2") || appModule.equals("2,1")) {
			fragmentList.add(mAroundStore);
			fragmentList.add(mPurchase);
		} else if (appModule.equals("1,3") || appModule.equals("3,1")) {
			fragmentList.add(mPurchase);
			fragmentList.add(mDiscount);
		} else if (appModule.equals("1,4") || appModule.equals("4,1")) {
			fragmentList.add(mEvent);
			fragmentList.add(mPurchase);
		} else if (appModule.equals("2,4") || appModule.equals("4,2")) {
			fragmentList.add(mEvent);
			fragmentList.add(mAroundStore);
		} else if (appModule.equals("2,3") || appModule.equals("3,2")) {
			fragmentList.add(mAroundStore);
			fragmentList.add(mDiscount);
		} else {
			fragmentList.add(mEvent);
			fragmentList.add(mDiscount);
		}

		fragmentList.add(mShoppingCart);
		fragmentList.add(mPersonalCenter);

		// The list indices must match the indices that InitTextView gives to MyOnClickListener (0
		// to 4).
		viewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), fragmentList));
		// A limit of 4 with five pages keeps every page attached, so switching tabs does not
		// recreate fragments.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setCurrentItem(0, true);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * While the pager scrolls on pages 0 to 4, the sliding menu's touch-above mode is turned off,
	 * so swipes move pages instead of opening the menu; page 0 also sets the menu to the left
	 * side. onPageSelected keeps the tab bar in sync with the page.
	 */
	private final class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			switch (position) {
			case 0:
				slidingMenu.setMode(SlidingMenu.LEFT);
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case 1:
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case 2:
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case 3:
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			case 4:
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
				break;
			default:
				break;
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageSelected(int position) {
			TextViewChanged(position);
		}

	}

	/**
	 * Each tab gets its own listener that carries the page index it selects. A click moves the
	 * pager and updates the tabs directly, without waiting for onPageSelected.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index, true);
			TextViewChanged(index);
		}

	}

	/**
	 * Binds the five tab views and marks home as selected. It titles and icons the two middle tabs
	 * to match the fragments that InitAddViewPager places at pages 1 and 2. It then wires each tab
	 * to its page index.
	 */
	private void InitTextView() {
		home_page = (TextView) findViewById(R.string.toast_reminder_colourful3);
		home_event = (TextView) findViewById(R.string.toast_reminder_colourful4);

		home_vip_discount = (TextView) findViewById(R.string.toast_reminder_colourful5);
		home_shopping_cart = (TextView) findViewById(R.string.version_update);
		home_personal_center = (TextView) findViewById(R.string.determine);
		// The highlight colour is passed as a raw ARGB int; setDrawable resolves only
		// R.color.font_color3 as a resource id and uses any other value as-is.
		setDrawable(home_page, R.drawable.home_page_log2, 0xffec0f3e);

		if (appModule == null || appModule.length() == 0) {
			setDrawableString(home_event, R.drawable.home_event_log, R.color.font_color3,
					getResources().getString(R.id.dialog_message));
			setDrawableString(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_lay));
		} else if (appModule.equals("1,2") || appModule.equals("2,1")) {
			setDrawableString(home_event, R.drawable.home_around_store_log, R.color.font_color3,
					getResources().getString(R.id.my_progress));
			setDrawableString(home_vip_discount, R.drawable.home_purchase_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_text));
		} else if (appModule.equals("1,3") || appModule.equals("3,1")) {
			setDrawableString(home_event, R.drawable.home_purchase_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_text));
			setDrawableString(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_lay));
		} else if (appModule.equals("1,4") || appModule.equals("4,1")) {
			setDrawableString(home_event, R.drawable.home_event_log, R.color.font_color3,
					getResources().getString(R.id.dialog_message));
			setDrawableString(home_vip_discount, R.drawable.home_purchase_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_text));
		} else if (appModule.equals("2,4") || appModule.equals("4,2")) {
			setDrawableString(home_event, R.drawable.home_event_log, R.color.font_color3,
					getResources().getString(R.id.dialog_message));
			setDrawableString(home_vip_discount, R.drawable.home_around_store_log, R.color.font_color3,
					getResources().getString(R.id.my_progress));
		} else if (appModule.equals("2,3") || appModule.equals("3,2")) {
			setDrawableString(home_event, R.drawable.home_around_store_log, R.color.font_color3,
					getResources().getString(R.id.my_progress));
			setDrawableString(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_lay));
		} else if (appModule.equals("3,4") || appModule.equals("4,3")) {
			setDrawableString(home_event, R.drawable.home_event_log, R.color.font_color3,
					getResources().getString(R.id.dialog_message));
			setDrawableString(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_lay));
		} else {
			setDrawableString(home_event, R.drawable.home_event_log, R.color.font_color3,
					getResources().getString(R.id.dialog_message));
			setDrawableString(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3,
					getResources().getString(R.id.my_progress_lay));
		}

		home_page.setFocusable(true);
		home_page.setOnClickListener(new MyOnClickListener(0));
		home_event.setOnClickListener(new MyOnClickListener(1));
		home_vip_discount.setOnClickListener(new MyOnClickListener(2));
		home_shopping_cart.setOnClickListener(new MyOnClickListener(3));
		home_personal_center.setOnClickListener(new MyOnClickListener(4));
	}

	/**
	 * First resets all five tabs to their plain icons in font_color3, then gives the tab at index
	 * its "log2" icon in the highlight colour. The middle-tab branches must mirror InitTextView.
	 * For example, with appModule "2,4" and index 2, the third tab gets home_around_store_log2,
	 * matching the AroundStore page at position 2.
	 */
	private void TextViewChanged(int index) {
		setDrawable(home_page, R.drawable.home_page_log, R.color.font_color3);
		if (appModule == null || appModule.length() == 0) {
			setDrawable(home_event, R.drawable.home_event_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3);
		} else if (appModule.equals("1,2") || appModule.equals("2,1")) {
			setDrawable(home_event, R.drawable.home_around_store_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_purchase_log, R.color.font_color3);
		} else if (appModule.equals("1,3") || appModule.equals("3,1")) {
			setDrawable(home_event, R.drawable.home_purchase_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3);
		} else if (appModule.equals("1,4") || appModule.equals("4,1")) {
			setDrawable(home_event, R.drawable.home_event_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_purchase_log, R.color.font_color3);
		} else if (appModule.equals("2,4") || appModule.equals("4,2")) {
			setDrawable(home_event, R.drawable.home_event_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_around_store_log, R.color.font_color3);
		} else if (appModule.equals("2,3") || appModule.equals("3,2")) {
			setDrawable(home_event, R.drawable.home_around_store_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3);
		} else if (appModule.equals("3,4") || appModule.equals("4,3")) {
			setDrawable(home_event, R.drawable.home_event_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3);
		} else {
			setDrawable(home_event, R.drawable.home_event_log, R.color.font_color3);
			setDrawable(home_vip_discount, R.drawable.home_vip_discount_log, R.color.font_color3);
		}

		// The cart's item count is stored under a key equal to the saved phone account. The cart
		// shows its "log3" icon only when that count is non-zero and USER_MAP holds a non-empty
		// token.
		String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		int cartCount = PreferenceHelper.getMyPreference().getSetting().getInt(phone, 0);
		if (cartCount != 0 && Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			setDrawable(home_shopping_cart, R.drawable.home_shopping_cart_log3, R.color.font_color3);
		} else {
			setDrawable(home_shopping_cart, R.drawable.home_shopping_cart_log, R.color.font_color3);
		}
		setDrawable(home_personal_center, R.drawable.home_personal_center_log, R.color.font_color3);

		// Indices outside 0 to 4 leave every tab in its plain state.
		switch (index) {
		case 0:
			setDrawable(home_page, R.drawable.home_page_log2, 0xffec0f3e);
			break;
		case 1:
			if (appModule == null || appModule.length() == 0) {
				setDrawable(home_event, R.drawable.home_event_log2, 0xffec0f3e);
			} else if (appModule.equals("1,2") || appModule.equals("2,1") || appModule.equals("2,3")
					|| appModule.equals("3,2")) {
				setDrawable(home_event, R.drawable.home_around_store_log2, 0xffec0f3e);
			} else if (appModule.equals("1,3") || appModule.equals("3,1")) {
				setDrawable(home_event, R.drawable.home_purchase_log2, 0xffec0f3e);
			} else if (appModule.equals("1,4") || appModule.equals("4,1") || appModule.equals("2,4")
					|| appModule.equals("4,2") || appModule.equals("3,4") || appModule.equals("4,3")) {
				setDrawable(home_event, R.drawable.home_event_log2, 0xffec0f3e);
			} else {
				setDrawable(home_event, R.drawable.home_event_log2, 0xffec0f3e);
			}
			break;
		case 2:
			if (appModule == null || appModule.length() == 0) {
				setDrawable(home_vip_discount, R.drawable.home_vip_discount_log2, 0xffec0f3e);
			} else if (appModule.equals("1,2") || appModule.equals("2,1") || appModule.equals("1,4")
					|| appModule.equals("4,1")) {
				setDrawable(home_vip_discount, R.drawable.home_purchase_log2, 0xffec0f3e);
			} else if (appModule.equals("2,4") || appModule.equals("4,2")) {
				setDrawable(home_vip_discount, R.drawable.home_around_store_log2, 0xffec0f3e);
			} else if (appModule.equals("1,3") || appModule.equals("3,1") || appModule.equals("2,3")
					|| appModule.equals("3,2") || appModule.equals("3,4") || appModule.equals("4,3")) {
				setDrawable(home_vip_discount, R.drawable.home_vip_discount_log2, 0xffec0f3e);
			} else {
				setDrawable(home_vip_discount, R.drawable.home_vip_discount_log2, 0xffec0f3e);
			}
			break;
		case 3:
			setDrawable(home_shopping_cart, R.drawable.home_shopping_cart_log2, 0xffec0f3e);
			break;
		case 4:
			setDrawable(home_personal_center, R.drawable.home_personal_center_log2, 0xffec0f3e);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the cached "guang_gao" JSON. If that JSON is empty, or its "result" array is missing
	 * or empty, the pull door view and link button are hidden. Otherwise one entry is picked at
	 * random: its "iurl" image fills the pull door view, and its "link" decides whether the link
	 * button is shown.
	 */
	private void initAdverUpgrade() {
		pdView = (PullDoorView) findViewById(R.string.successful_click_install);
		tvHint = (TextView) findViewById(R.string.application_is_downloading);
		btn_hint = (TextView) findViewById(R.string.download_progress);
		// The hint text fades between transparent and opaque for ever, 1400 ms in each direction.
		Animation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1400);
		alphaAnimation.setRepeatMode(AlphaAnimation.REVERSE);
		alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);
		tvHint.startAnimation(alphaAnimation);

		String str = PreferenceHelper.getMyPreference().getSetting().getString("guang_gao", "");
		if (str == null || str.equals("") || str.length() == 0) {
			pdView.setVisibility(View.GONE);
			btn_hint.setVisibility(View.GONE);
		} else {
			// Entries of "result" are later cast to LinkedHashTreeMap, so each one must be a JSON
			// object.
			Map<String, ArrayList<Object>> advert = (Map) JsonHelper.fromJson(str,
					new TypeToken<HashMap<String, Object>>() {
					});
			ArrayList<Object> result = advert.get("result");
			if (result == null || result.equals("") || result.size() == 0) {
				pdView.setVisibility(View.GONE);
				btn_hint.setVisibility(View.GONE);
			} else {
				// ran falls in 1 to size because Math.random() is below 1. For example, with size
				// 3 and a random value of 0.7: 0.7*3+1 = 3.1, which truncates to 3, so
				// result.get(2) is used.
				int ran = (int) (Math.random() * (result.size()) + 1.0);
				Bitmap bitmap = ImageUtil.getImg((String) ((LinkedHashTreeMap<String, Object>) result.get(ran - 1))
						.get("iurl"), HomeActivity.this);
				// A missing bitmap hides only the image; the link button is decided separately
				// below.
				if (bitmap != null) {
					pdView.setImageBitmap(bitmap);
					pdView.setVisibility(View.VISIBLE);
				} else {
					pdView.setVisibility(View.GONE);
				}
				// The link button appears only when the chosen entry has a non-empty "link".
				if (((LinkedHashTreeMap<String, Object>) result.get(ran - 1)).get("link") != null
						&& !((String) ((LinkedHashTreeMap<String, Object>) result.get(ran - 1)).get("link")).equals("")) {
					btn_hint.setVisibility(View.VISIBLE);
					final String link = (String) ((LinkedHashTreeMap<String, Object>) result.get(ran - 1)).get("link");
					btn_hint.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse(link);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);

							// The browser intent is started from whatever Activity
							// Database.currentActivity holds at click time.
							Database.currentActivity.startActivity(intent);
						}
					});
				} else {
					btn_hint.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Tracks whether the sliding menu is open. On an open, when no category list is cached, it
	 * sends a "CLIST" request for id "0". On success it fills the menu's list with the categories
	 * and wires item clicks.
	 */
	private void leftClassifiedSection() {
		open = false;
		typeStart = false;
		super.slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				open = true;
				// typeStart blocks a duplicate request while one is running. It is cleared on both
				// success and failure, so a later open retries if TYPE_LIST is still null.
				if (typeStart == false) {
					if (Database.TYPE_LIST == null) {
						typeStart = true;

						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", Constant.UID);
						params.put("id", "0");
						Map<String, Object> request = new HashMap<String, Object>();
						request.put("request", "CLIST");
						request.put("param", params);

						String json = JsonHelper.toJson(request);

						// The menu fragment's root view is used as the task's container and as the
						// place where the list view is looked up.
						new GetTypeListTask("", MyApplication.getInstance(), (ViewGroup) fragment.mView, json)
								.execute(new TaskCallback() {

									@Override
									public void onSucceed() {
										typeStart = false;
										if (Database.TYPE_LIST != null) {
											TypeAdapter adapter = new TypeAdapter(Database.TYPE_LIST, 0);
											left_menu_listview = (ListView) fragment.mView
													.findViewById(R.string.to_confirm_receipt2);
											left_menu_listview.setAdapter(adapter);
											left_menu_listview
													.setOnItemClickListener(new AdapterView.OnItemClickListener() {

														@Override
														public void onItemClick(AdapterView<?> adapter, View view,
																int position, long id) {
															// Closes the menu first. A category whose "children"
															// list is non-empty opens TypeActivity with its
															// position; a leaf opens CommonGoodsListActivity
															// with its name, its id as "cid" and "from" set to
															// 0.
															HomeActivity.this.toggle();
															if (((ArrayList<Object>) Database.TYPE_LIST.get(position)
																	.get("children")).size() != 0) {
																Intent intent = new Intent(HomeActivity.this,
																		TypeActivity.class);
																intent.putExtra("position", position);
																startActivity(intent);
															} else {
																Intent intent = new Intent(HomeActivity.this,
																		CommonGoodsListActivity.class);
																intent.putExtra("name", Database.TYPE_LIST
																		.get(position).get("name").toString());
																intent.putExtra("from", 0);
																intent.putExtra("cid", Database.TYPE_LIST.get(position)
																		.get("id").toString());
																startActivity(intent);
															}

														}
													});
										}
									}

									@Override
									public void onFailed() {
										typeStart = false;
									}
								});
					}
				}
			}
		});
		super.slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				open = false;
			}
		});

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Serves the fixed fragment list given to the two-argument constructor; the page count equals
	 * that list's size.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyViewPagerAdapter(FragmentManager supportFragmentManager, List<Fragment> list) {
			super(supportFragmentManager);
			fragmentList = list;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles; the bottom TextViews act as the tab labels.
			return null;
		}
	}

	@Override
	public void onHomeClick(int index) {
		switch (index) {
		case 0:
			HomeActivity.this.toggle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onShoppingCartClick(int index) {
		switch (index) {
		case 0:
			viewPager.setCurrentItem(index, true);
			TextViewChanged(index);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		ExitTime = 0;

		databaseNull();
		appModule = PreferenceHelper.getMyPreference().getSetting().getString("appmodule", "");
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager != null) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}

		registerMessageReceiver();
		initAdverUpgrade();
		leftClassifiedSection();
		InitTextView();
		InitAddViewPager();
		// databaseNull has just cleared SERVICE_MAP, so this request is sent on every creation.
		if (Database.SERVICE_MAP == null) {
			getServiceList(null, null);
		}

	}

	@Override
	protected void onResume() {
		// Constant.isForeground is true only between onResume and onPause.
		Constant.isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		Constant.isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that registerMessageReceiver registered in onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * While the menu is closed, the first back press shows a toast and records the time; a second
	 * press within 2000 ms exits the process. ExitTime starts at 0, so the first press always
	 * shows the toast. A second press 1500 ms later exits, while one 2500 ms later shows the toast
	 * again.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!open) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				if ((System.currentTimeMillis() - ExitTime) > 2000) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.id.search_line_title)
									+ getResources().getString(R.id.dialog_title), Toast.LENGTH_SHORT).show();
					ExitTime = System.currentTimeMillis();
				} else {
					System.exit(0);
				}
				return true;
			}
		}
		// Volume keys are consumed here (the method returns true); every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;

	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				String messge = intent.getStringExtra("message");
				String extras = intent.getStringExtra("extras");
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message" + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append("extras" + " : " + extras + "\n");
				}

			}
		}
	}

	/**
	 * Registers the receiver at system-high priority for the message-received action; it stays
	 * registered until onDestroy.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * During a move, asks the pager's parents not to intercept the touch; the request is released
	 * on up or cancel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;

		case MotionEvent.ACTION_MOVE:
			viewPager.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			viewPager.requestDisallowInterceptTouchEvent(false);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Sends a "SERVICE" request carrying the uid. On success it copies the "url", "phone" and
	 * "address" values from SERVICE_MAP into preferences, storing a null url as an empty string;
	 * phone and address are stored as they are. On failure it shows a toast.
	 */
	public void getServiceList(String progressMessage, final ViewGroup viewGroup) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Constant.UID);
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("request", "SERVICE");
		request.put("param", params);

		String json = JsonHelper.toJson(request);
		new GetServiceListTask(progressMessage, HomeActivity.this, viewGroup, json).execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				if (Database.SERVICE_MAP.get("url") == null) {
					PreferenceHelper.getMyPreference().getEditor().putString("url", "").commit();
				} else {
					PreferenceHelper.getMyPreference().getEditor().putString("url", Database.SERVICE_MAP.get("url"))
							.commit();
				}
				PreferenceHelper.getMyPreference().getEditor().putString("phone", Database.SERVICE_MAP.get("phone"))
						.commit();
				PreferenceHelper.getMyPreference().getEditor().putString("address", Database.SERVICE_MAP.get("address"))
						.commit();
			}

			@Override
			public void onFailed() {
				Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.id.gd_webView),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Bounds are set from the drawable's minimum size because setCompoundDrawables draws only
	 * within bounds already set. The icon goes above the text.
	 */
	private void setDrawableString(TextView v, int drawableResId, int color, String str) {

		Drawable icon = getResources().getDrawable(drawableResId);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		v.setCompoundDrawables(null, icon, null, null);
		v.setText(str);
		v.setTextColor(color == R.color.font_color3 ? getResources().getColor(color) : color);
	}

	private void setDrawable(TextView v, int drawableResId, int color) {

		Drawable icon = getResources().getDrawable(drawableResId);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		v.setCompoundDrawables(null, icon, null, null);
		v.setTextColor(color == R.color.font_color3 ? getResources().getColor(color) : color);
	}

	/**
	 * Clears the cached service info and category list so that onCreate and the menu's first open
	 * fetch them again.
	 */
	private void databaseNull() {
		Database.SERVICE_MAP = null;
		Database.TYPE_LIST = null;
	}

	@Override
	protected void onStart() {
		super.onStart();

		String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		int cartCount = PreferenceHelper.getMyPreference().getSetting().getInt(phone, 0);
		if (cartCount != 0 && Database.USER_MAP != null && Database.USER_MAP.get("token") != null
				&& Database.USER_MAP.get("token").length() != 0) {
			setDrawable(home_shopping_cart, R.drawable.home_shopping_cart_log3, R.color.font_color3);
		} else {
			setDrawable(home_shopping_cart, R.drawable.home_shopping_cart_log, R.color.font_color3);
		}
		viewPager.getAdapter().notifyDataSetChanged();
	}

}
