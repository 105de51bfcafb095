/*
 * Shows shopping cart rows, each a LinkedHashTreeMap of string fields such as name, count, price,
 * dprice, jifen, balance, picture and id. It turns the row buttons into server requests. Plus,
 * minus, the quantity dialog and delete each serialise a request carrying uid, token and the row's
 * cart id, and run it through an add/decrease or delete task. On success the cart data is updated,
 * the list is redrawn and empty message 0 goes to the supplied handler. Check-box state lives in
 * the shared Database maps isCheckedMap and isCheckedMapID, keyed by row position as a string, so
 * deletion has to shift those keys to keep them aligned with the rows.
 */
package com.mx.talbetia.lord.adapter;

import static com.mx.talbetia.lord.constant.Database.SHOPCAR_LIST;
import static com.mx.talbetia.lord.constant.Database.USER_MAP;
import static com.mx.talbetia.lord.constant.Database.currentActivity;
import static com.mx.talbetia.lord.constant.Database.isCheckedMap;
import static com.mx.talbetia.lord.constant.Database.isCheckedMapID;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddOrDecreaseGoodsTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.DeleteGoodsTask;
import com.mx.talbetia.lord.ui.activity.GoodsDetailActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopCarGoodsAdapter extends BaseAdapter {
	/**
	 * Quantity field of the dialog most recently opened by showDialog. TextClickListener and the
	 * positive-button callback both read this field, so showDialog must run before either of them.
	 */
	private EditText editText;
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	private LayoutInflater mInflater = null;
	/**
	 * Mode markers read in getView and in the row click handler: "but_List" selects edit mode with
	 * delete buttons, and "no_but_List" selects select mode with check boxes.
	 */
	private ArrayList<String> but_List;
	/**
	 * Gets empty message 0 after each successful count change or deletion and after each check-box
	 * click, so the owner can refresh totals.
	 */
	private Handler handler;
	private Context context;

	/**
	 * Leaves but_List and handler null. getView reads but_List without a null check, and the
	 * success callbacks send to handler, so rows need the four-argument constructor.
	 */
	public ShopCarGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The constructor used when rows are to be shown: it supplies the mode markers and the handler
	 * that getView and the callbacks depend on.
	 */
	public ShopCarGoodsAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list, ArrayList<String> but_List, Handler handler) {
		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.but_List = but_List;
		this.handler = handler;
	}

	/**
	 * 设置图片
	 * 
	 */
	private void setPicture(String url, final ImageView imageView, final ScaleType scaleType) {
		// Uses the application-wide image loader and options. Every callback reapplies the
		// requested scale type. Only a completed load turns adjustViewBounds on, and a cancelled
		// load turns it off.
		MyApplication.getInstance().imageLoader.displayImage(url, imageView, MyApplication.getInstance().options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (view != null) {
					((ImageView) view).setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (view != null) {
					((ImageView) view).setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				if (view != null) {
					((ImageView) view).setAdjustViewBounds(true);
					((ImageView) view).setScaleType(scaleType);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (view != null) {
					((ImageView) view).setAdjustViewBounds(false);
					((ImageView) view).setScaleType(scaleType);
				}
			}
		});
	}

	/**
	 * 修改数量的Dialog
	 * 
	 * @param number
	 */
	private void showDialog(int number, final int position) {
		// 补齐自定义dialog样式
		View numberLayout = mInflater.inflate(R.layout.number_update, null);
		TextView udecrease = (TextView) numberLayout.findViewById(R.id.udecrease);
		TextView uadd = (TextView) numberLayout.findViewById(R.id.uadd);
		TextClickListener mTextClickListener = new TextClickListener();

		// Kept in the field so that the plus and minus listeners and the positive button all work
		// on the same text. The row's current count is shown as the starting value.
		editText = (EditText) numberLayout.findViewById(R.id.numb_update);
		editText.setText(String.valueOf(number));

		// 调整光标位置
		editText.setFocusableInTouchMode(true);
		// Puts the cursor after the prefilled digits, e.g. after "3", so that typing adds to the
		// end instead of the start.
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		udecrease.setOnClickListener(mTextClickListener);
		uadd.setOnClickListener(mTextClickListener);

		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Unlike the row's plus and minus buttons, which send "+" or "-", the positive button
		// sends the typed amount itself as mark. The negative button has no listener and only
		// closes the dialog.
		builder.setView(numberLayout).setPositiveButton(context.getResources().getString(R.id.home_personal_center), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String text = editText.getText().toString();
				// Empty text or a value below 1 shows a toast and sends nothing, so a row cannot
				// be set to 0 through the dialog.
				if (text == null || text.equals("") || Integer.parseInt(text) < 1) {
					Toast.makeText(context, context.getResources().getString(R.id.todays_recommendation_title), Toast.LENGTH_SHORT).show();
					return;
				}
				// Request shape: request type "UCC" with a param map of uid, the row's cart id,
				// mark and the user's token, serialised by JsonHelper.
				final HashMap<String, Object> codeParam = new HashMap<String, Object>();
				codeParam.put("uid", Constant.UID);
				codeParam.put("id", list.get(position).get("id"));//购物车ID
				codeParam.put("mark", text);
				codeParam.put("token", USER_MAP.get("token"));
				HashMap<String, Object> requestData = new HashMap<String, Object>();
				requestData.put("request", "UCC");
				requestData.put("param", codeParam);
				final String signcode = JsonHelper.toJson(requestData);
				new AddOrDecreaseGoodsTask("", context, (ViewGroup) currentActivity.findViewById(R.id.shop_car_layout), signcode).execute(new TaskCallback() {

					@Override
					public void onSucceed() {
						// The typed text is stored as the row's count as it was entered, then the
						// list is redrawn and the handler is told.
						list.get(position).put("count", text);
						notifyDataSetChanged();
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailed() {
						// The toast is posted through runOnUiThread, so it appears on the UI
						// thread whichever thread calls onFailed.
						currentActivity.runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(context, context.getResources().getString(R.id.todays_recommendation_title), Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		}).setNegativeButton(context.getResources().getString(R.id.selected_view), null);
		AlertDialog dialog = builder.create();
		dialog.show();
		// 让输入框可获取焦点并弹出软键盘
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Shared by the minus and plus views inside the quantity dialog. It only edits the text field,
	 * and nothing is sent until the positive button is pressed.
	 */
	private final class TextClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The minus button stops at 1 and the plus button has no upper bound. An emptied field
			// counts as 0, so the plus button starts again from 1.
			String typed = editText.getText().toString();
			// For example, "1" with minus stays 1, and "3" with plus becomes 4.
			int number = typed.length() == 0 ? 0 : Integer.parseInt(typed);
			switch (view.getId()) {
			case R.id.udecrease:
				if (number > 1) {
					number--;
					editText.setText(String.valueOf(number));
				}
				break;
			case R.id.uadd:
				number++;
				editText.setText(String.valueOf(number));
				break;
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's map itself, so changes made through it change the adapter's data.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated only when nothing is recycled. The ViewHolder tag saves the
		// lookups for reused views.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.shopping_car_listview_item, null);
			holder.choose = (CheckBox) convertView.findViewById(R.id.choose);//选择
			holder.delete_btn = (ImageView) convertView.findViewById(R.id.delete_btn);//删除
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.shop_car_item_layout);//总布局
			holder.icon = (ImageView) convertView.findViewById(R.id.choose_view);//item图标
			holder.name = (TextView) convertView.findViewById(R.id.pro_name);//名称
			holder.attribute = (TextView) convertView.findViewById(R.id.pro_attribute);//属性
			holder.price2 = (TextView) convertView.findViewById(R.id.price2);//原价
			holder.price = (TextView) convertView.findViewById(R.id.price);//售价
			holder.integral_price_title = (RelativeLayout) convertView.findViewById(R.id.integral_price_title);//积分布局
			holder.integral_unit = (TextView) convertView.findViewById(R.id.integral_unit);//布局文字
			holder.integral_price = (TextView) convertView.findViewById(R.id.integral_price);//积分
			holder.decrease = (TextView) convertView.findViewById(R.id.decrease);//减号
			holder.add = (TextView) convertView.findViewById(R.id.add);//加号
			holder.numb = (TextView) convertView.findViewById(R.id.numb);//数量
			convertView.setTag(holder);
		} 
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind first hides the attribute, both prices and the points block. A recycled row
		// then shows only what this row's data turns back on.
		holder.attribute.setVisibility(View.INVISIBLE);
		holder.price2.setVisibility(View.INVISIBLE);
		holder.price.setVisibility(View.INVISIBLE);
		holder.integral_price_title.setVisibility(View.INVISIBLE);
		// 中划线
		holder.price2.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG));
		// The check box's tag is the row position. isCheckedMap keys are String.valueOf of this
		// tag, e.g. "2" for the third row.
		holder.choose.setTag(position);

		holder.name.setText(TextViewUtil.StringFilter(list.get(position).get("name")));
		// The attribute line is shown only when the row's "value" field is non-null and non-empty.
		if (list != null && !list.equals("") && list.size() != 0 && list.get(position) != null && list.get(position).get("value") != null &&
				list.get(position).get("value").length() != 0 && !list.get(position).get("value").equals("")) {
			holder.attribute.setVisibility(View.VISIBLE);
			holder.attribute.setText(list.get(position).get("value"));
		}
		holder.numb.setText(list.get(position).get("count"));
		setPicture(list.get(position).get("picture"), holder.icon, ScaleType.FIT_CENTER);
		// The check state is set from isCheckedMap only when the map holds this position's key.
		if (isCheckedMap != null && isCheckedMap.size() != 0 && isCheckedMap.containsKey(String.valueOf(holder.choose.getTag()))) {
			holder.choose.setChecked(isCheckedMap.get(String.valueOf(holder.choose.getTag())));
		}

		// If both markers are present, the second test runs last, so select mode wins. If neither
		// is present, the two views keep the visibility from the layout or from the recycled row.
		if (but_List.contains("but_List")) {
			holder.choose.setVisibility(View.INVISIBLE);
			holder.delete_btn.setVisibility(View.VISIBLE);
		}
		if (but_List.contains("no_but_List")) {
			holder.choose.setVisibility(View.VISIBLE);
			holder.delete_btn.setVisibility(View.INVISIBLE);
		}
		// jifen 0 means cash pricing. When both dprice and price are nonzero, dprice is shown as
		// the selling price and price is struck through, e.g. dprice "80" and price "100" show 80
		// and a crossed-out 100. Otherwise only price is shown, or empty text if price is missing
		// or zero.
		if (list.get(position).get("jifen") != null && list.get(position).get("jifen").length() != 0 && Float.parseFloat(list.get(position).get("jifen")) == 0.00f) {
			holder.price.setVisibility(View.VISIBLE);
			if (list.get(position).get("dprice") != null && list.get(position).get("dprice").length() != 0
					&& Float.parseFloat(list.get(position).get("dprice")) != 0.00f && list.get(position).get("price") != null
					&& list.get(position).get("price").length() != 0 && Float.parseFloat(list.get(position).get("price")) != 0.00f) {
				holder.price.setText(context.getResources().getString(R.id.no_text)+ list.get(position).get("dprice"));
				holder.price2.setText(context.getResources().getString(R.id.no_text)+ list.get(position).get("price"));
				holder.price2.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG));
				holder.price2.setVisibility(View.VISIBLE);
			} 
			else {
				holder.price2.setVisibility(View.GONE);
				if (list.get(position).get("price") != null && list.get(position).get("price").length() != 0 && Float.parseFloat(list.get(position).get("price")) != 0.00f) {
					holder.price.setText(context.getResources().getString(R.id.no_text)+ list.get(position).get("price"));
				} 
				else {
					holder.price.setText("");
				}
			}
			// A nonzero balance adds the points block, labelled with goods_content_2, under the
			// cash price.
			if (list.get(position).get("balance") != null && list.get(position).get("balance").length() != 0 && Float.parseFloat(list.get(position).get("balance")) != 0.00f) {
				holder.integral_price_title.setVisibility(View.VISIBLE);
				holder.integral_unit.setText(context.getResources().getString(R.string.goods_content_2));
				holder.integral_price.setText("" + list.get(position).get("balance"));
			} 
			else {
				holder.integral_price_title.setVisibility(View.INVISIBLE);
			}
		}
		// jifen 1 always shows the points block with balance, hides the struck-through price, and
		// shows price only when it is nonzero. Any other jifen value leaves the price views
		// hidden, as set at the start of the bind.
		if (list.get(position).get("jifen") != null && list.get(position).get("jifen").length() != 0 && Float.parseFloat(list.get(position).get("jifen")) == 1.00f) {
			holder.price2.setVisibility(View.GONE);
			holder.integral_price_title.setVisibility(View.VISIBLE);
			holder.integral_unit.setText(context.getResources().getString(R.id.event_time));
			holder.integral_price.setText("" + list.get(position).get("balance"));
			if (list.get(position).get("price") != null && list.get(position).get("price").length() != 0 && Float.parseFloat(list.get(position).get("price")) != 0.00f) {
				holder.price.setVisibility(View.VISIBLE);
				holder.price.setText(context.getResources().getString(R.id.no_text)+ list.get(position).get("price"));
			} 
			else {
				holder.price.setVisibility(View.INVISIBLE);
			}
		}
		// Captures this row's check box for the listeners below. The delete callback reads its tag
		// to find the isCheckedMap key.
		final CheckBox cb = holder.choose;
		holder.delete_btn.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete request uses request type "UCD" with uid, token and the row's cart
				// id. No mark is sent.
				final HashMap<String, Object> codeParam = new HashMap<String, Object>();
				codeParam.put("uid", Constant.UID);
				codeParam.put("token", USER_MAP.get("token"));
				codeParam.put("id", list.get(position).get("id"));
				HashMap<String, Object> requestData = new HashMap<String, Object>();
				requestData.put("request", "UCD");
				requestData.put("param", codeParam);
				final String signcode = JsonHelper.toJson(requestData);
				new DeleteGoodsTask("", context, (ViewGroup) currentActivity.findViewById(R.id.shop_car_layout), signcode).execute(new TaskCallback() {
					@Override
					public void onSucceed() {

						// The row is removed from SHOPCAR_LIST by position, that position's
						// entries are dropped from both checked maps, and the later rows' entries
						// move up one place with their rows.
						SHOPCAR_LIST.remove(position);
						if (isCheckedMap.containsKey(String.valueOf(cb.getTag()))) {
							isCheckedMap.remove(String.valueOf(cb.getTag()));
						}
						if (isCheckedMapID.containsKey(String.valueOf(position))) {
							isCheckedMapID.remove(String.valueOf(position));
						}
						// For example, deleting position 1 of four rows leaves three rows. The
						// loop then moves key "2" to "1" and key "3" to "2" in both maps.
						for (int i = position; i < SHOPCAR_LIST.size(); i++) {
							isCheckedMap.put(String.valueOf(i), isCheckedMap.remove(String.valueOf(i + 1)));
							// isCheckedMapID values equal their keys, because the check-box click
							// stores the position tag under the position, so a moved entry is
							// rewritten with its new position.
							if (isCheckedMapID.remove(String.valueOf(i + 1)) != null) {
								isCheckedMapID.put(String.valueOf(i), String.valueOf(i));
							}
						}
						// Redraws the rows so every row picks up its new position and tag.
						notifyDataSetChanged();
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailed() {
						Toast.makeText(context, context.getResources().getString(R.id.quick_lay), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		final TextView reduce = holder.decrease;
		holder.decrease.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v2) {
				ServiceDialog.ButtonClickZoomInAnimation(reduce, 0.92f);
				// Minus sends nothing when the count is exactly "1", so this button never takes a
				// row below 1. The view is made unclickable until the task answers, which blocks
				// repeat requests for the same row.
				if (!list.get(position).get("count").equals("1")) {
					v2.setClickable(false);
					final HashMap<String, Object> codeParam = new HashMap<String, Object>();
					codeParam.put("uid", Constant.UID);
					codeParam.put("id", list.get(position).get("id"));
					codeParam.put("token", USER_MAP.get("token"));
					codeParam.put("mark", "-");
					HashMap<String, Object> requestData = new HashMap<String, Object>();
					requestData.put("request", "UCC");
					requestData.put("param", codeParam);
					final String signcode = JsonHelper.toJson(requestData);
					new AddOrDecreaseGoodsTask("", context, (ViewGroup) currentActivity.findViewById(R.id.shop_car_layout), signcode).execute(new TaskCallback() {

						@Override
						public void onSucceed() {
							// The new count is worked out from the stored value when the answer
							// arrives, e.g. "3" becomes "2". The view is made clickable again
							// afterwards.
							String count = String.valueOf(Integer.valueOf(list.get(position).get("count")) - 1);
							list.get(position).put("count", count);
							notifyDataSetChanged();
							v2.setClickable(true);
							handler.sendEmptyMessage(0);
						}

						@Override
						public void onFailed() {
							currentActivity.runOnUiThread(new Runnable() {
								public void run() {
									// Clickability comes back on failure too, so the button stays
									// usable after an error.
									v2.setClickable(true);
									Toast.makeText(context, context.getResources().getString(R.string.todays_recommendation_lay), Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			}
		});
		holder.numb.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				// Opens the dialog with the count currently shown in the row as its starting
				// value.
				int number = Integer.valueOf(textView.getText().toString());
				showDialog(number, position);
			}
		});
		final TextView increase = holder.add;
		holder.add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v1) {
				ServiceDialog.ButtonClickZoomInAnimation(increase, 0.92f);
				// Plus has no upper bound on this side. Disabling the view until the task answers
				// keeps requests for the same row from overlapping.
				v1.setClickable(false);
				final HashMap<String, Object> codeParam = new HashMap<String, Object>();
				codeParam.put("uid", Constant.UID);
				codeParam.put("id", list.get(position).get("id"));
				codeParam.put("token", USER_MAP.get("token"));
				codeParam.put("mark", "+");
				HashMap<String, Object> requestData = new HashMap<String, Object>();
				requestData.put("request", "UCC");
				requestData.put("param", codeParam);
				final String signcode = JsonHelper.toJson(requestData);
				new AddOrDecreaseGoodsTask("", context, (ViewGroup) currentActivity.findViewById(R.id.shop_car_layout), signcode).execute(new TaskCallback() {

					@Override
					public void onSucceed() {
						// For example, a stored count of "4" becomes "5" after a successful plus.
						String count = String.valueOf(Integer.valueOf(list.get(position).get("count")) + 1);
						list.get(position).put("count", count);
						notifyDataSetChanged();
						v1.setClickable(true);
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailed() {
						currentActivity.runOnUiThread(new Runnable() {
							public void run() {
								v1.setClickable(true);
								Toast.makeText(context, context.getResources().getString(R.id.todays_recommendation_title), Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		});
		holder.choose.setOnClickListener(new ImageView.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checking records the row in both maps under its position key. Unchecking keeps a
				// false entry in isCheckedMap but removes the row's isCheckedMapID entry. Either
				// way the handler gets message 0.
				if (((CheckBox) v).isChecked()) {
					// 在map中进行标识
					isCheckedMap.put(String.valueOf(cb.getTag()), true);
					// 在复选框被选中的时候进行记录ID
					isCheckedMapID.put(String.valueOf(position), String.valueOf(cb.getTag()));

				} 
				else {
					isCheckedMap.put(String.valueOf(cb.getTag()), false);
					isCheckedMapID.remove(String.valueOf(position));
				}
				handler.sendEmptyMessage(0);

			}
		});
		final RelativeLayout lay_vieew = holder.layout;
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(lay_vieew, 0.92f);
				// In edit mode a row tap only shows a toast. Otherwise, when gid is present, it
				// opens GoodsDetailActivity with gid as "id" and pid, or an empty pid when the row
				// has none.
				if (but_List.contains("but_List")) {
					Toast.makeText(context, context.getResources().getString(R.id.todays_recommendation_lay2), Toast.LENGTH_SHORT).show();
				} else if (list != null && !list.equals("") && list.get(position).get("gid") != null && !list.get(position).get("gid").equals("")) {
					Intent intent = new Intent(context, GoodsDetailActivity.class);
					intent.putExtra("id", list.get(position).get("gid"));
					if (list.get(position).get("pid") != null&& list.get(position).get("pid").length() != 0 && !list.get(position).get("pid").equals("")) {
						intent.putExtra("pid", list.get(position).get("pid"));
					} 
					else {
						intent.putExtra("pid", "");
					}
					context.startActivity(intent);
				}

			}
		});

		return convertView;
	}

	/**
	 * Caches one row's views so that binding a recycled row skips the lookups.
	 */
	public static class ViewHolder {
		public CheckBox choose;
		public ImageView delete_btn;
		public RelativeLayout layout;
		public ImageView icon;
		public TextView name;
		public TextView decrease;
		public TextView numb;
		public TextView add;
		public TextView price2;
		public TextView price;
		public TextView attribute;
		public RelativeLayout integral_price_title;
		public TextView integral_unit;
		public TextView integral_price;
	}
}
