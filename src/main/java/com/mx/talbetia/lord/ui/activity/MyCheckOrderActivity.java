/*
 * Builds an order-confirmation screen for either one product or the checked cart rows, lets the
 * user choose an address, note and payment way, and places the order. onCreate reads the "from"
 * extra and global Database state to fill CHECK_ORDER_LIST (the rows the adapter shows) and list
 * (the gid/count/pid entries sent to the server), seeds the price and point totals, then calls
 * checkOrderTask, whose callback shows address, freight and totals. Quantity changes reach handler
 * as what==1 messages, which recompute totals and call checkOrderTask again. Submitting runs
 * submitOrdersTask; a cash payment starts Pay with mHandler, whose result triggers payWayTask and
 * then finishes the activity. The fields aid, payway, oid, data and addOrderTask carry state
 * between these steps, so payWayTask relies on an earlier submit having set addOrderTask.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.adapter.CheckOrderAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.KeyboardListenRelativeLayout;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.AddOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.CheckOrderTask;
import com.mx.talbetia.lord.network.task.orderTask.PayWayTask;
import com.mx.talbetia.lord.ui.view.CustomDialogNoTitle;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.alipay.Pay;
import com.mx.talbetia.sdk.alipay.PayResult;
import com.mx.dalvera.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks through onClick, which dispatches by view id for the back button, the
 * address row and the submit button.
 */
