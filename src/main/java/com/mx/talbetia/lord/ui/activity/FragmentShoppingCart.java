/*
 * Shows the signed-in user's shopping cart as a list with select-all, an edit mode and a buy bar,
 * and turns the checked items into money and points totals for checkout. The cart rows and the
 * per-position selection maps live in static fields of Database, so this fragment and
 * ShopCarGoodsAdapter share them. onCreateView binds the views and builds the handler, then
 * onStart clears the shared state and reloads the cart over the network. Each change to a
 * selection posts message 0 to the handler, which recomputes every total and syncs the select-all
 * box.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.ShopCarGoodsAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.shoppingCarTask.GetShopCarGoodsListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class FragmentShoppingCart extends Fragment implements View.OnClickListener{
	private ShopCarGoodsAdapter carGoodsAdapter;
	private RelativeLayout left_return_btn_cart,editor_btn,shopcar_integral_title
	,shopcar_noshoping,shopcar_bottom_lay,shopcar_buy,shopcar_price_title;
	private TextView the_title_cart,title_name_cart,editor_btn_text,go_shopping,shopcar_buy_num
	,shopcar_sum_price_title,shopcar_sum_integral,shopcar_sum_price,shopcar_sum_price_title2;
	private View view_shopping_cart;
	private ListView shopcar_listview;
	private Context context;
	private float sum;
	/**
	 * sum_balance adds up balance × count for items whose jifen is 1, sum_integral adds it up for
	 * items whose jifen is 0, and number is the quantity of checked items.
	 */
	private int sum_balance ,sum_integral,number;
	/**
	 * Works as an edit-mode flag shared with the adapter: it holds "but_List" while editing and
	 * "no_but_List" after edit mode has been left once.
	 */
	private ArrayList<String> but_List = new ArrayList<String>();
	private CheckBox shopcar_select_all;
	/**
	 * Created in InitShoppingCartPager and given to the adapter; message 0 triggers a full recount
	 * of the totals.
	 */
	private Handler shopCar_handler;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	/**
	 * Lets the host switch pages; go_shopping asks for page 0.
	 */
	public interface ShoppingCartClickListener{
		public void onShoppingCartClick(int pager);
	}
	private ShoppingCartClickListener shoppingCartClickListener;
	
	@SuppressLint("HandlerLeak")
	private void InitShoppingCartPager(){	
		// Starts with empty selection maps. Keys are list positions as strings. isCheckedMap holds
		// each row's state, and isCheckedMapID holds position to position for checked rows only.
		Database.SHOPCAR_LIST = null;
		Database.isCheckedMap = null;
		Database.isCheckedMapID = null;
		Database.isCheckedMap = new HashMap<String, Boolean>();
		Database.isCheckedMapID = new HashMap<String, String>();
		left_return_btn_cart = (RelativeLayout) view_shopping_cart.findViewById(R.string.yixin_client_inavailable);
		left_return_btn_cart.setVisibility(View.GONE);
		the_title_cart = (TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.the_title);
		the_title_cart.setVisibility(View.GONE);
		title_name_cart =(TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.title_name);
		title_name_cart.setVisibility(View.VISIBLE);
		title_name_cart.setText(getResources().getString(com.mx.dalvera.R.id.the_integral_price_title));
		editor_btn = (RelativeLayout) view_shopping_cart.findViewById(com.mx.syvinia.R.id.editor_btn);
		editor_btn.setVisibility(View.VISIBLE);
		editor_btn_text = (TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.editor_btn_text);
		shopcar_noshoping =(RelativeLayout) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_noshoping);
		go_shopping =(TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.go_shopping);
		shopcar_listview = (ListView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shop_car_listview);
		shopcar_bottom_lay = (RelativeLayout) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_bottom_lay);
		shopcar_select_all = (CheckBox) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_select_all);
		shopcar_buy = (RelativeLayout) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_buy);
		shopcar_buy_num = (TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_buy_num);
		shopcar_price_title = (RelativeLayout) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_price_title);
		shopcar_sum_price_title =(TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_sum_price_title);
		shopcar_sum_price = (TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_sum_price);
		shopcar_integral_title = (RelativeLayout) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_integral_title);
		shopcar_sum_price_title2 = (TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_sum_price_title2);
		shopcar_sum_integral = (TextView) view_shopping_cart.findViewById(com.mx.syvinia.R.id.shopcar_sum_integral);
		
		// Checked before the listener is attached, so this raises no change event.
		shopcar_select_all.setChecked(true);
		go_shopping.setOnClickListener(this);
		shopcar_buy.setOnClickListener(this);
		editor_btn.setOnClickListener(this);
		shopcar_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Until the cart has loaded there is nothing to select; the load selects every item.
				if (Database.SHOPCAR_LIST == null || carGoodsAdapter == null) {
					return;
				}
				if (isChecked) {	
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));									
					}		
				} else {
					// Unchecking clears every row only when all rows were checked, meaning the
					// user unticked select-all. When the handler unticks it because a single row
					// was unchecked, the map already holds a false, so the other rows stay
					// selected.
					if (!Database.isCheckedMap.containsValue(false)) {
						for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
							Database.isCheckedMap.put(String.valueOf(i), false);
						}
						Database.isCheckedMapID.clear();				
					}
				}
				// The handler may call setChecked, which calls this listener again. The loop
				// settles because setChecked only fires the listener when the state actually
				// changes.
				shopCar_handler.sendEmptyMessage(0);
				carGoodsAdapter.notifyDataSetChanged();
			}	
		});
		shopCar_handler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:				
				 // No row checked, or none known, means unchecked. All rows checked means checked.
				 // Any unchecked row means unchecked.
				 if (!Database.isCheckedMap.containsValue(true)) {
					 shopcar_select_all.setChecked(false);
				 }else {
					if (!Database.isCheckedMap.containsValue(false)) {
						shopcar_select_all.setChecked(true);						
					}else if (Database.isCheckedMap.containsValue(false)) {
						shopcar_select_all.setChecked(false);
					} 
				}
				// Holds its value across rows, so a row with no count reuses the count of the row
				// before it, or 0 for the first row.
				String itemCount = "0";
				 // totalCount counts every item in the cart. number counts only the checked items and
				 // is shown on the buy button.
				 number = 0;int totalCount = 0;
				 	sum_balance = 0;
					sum_integral = 0;
				    sum=0.0f;
					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.size()!= 0) {
						// per-item amounts keep their last value when an item sets none
						int number_0 = 0;
						int integral_0 = 0;
						float sum_balance_d = 0.0f;
						for (int j = 0; j < Database.SHOPCAR_LIST.size(); j++) {
							if (Database.SHOPCAR_LIST.get(j).get("count") != null 
									&& Database.SHOPCAR_LIST.get(j).get("count").length()!= 0 
									&& !Database.SHOPCAR_LIST.get(j).get("count").equals("")) {
								itemCount = Database.SHOPCAR_LIST.get(j).get("count");
								
							}
							// totalCount includes unchecked rows and is saved to preferences
							// below.
							totalCount = totalCount + Integer.valueOf(itemCount);
							// Only positions present in isCheckedMapID add to the totals.
							if (Database.isCheckedMapID.containsValue(String.valueOf(j))) {
								// Example, jifen "0": count "2", dprice "5.5", balance "3" gives
								// money 11.0 and integral 6. If dprice is zero the plain price is
								// used instead.
								if (Database.SHOPCAR_LIST.get(j).get("jifen") != null && Database.SHOPCAR_LIST.get(j).get("jifen").length() != 0
										&& Float.parseFloat(Database.SHOPCAR_LIST.get(j).get("jifen")) == 0) {
									if (Database.SHOPCAR_LIST.get(j).get("dprice") != null && Float.valueOf(Database.SHOPCAR_LIST.get(j).get("dprice")) != 0) {
										sum_balance_d = Integer.valueOf(itemCount)*Float.valueOf(Database.SHOPCAR_LIST.get(j).get("dprice"));
									}else {
										sum_balance_d = Integer.valueOf(itemCount)*Float.valueOf(Database.SHOPCAR_LIST.get(j).get("price"));
									}
									if (Database.SHOPCAR_LIST.get(j).get("balance") != null && !Database.SHOPCAR_LIST.get(j).get("balance").equals("") && !Database.SHOPCAR_LIST.get(j).get("balance").equals("0")) {
										// The cast truncates, so count 3 × balance 1.5 gives 4.
										integral_0 = (int) (Integer.valueOf(itemCount)*Float.valueOf(Database.SHOPCAR_LIST.get(j).get("balance")));
									}else {
										integral_0 = 0;
									}
									number_0 = 0;
								}
								// Example, jifen "1": count "3", balance "10", price "2" gives 30
								// added to sum_balance and 6.0 added to sum.
								if (Database.SHOPCAR_LIST.get(j).get("jifen") != null && Database.SHOPCAR_LIST.get(j).get("jifen").length() != 0 
										&& Float.parseFloat(Database.SHOPCAR_LIST.get(j).get("jifen")) == 1) {
									number_0 = (int) (Integer.valueOf(itemCount)*Float.valueOf(Database.SHOPCAR_LIST.get(j).get("balance")));
									if (Database.SHOPCAR_LIST.get(j).get("price") != null && Float.valueOf(Database.SHOPCAR_LIST.get(j).get("price")) != 0) {					
										sum_balance_d = Integer.valueOf(itemCount)*Float.valueOf(Database.SHOPCAR_LIST.get(j).get("price"));
									}else {
										sum_balance_d = 0.0f;
									}
									integral_0 = 0;
								}								
								// A checked row whose jifen is neither 0 nor 1 adds the previous
								// checked row's amounts again, because those values are never
								// reset per row.
								sum = sum+sum_balance_d;							
								sum_balance = sum_balance + number_0;		
								number = number +Integer.valueOf(itemCount);
								sum_integral = sum_integral + integral_0;
							}
						}
					} 
				
				// Stores the total item count under the signed-in phone account, using the empty
				// key when there is none.
				String userAccount = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
				if (totalCount != 0) {
					PreferenceHelper.getMyPreference().getEditor().putInt(userAccount, totalCount).commit();
				}else {
					PreferenceHelper.getMyPreference().getEditor().putInt(userAccount, 0).commit();
				}
				shopcar_buy_num.setText("("+number+")");
				// With nothing to pay, both total rows are hidden and the buy button turns grey.
				// Otherwise the button turns red and only the non-zero totals are shown.
				if (sum == 0 && sum_balance == 0) {
					shopcar_price_title.setVisibility(View.GONE);
					shopcar_integral_title.setVisibility(View.GONE);
					shopcar_buy.setBackgroundColor(Color.LTGRAY);
				} else {
					shopcar_buy.setBackgroundColor(context.getResources().getColor(com.mx.dalvera.R.color.little_red_color));
					shopcar_sum_price_title.setTextColor(context.getResources().getColor(com.mx.dalvera.R.color.little_red_color));
					shopcar_sum_price.setTextColor(context.getResources().getColor(com.mx.dalvera.R.color.little_red_color));
					shopcar_sum_price_title2.setTextColor(context.getResources().getColor(com.mx.dalvera.R.color.little_red_color));
					shopcar_sum_integral.setTextColor(context.getResources().getColor(com.mx.dalvera.R.color.little_red_color));
					shopcar_price_title.setVisibility(View.VISIBLE);
					shopcar_integral_title.setVisibility(View.VISIBLE);	
					if (sum != 0.0f && sum_balance == 0) {
						shopcar_integral_title.setVisibility(View.GONE);
						// The money total is always shown with two decimals, so 11 is shown as
						// 11.00.
						shopcar_sum_price.setText(context.getResources().getString(com.mx.dalvera.R.id.no_text)+decimalFormat.format(sum));
					}else if (sum == 0.0f && sum_balance != 0) {
						shopcar_price_title.setVisibility(View.GONE);
						shopcar_sum_integral.setText(""+String.valueOf(sum_balance));
					}else {
						shopcar_sum_price.setText(context.getResources().getString(com.mx.dalvera.R.id.no_text)+decimalFormat.format(sum));
						shopcar_sum_integral.setText(""+String.valueOf(sum_balance));
					}
				}
				// An empty cart hides the list, the edit button and the bottom bar, and shows the
				// empty-cart layout.
				if (Database.SHOPCAR_LIST.size() == 0) {
					editor_btn.setVisibility(View.GONE);
					shopcar_listview.setVisibility(View.GONE);
					shopcar_bottom_lay.setVisibility(View.GONE);
					shopcar_noshoping.setVisibility(View.VISIBLE);				 	
				}
			    
				break;

			default:
				break;
			}
		}
	};	
	}
	
	/**
	 * Stores index in the arguments bundle under "index".
	 */
	public static FragmentShoppingCart newInstance(int index){
		FragmentShoppingCart fragmentShoppingCart = new FragmentShoppingCart();		
		Bundle bundle = new Bundle();		
		bundle.putInt("index", index);		
		fragmentShoppingCart.setArguments(bundle);		
		return fragmentShoppingCart;
	}
	
	/**
	 * Sends a JSON request of the form {"request":"UCL","param":{"uid":…,"token":…}} and reads the
	 * result from Database.SHOPCAR_LIST in the callbacks.
	 */
	public void getShopCarGoods( String currentDate,final ViewGroup container,boolean is_Equal){
		HashMap<String, String> Map_params = new HashMap<String, String>();
		Map_params.put("uid", Constant.UID);		
		Map_params.put("token", Database.USER_MAP.get("token"));
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("request", "UCL");
		hashMap.put("param", Map_params);
		String JsonString = JsonHelper.toJson(hashMap);
		// The task is final so onSucceed can read its result code.
		final GetShopCarGoodsListTask carGoodsListTask = new GetShopCarGoodsListTask("", context, (ViewGroup)view_shopping_cart, JsonString);
		carGoodsListTask.execute(new TaskCallback(){
			@Override
			public void onFailed() {
				// Hands the cart layout and the list to UnNetWork, then shows the empty-cart view.
				new UnNetWork().setNetWorkParameter(null, com.mx.syvinia.R.id.shop_car_layout, Database.SHOPCAR_LIST, 1);
				editor_btn.setVisibility(View.GONE);
				shopcar_bottom_lay.setVisibility(View.GONE);
				shopcar_listview.setVisibility(View.GONE);
				shopcar_noshoping.setVisibility(View.VISIBLE);				 	
			}
			@Override
			public void onSucceed() {
				// Code 1000 shows the list and marks every row checked before the adapter is
				// built. The handler then computes totals for a fully selected cart.
				if (carGoodsListTask.code == 1000) {				   
					editor_btn.setVisibility(View.VISIBLE);
					shopcar_bottom_lay.setVisibility(View.VISIBLE);
					shopcar_listview.setVisibility(View.VISIBLE);
					shopcar_noshoping.setVisibility(View.GONE);					
					for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {			
						Database.isCheckedMap.put(String.valueOf(i), true);
						Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
					}
					// A new adapter replaces any previous one on each successful load. It shares
					// the rows, the edit flag and the handler.
					carGoodsAdapter = new ShopCarGoodsAdapter(context, Database.SHOPCAR_LIST, but_List, shopCar_handler);
					shopcar_listview.setAdapter(carGoodsAdapter);
					shopCar_handler.sendEmptyMessage(0);
					
				}else if (carGoodsListTask.code == 1001) {
					editor_btn.setVisibility(View.GONE);
					shopcar_bottom_lay.setVisibility(View.GONE);
					shopcar_listview.setVisibility(View.GONE);
					shopcar_noshoping.setVisibility(View.VISIBLE);	
					// Code 1001 empties the shared list in place, leaving the list object
					// non-null.
					Database.SHOPCAR_LIST.removeAll(Database.SHOPCAR_LIST);
				}
			}	
		});
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// context is read later by the handler and the task, so they depend on the fragment having
		// been attached.
		context =getActivity();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.mx.syvinia.R.id.shopcar_buy:
			ServiceDialog.ButtonClickZoomInAnimation(shopcar_buy,0.9f);
			// With nothing selected, a toast is shown and no order is started.
			if (Database.isCheckedMapID == null || Database.isCheckedMapID.size() == 0) {
				Toast.makeText(context, getResources().getString(com.mx.dalvera.R.id.my_collection), Toast.LENGTH_SHORT).show();
			}else {
				// Passes the totals from the last recount: sum as a float, the other two as ints,
				// and from set to "2".
				Intent intent = new Intent(context,MyCheckOrderActivity.class);
				intent.putExtra("from", "2");
				intent.putExtra("sum", sum);
				intent.putExtra("sum_balance", sum_balance);
				intent.putExtra("sum_integral", sum_integral);
				startActivity(intent);
			}
			break;
		case com.mx.syvinia.R.id.go_shopping:
			// Ignored when no listener is registered.
			if (null != shoppingCartClickListener) {
				ServiceDialog.ButtonClickZoomInAnimation(go_shopping,0.9f);
				shoppingCartClickListener.onShoppingCartClick(0);
			}
			break;
		case com.mx.syvinia.R.id.editor_btn:
			// Entering edit mode hides the buy bar. Leaving it shows the bar again, re-selects
			// every row and recounts.
			if (!but_List.contains("but_List")) {
				editor_btn_text.setText(getResources().getString(com.mx.dalvera.R.id.order_tracking));	
				shopcar_bottom_lay.setVisibility(View.GONE);
				but_List.add("but_List");
				but_List.remove("no_but_List");
			}else {
				editor_btn_text.setText(getResources().getString(com.mx.dalvera.R.id.video_webView));
				shopcar_bottom_lay.setVisibility(View.VISIBLE);
				but_List.add("no_but_List");
				but_List.remove("but_List");				
				for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {			
					Database.isCheckedMap.put(String.valueOf(i), true);
					Database.isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
				}
				shopcar_select_all.setChecked(true);
				shopCar_handler.sendEmptyMessage(0);
			}
			// Needs an adapter, so it relies on the cart having loaded successfully.
			carGoodsAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Drops the old adapter so the select-all listener does nothing until the cart reloads.
		if (carGoodsAdapter != null) {
			carGoodsAdapter = null;
		}
		// Inflated with no parent, and the result is used as the task's container.
		view_shopping_cart = inflater.inflate(com.mx.dalvera.R.layout.shopping_cart_layout, null);
		// Must run before onStart, which uses the views and handler that this sets up.
		InitShoppingCartPager();
		return view_shopping_cart;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Without a login token the cart is not requested and the empty view is shown.
		if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").length() == 0) {
			editor_btn.setVisibility(View.GONE);
			shopcar_bottom_lay.setVisibility(View.GONE);
			shopcar_listview.setVisibility(View.GONE);
			shopcar_noshoping.setVisibility(View.VISIBLE);	
		} else {
			// Every start resets the selection and reloads the cart, so selections never survive
			// leaving the page. The edit button comes back once the cart has loaded.
			editor_btn.setVisibility(View.GONE);
			Database.SHOPCAR_LIST = null;
			Database.isCheckedMap = null;
			Database.isCheckedMapID = null;
			Database.isCheckedMap = new HashMap<String, Boolean>();
			Database.isCheckedMapID = new HashMap<String, String>();
			// The three arguments here are not read by getShopCarGoods.
			getShopCarGoods("", (ViewGroup)view_shopping_cart, false);
		}		
	}
	
	/**
	 * Pass null to stop go_shopping from switching pages.
	 */
	public void setShoppingCartClickListener(ShoppingCartClickListener shoppingCartClickListener) {
		this.shoppingCartClickListener = shoppingCartClickListener;
	}

}
