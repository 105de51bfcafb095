/*
 * A full-screen popup that slides in and shows the payment type and the tracking history of one
 * order. The constructor inflates the layout, sets the payment label, sizes the window, and then
 * sends a "LOGIS" request through GetOrderMessageTask. The success callback fills wayto_express
 * and order_num from the "comname" and "typenu" entries. It also builds one row in logistics_lay
 * for each element of "logistics". Logistics_data and list are assigned only inside that callback.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ViewConstructor")
public class PopupWindowOrderTracking extends PopupWindow {

	private View mMenuView;
	private TextView pay_way,wayto_express,order_num;
	private LinearLayout logistics_lay;
	private RelativeLayout return_btn;
	private LinkedHashTreeMap<String, Object> Logistics_data = null;
	private ArrayList<LinkedHashTreeMap<String, String>> list = null;
	/**
	 * context must be an Activity, because its window manager, decor view and layout inflater are
	 * all used. pay_way_it must be non-null, since equals is called on it. order_num_it becomes
	 * the request "id".
	 */
	public PopupWindowOrderTracking(final Activity context,String pay_way_it,String order_num_it) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.order_tracking_dialog,null);
		return_btn = (RelativeLayout) mMenuView.findViewById(cn.sharesdk.R.string.instapager_email_or_password_incorrect);
		pay_way = (TextView) mMenuView.findViewById(com.mx.syvinia.R.id.pay_way);
		wayto_express = (TextView) mMenuView.findViewById(R.string.after_the_contact);
		order_num = (TextView) mMenuView.findViewById(R.string.length_warranty);
		logistics_lay = (LinearLayout) mMenuView.findViewById(com.mx.syvinia.R.id.logistics_lay);
		//标题布局
		return_btn .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The zoom animation is started on return_btn just before the dismiss call.
				ServiceDialog.ButtonClickZoomInAnimation(return_btn,0.75f);
				dismiss();
			}
		});
		// 设置PopupWindowOrderTracking的View
		this.setContentView(mMenuView);


		// The height excludes the status bar: on a 1920-pixel-tall screen whose visible frame
		// starts at top 72, the popup is 1848 pixels high.
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Rect outRect = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		int stutasBarHeight = outRect.top;
		// 设置PopupWindowOrderTracking弹出窗体的宽
		this.setWidth(screenWidth);
		// 设置PopupWindowOrderTracking弹出窗体的高
		this.setHeight(screenHeight-stutasBarHeight);
		// 设置PopupWindowOrderTracking弹出窗体可点击
		this.setFocusable(true);
		// 设置PopupWindowOrderTracking弹出窗体动画效果
		this.setAnimationStyle(R.style.RighttoLeftAnimationWindow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置PopupWindowOrderTracking弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			// Any touch released to the left of that child view's left edge closes the popup. Every
			// touch is consumed.
			public boolean onTouch(View v, MotionEvent event) {
				// getLeft is relative to that child's parent, and it is read again on every touch,
				// while x is relative to mMenuView, where the listener is attached.
				int left = mMenuView.findViewById(
						cn.sharesdk.R.string.vkontakte).
						getLeft();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (x < left) {
						dismiss();
					}
				}
				return true;
			}
		});

		// Only "1" and "2" choose a label; any other value leaves pay_way with its layout text.
		if(pay_way_it.equals("1")){
			pay_way.setText(context.getResources().getString(R.id.integral_details_layout));
		}else if(pay_way_it.equals("2")){
			pay_way.setText(context.getResources().getString(R.id.income));
		}

		// The request body serialises as a map with "request" set to "LOGIS" and "param" holding
		// the order id.
		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("id", order_num_it);
		HashMap<String, Object> map = new HashMap<>();
		map.put("request", "LOGIS");
		map.put("param", requestMap);
		String paramJson = JsonHelper.toJson(map);
		// The task is final so the callback can read its ORDER_DETAIL_MAP once the request has
		// completed.
		final GetOrderMessageTask logisticsDataTask = new GetOrderMessageTask("",context, null, paramJson,"2");
		logisticsDataTask.execute(new TaskCallback() {
			@Override
			public void onSucceed() {

				// With no data, the callback returns before touching any view, so the popup keeps
				// its inflated defaults.
				if (logisticsDataTask.ORDER_DETAIL_MAP == null || logisticsDataTask.ORDER_DETAIL_MAP.size() == 0
						|| logisticsDataTask.ORDER_DETAIL_MAP.equals("")) {
					return;
				}

				Logistics_data = logisticsDataTask.ORDER_DETAIL_MAP ;
				// Each of the three entries is applied only when it is present and its text is
				// non-empty; otherwise the matching view or field keeps its previous value.
				if (Logistics_data != null && !Logistics_data.equals("") && Logistics_data.get("comname") != null
						&& !Logistics_data.get("comname").equals("") && Logistics_data.get("comname").toString().length() != 0){
					wayto_express.setText(Logistics_data.get("comname").toString());
				}
				if (Logistics_data != null && !Logistics_data.equals("") && Logistics_data.get("typenu") != null
						&& !Logistics_data.get("typenu").equals("") && Logistics_data.get("typenu").toString().length() != 0){
					order_num.setText(Logistics_data.get("typenu").toString());
				}
				if (Logistics_data != null && !Logistics_data.equals("") && Logistics_data.get("logistics") != null
						&& !Logistics_data.get("logistics").equals("") && Logistics_data.get("logistics").toString().length() != 0){
					// The cast assumes the parsed "logistics" value is a list of string-to-string
					// maps.
					list =  (ArrayList<LinkedHashTreeMap<String, String>>) Logistics_data.get("logistics");

				}
				if (list != null && !list.equals("") && list.size() != 0){
					View View_Item = null ;
					LayoutInflater mInflater = context.getLayoutInflater();
					// Existing children are removed first, so the rows appear only once.
					logistics_lay.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						View_Item = mInflater.inflate(R.layout.logistics_listview_item_child, null);
						ImageView position_pic = (ImageView) View_Item.findViewById(R.string.my_collection);

						TextView logistics_line1 = (TextView) View_Item.findViewById(cn.sharesdk.R.string.instapaper);
						TextView logistics_line2 = (TextView) View_Item.findViewById(R.string.the_message_box);

						TextView logistics_context = (TextView) View_Item.findViewById(R.string.the_delete_order);
						TextView logistics_time = (TextView) View_Item.findViewById(R.string.cancel_success);

						// The first row is the highlighted entry: it gets a white background, a
						// hidden upper connector, the positioning image and dark text.
						if (i == 0) {
							View_Item.setBackgroundResource(R.color.white);
							logistics_line1.setVisibility(View.INVISIBLE);
							position_pic.setImageDrawable(context.getResources().getDrawable(R.drawable.positioning_pic));
							logistics_context.setTextColor(0xff201f1f);
							logistics_time.setTextColor(0xff201f1f);
						}

						// The last row hides its lower connector. With a single entry, both
						// connectors of that row are hidden, because it is both first and last.
						if (i == list.size() - 1) {
							logistics_line2.setVisibility(View.INVISIBLE);
						}

						// A missing or empty "context" or "time" sets empty text, so a row never
						// shows placeholder text from the item layout.
						if (list.get(i) != null && !list.get(i).equals("") && list.get(i).get("context") != null
								&& !list.get(i).get("context").equals("") && list.get(i).get("context").length() != 0){
							logistics_context.setText(list.get(i).get("context"));
						}else {
							logistics_context.setText("");
						}

						if (list.get(i) != null && !list.get(i).equals("") && list.get(i).get("time") != null
								&& !list.get(i).get("time").equals("") && list.get(i).get("time").length() != 0){
							logistics_time.setText(list.get(i).get("time"));
						}else {
							logistics_time.setText("");
						}
						logistics_lay.addView(View_Item);
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});

	}

}