public class MyCheckOrderActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout left_return_btn;
	private TextView the_title;

	private TextView name, phone, address;
	private RelativeLayout edit_btn;
	private ListView listView;
	private TextView order_price, freight, cost_total_integral, total_integral, total_sum;
	private EditText editText;
	private Button submit_order;
	/**
	 * One map per shown row, with keys such as gid, count, price, dprice, jifen, balance, pid,
	 * value, picture and name. onCreate stores strings; handler case 1 overwrites "count" with an
	 * Integer, which is why the readers go through String.valueOf or toString.
	 */
	private ArrayList<LinkedHashTreeMap<String, Object>> CHECK_ORDER_LIST = null;
	private CheckOrderAdapter adapter;

	/**
	 * Currently chosen address, taken from the UOC response or from Database.ADDRESS_MAP2 in
	 * onStart; its "aid" is also passed to AddressActivity.
	 */
	private LinkedHashTreeMap<String, String> hashTreeMap;
	private View top;

	/**
	 * Address id sent with the order; while it is null or empty the submit button only shows a
	 * toast.
	 */
	private String aid;

	/**
	 * Goods total without freight; added to yf for the displayed sum.
	 */
	private float orderPrice = (float) 0.0;
	/**
	 * Freight parsed from the "kd" field of the UOC response; it keeps its last value when a
	 * response has no "kd".
	 */
	private float yf = (float) 0.0;
	/**
	 * Points granted, summed from "balance" of cash rows (jifen 0).
	 */
	private int giveIntegral = 0;
	/**
	 * Points spent, summed from "balance" of points rows (jifen 1).
	 */
	private int balanceConsumption = 0;
	private DecimalFormat decimalFormat = new DecimalFormat("0.00"); // 构造方法的字符格式这里如果小数不足2位,会以0补足

	/**
	 * "1" means a single product from the detail page, "exchange" a single product from the points
	 * list, "2" the checked cart rows; it decides how the lists are built and whether duid is
	 * sent.
	 */
	private String from;
	private Handler handler;
	private RadioGroup radioGroup;
	private RadioButton radioGroupButton0, radioGroupButton1;
	/**
	 * Text of the checked radio button; submitOrdersTask and payWayTask map it to paytype "2" or
	 * "1" by comparing with two resource strings, and send no paytype when it matches neither.
	 */
	private String payway;
	private String input;
	/**
	 * Goods entries sent as "goods" in both UOC and UOA; handler rebuilds it on every quantity
	 * change.
	 */
	private List<HashMap<String, String>> list;
	/**
	 * Stays "0" until a successful UOA response supplies an order id; payWayTask sends it.
	 */
	private String oid = "0";
	private String gid;
	private TextView free_shipping;
	private RelativeLayout free_shipping_title;
	private KeyboardListenRelativeLayout relativeLayout;

	/**
	 * Binds the views, decides which payment buttons are visible and sets listeners. It reads from
	 * and pay_type, so onCreate must set both before calling it.
	 */
	private void initview() {

		relativeLayout = (KeyboardListenRelativeLayout) findViewById(R.string.zip_code);
		top = findViewById(R.string.set_default_address);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		left_return_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.yixin_client_inavailable);
		the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setText(getResources().getString(R.id.actionbarLayoutId));

		name = (TextView) findViewById(cn.sharesdk.R.string.kakaotalk_client_inavailable);
		phone = (TextView) findViewById(cn.sharesdk.R.string.kaixin);
		address = (TextView) findViewById(cn.sharesdk.R.string.alipay_client_inavailable);
		edit_btn = (RelativeLayout) findViewById(cn.sharesdk.R.string.shortmessage);
		listView = (ListView) findViewById(R.string.submit_goods_information);
		order_price = (TextView) findViewById(R.string.add_anew_address);
		freight = (TextView) findViewById(R.string.contact_canot_empty);
		cost_total_integral = (TextView) findViewById(R.string.address_cannot_empty);
		total_integral = (TextView) findViewById(R.string.sure_delete_address);
		editText = (EditText) findViewById(R.string.about_us);
		total_sum = (TextView) findViewById(R.string.downloading);
		submit_order = (Button) findViewById(R.string.download);
		free_shipping_title = (RelativeLayout) findViewById(R.string.after_sales_service);
		free_shipping = (TextView) findViewById(R.string.entertainment_remit);

		radioGroup = (RadioGroup) findViewById(R.string.delete_success);
		radioGroupButton0 = (RadioButton) findViewById(R.string.my_center);
		radioGroupButton1 = (RadioButton) findViewById(R.string.integral_details);
		// When a detail-page product belongs to another uid, only the second payment button is
		// offered; submitOrdersTask uses the same test to add duid.
		if (from != null && from.equals("1") && Database.GOODS_INFO != null && Database.GOODS_INFO.get("uid") != null
			&& !Database.GOODS_INFO.get("uid").equals(Constant.UID)) {
			radioGroupButton0.setVisibility(View.GONE);
			radioGroupButton1.setVisibility(View.VISIBLE);
			radioGroupButton1.setChecked(true);
			payway = radioGroupButton1.getText().toString();
		} else {
			// pay_type from the "paytype" preference picks the buttons: "2" or "3" shows only
			// button0, "1,2" or "1,3" shows both with button0 checked, any other value or an empty
			// one shows only button1. Example: "1,3" leaves both visible and payway set to
			// button0's text.
			if (pay_type != null && !pay_type.equals("") && pay_type.length() != 0) {
				if (pay_type.equals("2") || pay_type.equals("3")) {
					radioGroupButton1.setVisibility(View.GONE);
					radioGroupButton0.setVisibility(View.VISIBLE);
					radioGroupButton0.setChecked(true);
					payway = radioGroupButton0.getText().toString();
				} else if (pay_type.equals("1,2") || pay_type.equals("1,3")) {
					radioGroupButton1.setVisibility(View.VISIBLE);
					radioGroupButton0.setVisibility(View.VISIBLE);
					radioGroupButton0.setChecked(true);
					payway = radioGroupButton0.getText().toString();
				} else {
					radioGroupButton0.setVisibility(View.GONE);
					radioGroupButton1.setVisibility(View.VISIBLE);
					radioGroupButton1.setChecked(true);
					payway = radioGroupButton1.getText().toString();
				}
			} else {
				radioGroupButton0.setVisibility(View.GONE);
				radioGroupButton1.setVisibility(View.VISIBLE);
				radioGroupButton1.setChecked(true);
				payway = radioGroupButton1.getText().toString();
			}

		}

		// Keeps payway in step with the user's choice; the ids compared are the same ones used to
		// find the two buttons, so any other id leaves payway unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.string.my_center) {
					payway = radioGroupButton0.getText().toString();
				} else if (checkedId == R.string.integral_details) {
					payway = radioGroupButton1.getText().toString();
				}
			}
		});

		// 根据软键盘状态切换底部布局的显示
		relativeLayout.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener() {
			@Override
			public void onKeyboardStateChanged(int state) {
				// SHOW hides the bottom bar and HIDE shows it again. Other states change
				// nothing.
				switch (state) {
					case KeyboardListenRelativeLayout.SHOW:
						findViewById(R.string.logout).setVisibility(View.GONE);
						break;
					case KeyboardListenRelativeLayout.HIDE:
						findViewById(R.string.logout).setVisibility(View.VISIBLE);
						break;
				}
			}
		});

		// All three listeners route to onClick, which tells them apart by id.
		edit_btn.setOnClickListener(this);
		left_return_btn.setOnClickListener(this);
		submit_order.setOnClickListener(this);
	}

	/**
	 * Sends a UOC request carrying uid, token and the goods list. On success it reads
	 * CHECK_ORDER_MAP: "address" for the shown address and aid, "kd" for freight and "full" for
	 * the free-shipping text, then redraws all price fields from the current totals. onFailed does
	 * nothing, so the screen keeps its previous values.
	 */
	public void checkOrderTask(List<HashMap<String, String>> list) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("goods", list);

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("request", "UOC");
		map.put("param", param);
		String jsonStr = JsonHelper.toJson(map);

		final CheckOrderTask checkOrderTask = new CheckOrderTask("", this, (ViewGroup) findViewById(R.string.zip_code), jsonStr);

		checkOrderTask.execute(new TaskCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed() {

				// hashTreeMap is replaced only when the response carries an address, so an address
				// set earlier, for example by onStart, survives a response without one.
				if (checkOrderTask.CHECK_ORDER_MAP != null && checkOrderTask.CHECK_ORDER_MAP.get("address") != null && !checkOrderTask.CHECK_ORDER_MAP.get("address").equals("")) {
					hashTreeMap = (LinkedHashTreeMap<String, String>) checkOrderTask.CHECK_ORDER_MAP.get("address");
				}

				if (hashTreeMap != null && !hashTreeMap.equals("")) {
					name.setText("\t" + hashTreeMap.get("receiver"));
					phone.setText("\t" + hashTreeMap.get("phone"));
					address.setText(hashTreeMap.get("address"));
					aid = hashTreeMap.get("aid");
				}

				// A "kd" value that is not numeric makes parseFloat throw inside this callback.
				if (checkOrderTask.CHECK_ORDER_MAP != null && checkOrderTask.CHECK_ORDER_MAP.get("kd") != null && !checkOrderTask.CHECK_ORDER_MAP.get("kd").equals("")) {
					yf = Float.parseFloat(checkOrderTask.CHECK_ORDER_MAP.get("kd").toString());
				}

				freight.setText(getResources().getString(R.id.no_text) + decimalFormat.format(yf));
				order_price.setText(getResources().getString(R.id.no_text) + decimalFormat.format(orderPrice));
				total_integral.setText(giveIntegral + "");
				cost_total_integral.setText(balanceConsumption + "");
				// The sum is goods plus freight, e.g. orderPrice 25.5 and yf 6 shows the prefix
				// followed by "31.50"; point counts are shown as plain integers.
				total_sum.setText(getResources().getString(R.id.no_text) + decimalFormat.format(orderPrice + yf));

				// A non-empty "full" shows the free-shipping row with the server's text; otherwise
				// the row is hidden.
				if (checkOrderTask.CHECK_ORDER_MAP != null && checkOrderTask.CHECK_ORDER_MAP.get("full") != null && !checkOrderTask.CHECK_ORDER_MAP.get("full").equals("")) {
					free_shipping_title.setVisibility(View.VISIBLE);
					free_shipping.setText(checkOrderTask.CHECK_ORDER_MAP.get("full").toString());
				} else {
					free_shipping_title.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			// The back button asks for confirmation through showAlertDialog instead of closing
			// directly.
			case cn.sharesdk.R.string.yixin_client_inavailable:
				ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
				showAlertDialog();
				break;
			// Opens AddressActivity with from "0" and either the current aid or the marker
			// "hascheckbox" when no address is loaded; onStart reads Database.ADDRESS_MAP2 when
			// this screen is shown again.
			case cn.sharesdk.R.string.shortmessage:
				ServiceDialog.ButtonClickZoomInAnimation(edit_btn, 0.75f);
				intent = new Intent(this, AddressActivity.class);
				intent.putExtra("from", "0");
				if (hashTreeMap != null) {
					intent.putExtra("id", hashTreeMap.get("aid"));
				} else {
					intent.putExtra("id", "hascheckbox");
				}
				startActivity(intent);
				break;

			case R.string.download:
				ServiceDialog.ButtonClickZoomInAnimation(submit_order, 0.95f);

				// The note is captured at click time, before the dialog, so text typed while the
				// dialog is open is not sent.
				input = editText.getText().toString();

				if (aid == null || aid.equals("")) {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.rlRichpushTitleBar), Toast.LENGTH_SHORT).show();
					return;
				} else {
					CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
					builder.setMessage(getResources().getString(R.id.imgRichpushBtnBack));

					builder.setPositiveButton(getResources().getString(R.id.selected_view), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					// The negative button is the one that places the order; it passes the field
					// list, which handler may have rebuilt after quantity changes.
					builder.setNegativeButton(getResources().getString(R.id.home_personal_center), new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							submitOrdersTask(input, MyCheckOrderActivity.this.list, aid, payway);
						}
					});
					// 创建并且把对话框立即显示出来
					builder.create().show();
				}
				break;
		}
	}

	/**
	 * Filled from the "paytype" preference in onCreate before initview reads it.
	 */
	private String pay_type = ""; // 支持的支付方式!!

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before the first onStart so an address picked for an earlier order is not reused
		// here.
		Database.ADDRESS_MAP2 = null;
		setContentView(R.layout.my_order_check);

		SharedPreferences sharedPreferences = PreferenceHelper.getMyPreference().getSetting();
		pay_type = sharedPreferences.getString("paytype", "");

		// getExtras() must be non-null here; from is set only when the extra is present and
		// non-empty.
		if (getIntent().getExtras().get("from") != null && !getIntent().getExtras().get("from").equals("")) {
			from = getIntent().getExtras().get("from").toString();
		}

		// Product id for the single-product paths, taken from the "id" extra.
		if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")) {
			gid = getIntent().getStringExtra("id");
		}

		initview();

		// Receives quantity changes from CheckOrderAdapter, which gets this handler in its
		// constructor; what==1 carries a Bundle with string "count" and "position".
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					switch (msg.what) {

						case 1:
							Bundle b1 = msg.getData();
							// A non-numeric count or position throws here, before any row changes,
							// and the catch below drops the message.
							int count = Integer.valueOf(b1.getString("count"));
							int position = Integer.valueOf(b1.getString("position"));
							CHECK_ORDER_LIST.get(position).put("count", count);

							// Rebuilt from every row so the next UOC call sends the current
							// counts.
							list = new ArrayList<>();
							// 先累加到局部变量，全部计算完成后再更新
							float totalPrice = 0;
							int totalIntegral = 0;
							int totalBalance = 0;
							for (int i = 0; i < CHECK_ORDER_LIST.size(); i++) {
								HashMap<String, String> map = new HashMap<>();

								if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && !CHECK_ORDER_LIST.get(i).get("gid").equals("")) {
									map.put("gid", String.valueOf(CHECK_ORDER_LIST.get(i).get("gid")));
								} else {
									map.put("gid", "");
								}

								if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && !CHECK_ORDER_LIST.get(i).get("count").equals("")) {
									map.put("count", String.valueOf(CHECK_ORDER_LIST.get(i).get("count")));
								} else {
									map.put("count", "");
								}

								if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && CHECK_ORDER_LIST.get(i).get("pid") != null && !CHECK_ORDER_LIST.get(i).get("pid").equals("")) {
									map.put("pid", String.valueOf(CHECK_ORDER_LIST.get(i).get("pid")));
								} else {
									map.put("pid", "");
								}

								list.add(map);

								// count may be a String or an Integer; it is parsed as float and
								// truncated, so "2.0" becomes 2.
								int sum2 = (int) Float.parseFloat(String.valueOf(CHECK_ORDER_LIST.get(i).get("count")));
								// Rows with jifen 0 add count × dprice when dprice is non-zero,
								// otherwise count × price, and add count × balance to points
								// granted. Example: count 2, dprice "9.90", balance "5" adds 19.8
								// to totalPrice and 10 to totalIntegral. Rows whose jifen is empty
								// or any other number add nothing.
								if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i).get("jifen") != null && !CHECK_ORDER_LIST.get(i).get("jifen").equals("")
									&& Float.parseFloat(CHECK_ORDER_LIST.get(i).get("jifen").toString()) == (float) 0) { // 现金!

									if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && CHECK_ORDER_LIST.get(i).get("dprice") != null && !CHECK_ORDER_LIST.get(i).get("dprice").equals("")
										&& Float.valueOf(CHECK_ORDER_LIST.get(i).get("dprice").toString()) != (float) 0) {
										totalPrice += (sum2 * Float.valueOf(CHECK_ORDER_LIST.get(i).get("dprice").toString()));
									} else if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && CHECK_ORDER_LIST.get(i).get("price") != null && !CHECK_ORDER_LIST.get(i).get("price").equals("")
										&& Float.valueOf(CHECK_ORDER_LIST.get(i).get("price").toString()) != (float) 0) {
										totalPrice += (sum2 * Float.valueOf(CHECK_ORDER_LIST.get(i).get("price").toString()));
									}

									if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && CHECK_ORDER_LIST.get(i).get("balance") != null && !CHECK_ORDER_LIST.get(i).get("balance").equals("")
										&& Float.valueOf(CHECK_ORDER_LIST.get(i).get("balance").toString()) != (float) 0) {
										totalIntegral += (int) (Float.parseFloat(CHECK_ORDER_LIST.get(i).get("balance").toString()) * sum2);
									}

								} else if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i).get("jifen") != null && !CHECK_ORDER_LIST.get(i).get("jifen").equals("")
									&& Float.parseFloat(CHECK_ORDER_LIST.get(i).get("jifen").toString()) == (float) 1) {// 积分购

									// Points rows add count × balance to points spent and count ×
									// price to the price. Example: count 3, balance "100", price
									// "1" adds 300 to totalBalance and 3 to totalPrice.
									if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && CHECK_ORDER_LIST.get(i).get("balance") != null && !CHECK_ORDER_LIST.get(i).get("balance").equals("")
										&& Float.valueOf(CHECK_ORDER_LIST.get(i).get("balance").toString()) != (float) 0) {
										totalBalance += (int) (Float.valueOf(CHECK_ORDER_LIST.get(i).get("balance").toString()) * sum2);
									}

									if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(i) != null && CHECK_ORDER_LIST.get(i).get("price") != null && !CHECK_ORDER_LIST.get(i).get("price").equals("")
										&& Float.valueOf(CHECK_ORDER_LIST.get(i).get("price").toString()) != (float) 0) {
										totalPrice += (sum2 * Float.valueOf(CHECK_ORDER_LIST.get(i).get("price").toString()));
									}
								}
							}

							// Assigned only after the loop, so an exception inside the loop leaves
							// the previous totals in place.
							orderPrice = totalPrice;
							giveIntegral = totalIntegral;
							balanceConsumption = totalBalance;

							// The UOC callback is what redraws the price fields from the totals
							// just stored.
							checkOrderTask(list);

							break;
					}

				} catch (Exception e) {
					// Any exception while handling a message is printed and the message is
					// dropped.
					e.printStackTrace();
				}
			}
		};

		CHECK_ORDER_LIST = new ArrayList<>();
		LinkedHashTreeMap<String, Object> treeMap;

		// Single-product paths: one row is built from Database.GOODS_INFO with count "1".
		if (from.equals("1") || from.equals("exchange")) {
			// 从商品详细页面传过来的东西!加入到ORDER_LIST 中

			treeMap = new LinkedHashTreeMap<>();

			if (from.equals("exchange")) {
				// The position extra indexes GOODS_INTEGRAL_LIST, and that entry becomes
				// GOODS_INFO, so the field copies below and the duid check in submitOrdersTask
				// read it.
				int position = Integer.valueOf(getIntent().getStringExtra("position"));
				if (Database.GOODS_INTEGRAL_LIST != null && Database.GOODS_INTEGRAL_LIST.get(position) != null) {
					// 积分专区,商品单独购买时候的图片显示!
					Database.GOODS_INFO = Database.GOODS_INTEGRAL_LIST.get(position);

					if (Database.GOODS_INTEGRAL_LIST.get(position).get("picture") != null && !Database.GOODS_INTEGRAL_LIST.get(position).get("picture").equals("")) {
						treeMap.put("picture", Database.GOODS_INTEGRAL_LIST.get(position).get("picture"));
					} else {
						treeMap.put("picture", "");
					}

				}
			} else {
				// 商品详细页下图片及标题都得取出来
				if (Database.GOODS_PIC_LIST != null && Database.GOODS_PIC_LIST.size() != 0 && Database.GOODS_PIC_LIST.get(0) != null && !Database.GOODS_PIC_LIST.get(0).equals("")) {
					treeMap.put("picture", Database.GOODS_PIC_LIST.get(0)); // 这里将商品详细页里选择的商品图片传进去!!!
				} else {
					treeMap.put("picture", "");
				}
			}

			// Each field is copied from GOODS_INFO, with "" stored when it is absent or empty so
			// the adapter and the totals never see null.
			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("name") != null && !Database.GOODS_INFO.get("name").equals("")) {
				treeMap.put("name", Database.GOODS_INFO.get("name"));
			} else {
				treeMap.put("name", "");
			}

			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("price") != null && !Database.GOODS_INFO.get("price").equals("")) {
				treeMap.put("price", Database.GOODS_INFO.get("price"));
			} else {
				treeMap.put("price", "");
			}

			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("dprice") != null && !Database.GOODS_INFO.get("dprice").equals("")) {
				treeMap.put("dprice", Database.GOODS_INFO.get("dprice"));
			} else {
				treeMap.put("dprice", "");
			}

			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("jifen") != null && !Database.GOODS_INFO.get("jifen").equals("")) {
				treeMap.put("jifen", Database.GOODS_INFO.get("jifen"));
			} else {
				treeMap.put("jifen", "");
			}

			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("balance") != null && !Database.GOODS_INFO.get("balance").equals("")) {
				treeMap.put("balance", Database.GOODS_INFO.get("balance"));
			} else {
				treeMap.put("balance", "");
			}

			// proM holds the chosen option; its "value" and "id" become the row's value and pid.
			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("proM") != null && !Database.GOODS_INFO.get("proM").equals("")) {
				@SuppressWarnings("unchecked")
				LinkedHashTreeMap<String, String> map2 = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO.get("proM");

				if (map2.get("value") != null && !map2.get("value").equals("")) {
					treeMap.put("value", map2.get("value"));
				} else {
					treeMap.put("value", "");
				}

				if (map2.get("id") != null && !map2.get("id").equals("")) {
					treeMap.put("pid", map2.get("id"));
				} else {
					treeMap.put("pid", "");
				}

			} else {
				treeMap.put("value", "");
				treeMap.put("pid", "");
			}

			// The row starts at count 1; the adapter can change it through handler.
			treeMap.put("count", "1");

			treeMap.put("gid", gid);

			CHECK_ORDER_LIST.add(treeMap);
			// The adapter gets handler so it can post quantity changes back to this activity.
			adapter = new CheckOrderAdapter(MyCheckOrderActivity.this, CHECK_ORDER_LIST, handler);
			listView.setAdapter(adapter);

			// The server-side entry mirrors the row: gid, count "1" and the option pid.
			list = new ArrayList<>();

			HashMap<String, String> map = new HashMap<>();
			map.put("gid", gid);
			map.put("count", "1");

			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("proM") != null && !Database.GOODS_INFO.get("proM").equals("")) {
				@SuppressWarnings("unchecked")
				LinkedHashTreeMap<String, String> map2 = (LinkedHashTreeMap<String, String>) Database.GOODS_INFO.get("proM");
				if (map2.get("id") != null && !map2.get("id").equals("")) {
					map.put("pid", map2.get("id"));
				} else {
					map.put("pid", "");
				}
			} else {
				map.put("pid", "");
			}
			list.add(map);

			// Initial totals for count 1 follow the same rules as handler case 1: cash items use
			// dprice when non-zero, else price, and grant balance as points; points items spend
			// balance and use price. Example: jifen "1", balance "200", price "0" gives
			// balanceConsumption 200 and orderPrice 0.
			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("jifen") != null && !Database.GOODS_INFO.get("jifen").equals("")
				&& Float.parseFloat(Database.GOODS_INFO.get("jifen").toString()) == (float) 0) { // 现金购

				if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("dprice") != null && !Database.GOODS_INFO.get("dprice").equals("")
					&& Float.parseFloat(Database.GOODS_INFO.get("dprice").toString()) != (float) 0) {
					orderPrice = Float.parseFloat(Database.GOODS_INFO.get("dprice").toString());
				} else if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("price") != null && !Database.GOODS_INFO.get("price").equals("")
					&& Float.parseFloat(Database.GOODS_INFO.get("price").toString()) != (float) 0) {
					orderPrice = Float.parseFloat(Database.GOODS_INFO.get("price").toString());
				} else {
					orderPrice = (float) 0;
				}
				balanceConsumption = 0;

				if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("balance") != null && !Database.GOODS_INFO.get("balance").equals("")
					&& Float.parseFloat(Database.GOODS_INFO.get("balance").toString()) != (float) 0) {
					giveIntegral = (int) Float.parseFloat(Database.GOODS_INFO.get("balance").toString());
				} else {
					giveIntegral = 0;
				}

			} else if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("jifen") != null && !Database.GOODS_INFO.get("jifen").equals("")
				&& Float.parseFloat(Database.GOODS_INFO.get("jifen").toString()) == (float) 1) { // 积分购

				giveIntegral = 0;

				if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("balance") != null && !Database.GOODS_INFO.get("balance").equals("")
					&& Float.parseFloat(Database.GOODS_INFO.get("balance").toString()) != (float) 0) {
					balanceConsumption = (int) Float.parseFloat(Database.GOODS_INFO.get("balance").toString());
				} else {
					balanceConsumption = 0;
				}

				if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("price") != null && !Database.GOODS_INFO.get("price").equals("")
					&& Float.parseFloat(Database.GOODS_INFO.get("price").toString()) != (float) 0) {
					orderPrice = Float.parseFloat(Database.GOODS_INFO.get("price").toString());
				} else {
					orderPrice = (float) 0;
				}
			} else {
				// A jifen that is empty or neither 0 nor 1 leaves all three totals at zero.
				orderPrice = (float) 0;
				giveIntegral = 0;
				balanceConsumption = 0;
			}

		} else if (from.equals("2")) { // 购物车传过来的商品
			// Cart path: rows and goods entries are built from Database.SHOPCAR_LIST.
			list = new ArrayList<>();

			// A cart row is included when its index, as a string, is among the values of
			// Database.isCheckedMapID; values {"0","2"} take rows 0 and 2.
			for (int i = 0; i < Database.SHOPCAR_LIST.size(); i++) {
				if (Database.isCheckedMapID.containsValue(String.valueOf(i))) {
					LinkedHashTreeMap<String, Object> map = new LinkedHashTreeMap<>();

					// picture, pid and value also fall back to "" when absent; the other fields
					// are read directly.
					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("count").equals("")) {
						map.put("count", Database.SHOPCAR_LIST.get(i).get("count"));
					} else {
						map.put("count", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("name").equals("")) {
						map.put("name", Database.SHOPCAR_LIST.get(i).get("name"));
					} else {
						map.put("name", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("price").equals("")) {
						map.put("price", Database.SHOPCAR_LIST.get(i).get("price"));
					} else {
						map.put("price", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("dprice").equals("")) {
						map.put("dprice", Database.SHOPCAR_LIST.get(i).get("dprice"));
					} else {
						map.put("dprice", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.size() != 0 && Database.SHOPCAR_LIST.get(i) != null && Database.SHOPCAR_LIST.get(i).get("picture") != null
						&& !Database.SHOPCAR_LIST.get(i).get("picture").equals("")) {
						map.put("picture", Database.SHOPCAR_LIST.get(i).get("picture"));
					} else {
						map.put("picture", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("jifen").equals("")) {
						map.put("jifen", Database.SHOPCAR_LIST.get(i).get("jifen"));
					} else {
						map.put("jifen", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("balance").equals("")) {
						map.put("balance", Database.SHOPCAR_LIST.get(i).get("balance"));
					} else {
						map.put("balance", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("gid").equals("")) {
						map.put("gid", Database.SHOPCAR_LIST.get(i).get("gid"));
					} else {
						map.put("gid", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && Database.SHOPCAR_LIST.get(i).get("pid") != null && !Database.SHOPCAR_LIST.get(i).get("pid").equals("")) {
						map.put("pid", Database.SHOPCAR_LIST.get(i).get("pid"));
					} else {
						map.put("pid", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && Database.SHOPCAR_LIST.get(i).get("value") != null && !Database.SHOPCAR_LIST.get(i).get("value").equals("")) {
						map.put("value", Database.SHOPCAR_LIST.get(i).get("value"));
					} else {
						map.put("value", "");
					}

					CHECK_ORDER_LIST.add(map);

					// map2 is the entry sent to the server, holding only gid, count and pid.
					HashMap<String, String> map2 = new HashMap<>();

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("gid").equals("")) {
						map2.put("gid", Database.SHOPCAR_LIST.get(i).get("gid"));
					} else {
						map2.put("gid", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && !Database.SHOPCAR_LIST.get(i).get("count").equals("")) {
						map2.put("count", Database.SHOPCAR_LIST.get(i).get("count"));
					} else {
						map2.put("count", "");
					}

					if (Database.SHOPCAR_LIST != null && Database.SHOPCAR_LIST.get(i) != null && Database.SHOPCAR_LIST.get(i).get("pid") != null && !Database.SHOPCAR_LIST.get(i).get("pid").equals("")) {
						map2.put("pid", Database.SHOPCAR_LIST.get(i).get("pid"));
					} else {
						map2.put("pid", "");
					}

					list.add(map2);
				}
			}

			// Cart totals arrive precomputed as extras: "sum" must be a boxed Float and the two
			// point sums boxed Integers, or these casts throw ClassCastException.
			orderPrice = (Float) getIntent().getExtras().get("sum");
			balanceConsumption = (Integer) getIntent().getExtras().get("sum_balance");
			giveIntegral = (Integer) getIntent().getExtras().get("sum_integral");

			adapter = new CheckOrderAdapter(MyCheckOrderActivity.this, CHECK_ORDER_LIST, handler);
			listView.setAdapter(adapter);

			// Measures every row with an unspecified size and sets the list height to the sum, so
			// every row is laid out at full height below the referenced view.
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, totalHeight);
			params.addRule(RelativeLayout.BELOW, cn.sharesdk.R.string.twitter);
			listView.setLayoutParams(params);
		}

		// The initial UOC call fetches address and freight and draws the totals seeded above.
		checkOrderTask(list);
	}

	/**
	 * An address left in Database.ADDRESS_MAP2 (cleared in onCreate) replaces the shown one and
	 * its aid before super.onStart runs.
	 */
	@Override
	protected void onStart() {
		if (Database.ADDRESS_MAP2 != null && !Database.ADDRESS_MAP2.equals("")) {
			hashTreeMap = Database.ADDRESS_MAP2;
			name.setText("\t" + hashTreeMap.get("receiver"));
			phone.setText("\t" + hashTreeMap.get("phone"));
			address.setText(hashTreeMap.get("address"));
			aid = hashTreeMap.get("aid");
		}
		super.onStart();
	}

	/**
	 * Raw payment result string from mHandler, forwarded as "data" by payWayTask.
	 */
	private String data;
	/**
	 * Task of the latest submit; payWayTask reads its ordercode, so submitOrdersTask must have run
	 * first.
	 */
	private AddOrderTask addOrderTask;

	/**
	 * Sends an ALIPAY request with oid, ordercode, the raw result and a paytype derived from
	 * payway as in submitOrdersTask. Both callbacks are empty, so its outcome is never shown.
	 */
	public void payWayTask() {

		HashMap<String, String> param = new HashMap<>();
		param.put("uid", Constant.UID);
		param.put("token", Database.USER_MAP.get("token"));
		param.put("oid", oid);
		param.put("ordercode", addOrderTask.ordercode);
		param.put("data", data);

		if (payway.equals(getResources().getString(R.id.total_balance))) {
			param.put("paytype", "2");
		} else if (payway.equals(getResources().getString(R.id.integral_details_layout))) {
			param.put("paytype", "1");
		}

		HashMap<String, Object> map = new HashMap<>();
		map.put("request", "ALIPAY");
		map.put("param", param);
		String jsonStr = JsonHelper.toJson(map);

		PayWayTask wayTask = new PayWayTask("", this, null, jsonStr);
		wayTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
			}

			@Override
			public void onFailed() {
			}
		});
	}

	/**
	 * Confirmation for leaving: the negative button finishes the activity, the positive one only
	 * closes the dialog.
	 */
	public void showAlertDialog() {
		CustomDialogNoTitle.Builder builder = new CustomDialogNoTitle.Builder(this);
		builder.setMessage(getResources().getString(R.id.noGoods));

		builder.setPositiveButton(getResources().getString(R.id.login_layout), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.id.account), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.create().show();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					data = (String) msg.obj;
					PayResult payResult = new PayResult(data);
					String resultStatus = null;
					// 向服务器上报支付结果
					payWayTask();

					resultStatus = payResult.getResultStatus();
					// resultStatus 为“9000”代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {

						Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.fullWebView), Toast.LENGTH_SHORT).show();

					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(MyCheckOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
						} else {
							// 其他值判断为支付失败
							Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.kefu_phone), Toast.LENGTH_SHORT).show();
						}
					}

					finish();
					break;

				}
				default:
					break;
			}
		}
	};

	/**
	 * Builds a UOA request with uid, token, goods, note, aid and paytype, adding duid under the
	 * same condition initview uses to limit the payment buttons.
	 */
	public void submitOrdersTask(String input, List<HashMap<String, String>> list, String aid, String payway) {

		HashMap<String, Object> param = new HashMap<>();
		param.put("uid", Constant.UID);
		// 商品属于其他用户时传递 duid
		if (from != null && from.equals("1")) {
			if (Database.GOODS_INFO != null && Database.GOODS_INFO.get("uid") != null && !Database.GOODS_INFO.get("uid").equals(Constant.UID)) {
				param.put("duid", Database.GOODS_INFO.get("uid"));
			}
		}

		param.put("token", Database.USER_MAP.get("token"));
		param.put("goods", list);
		param.put("description", input);
		param.put("aid", aid);

		if (payway.equals(getResources().getString(R.id.total_balance))) {
			param.put("paytype", "2");
		} else if (payway.equals(getResources().getString(R.id.integral_details_layout))) {
			param.put("paytype", "1");
		}

		HashMap<String, Object> map = new HashMap<>();
		map.put("request", "UOA");
		map.put("param", param);
		String jsonStr = JsonHelper.toJson(map);
		addOrderTask = new AddOrderTask(getResources().getString(R.id.imgView), this, null, jsonStr);

		addOrderTask.execute(new TaskCallback() {

			@Override
			public void onSucceed() {

				// Code 1000 is success; 1002, 1001 and 1005 each show their own message, and any
				// other code does nothing. onFailed shows the same message as 1001.
				if (addOrderTask.code == 1000) { // 成功
					// A successful cart checkout sets the int preference keyed by the stored
					// "phone_account" to 0.
					if (from.equals("2")) {
						// 将当前账号保存的数值重置为0
						SharedPreferences sharedPreferences = PreferenceHelper.getMyPreference().getSetting();
						String key = sharedPreferences.getString("phone_account", "");
						PreferenceHelper.getMyPreference().getEditor().putInt(key, 0).commit();
					}

					if (addOrderTask.oid != null && !addOrderTask.oid.equals("")) {
						oid = addOrderTask.oid; // 后台生成订单id
					}

					// A missing, empty or "0" sum shows a toast and stops: no payment starts and
					// the activity stays open.
					if (addOrderTask.sum == null || addOrderTask.sum.equals("") || addOrderTask.sum.equals("0")) {
						Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.tvRichpushTitle), Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Cash payment uses the first row's name and description; rows built in
						// onCreate carry no "description" key, so des falls back to name.
						if (payway.equals(getResources().getString(R.id.total_balance))) { // 现金支付!
							// 调用支付宝接口，传递订单号,商品名称,商品描述,总金额

							String name = "商品标题";
							if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(0).get("name") != null && !CHECK_ORDER_LIST.get(0).get("name").toString().equals("")) {
								name = CHECK_ORDER_LIST.get(0).get("name").toString();
							}

							String des = name;
							if (CHECK_ORDER_LIST != null && CHECK_ORDER_LIST.get(0).get("description") != null && !CHECK_ORDER_LIST.get(0).get("description").toString().equals("")) {
								des = CHECK_ORDER_LIST.get(0).get("description").toString();
							}

							String ordercode = "0";
							if (addOrderTask.ordercode != null && !addOrderTask.ordercode.equals("")) {
								ordercode = addOrderTask.ordercode;
							}

							String sum = "0";
							if (addOrderTask.sum != null && !addOrderTask.sum.equals("")) {
								sum = addOrderTask.sum;
							}

							// Pay gets mHandler, so its result comes back as a what==1 message
							// there.
							Pay pay = new Pay(MyCheckOrderActivity.this, mHandler, ordercode, name, des, sum);
							pay.toPay();

						} else if (payway.equals(getResources().getString(R.id.integral_details_layout))) { // 积分支付
							// Points payment needs no further call: it shows the success message
							// and closes; a payway matching neither branch does nothing.
							Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.fullWebView), Toast.LENGTH_SHORT).show();
							finish();
						}
					}

				} else if (addOrderTask.code == 1002) {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.kefu_lay), Toast.LENGTH_LONG).show();
				} else if (addOrderTask.code == 1001) {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.boda), Toast.LENGTH_SHORT).show();
				} else if (addOrderTask.code == 1005) {
					Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.confirm_receipt), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailed() {
				Toast.makeText(MyCheckOrderActivity.this, getResources().getString(R.id.boda), Toast.LENGTH_SHORT).show();

			}
		});
	}

}
