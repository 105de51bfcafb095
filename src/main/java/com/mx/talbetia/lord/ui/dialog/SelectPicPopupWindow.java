/*
 * Shows a popup for choosing one sales attribute of a product. Each list entry is a map read by
 * the keys "id", "value", "img", "price" and "inventory", and becomes one checkbox in a flow
 * layout. The constructor finds the views, then initData builds the checkboxes and pre-checks the
 * entry whose id equals the given gid. Checkbox clicks and the confirm button share
 * mSelectPosition and send the handler a message with what=1 and the chosen id under "gid". The
 * checkbox handler keeps exactly one box checked by unchecking the others.
 */
package com.mx.talbetia.lord.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.exception.MyApplication;
import com.mx.talbetia.lord.ui.view.FlowLayout;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品销售属性选择弹出框
 *
 */
@SuppressLint("ViewConstructor")
public class SelectPicPopupWindow extends PopupWindow {
	private Button btn_determine, btn_cancel;
	private View mMenuView;
	private Context context;
	private ImageView commodity_images;
	private TextView price;
	private TextView stye_describe;
	private TextView detail_amount;
	/**
	 * Receives each what=1 message; its data bundle carries the selected entry's id under "gid",
	 * or "" when that id is missing.
	 */
	private Handler handler;
	// 属性选择
	private FlowLayout mFlowLayout;
	// 当前选中的标签位置
	private int mSelectPosition = 0;
	/**
	 * Entries are read only by index; mSelectPosition and every checkbox tag are indexes into this
	 * list.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> attributesLIST;
	/**
	 * Holds one inflated item per list entry, in list order, so notifyAllItemView can reach every
	 * checkbox.
	 */
	private List<View> mItemViews = new ArrayList<View>();

	/**
	 * 商品销售属性选择弹出框构造方法
	 *
	 * @param context
	 * @param handler
	 * @param attributesLIST
	 * @param selectedgid
	 */
	public SelectPicPopupWindow(Activity context, Handler handler,ArrayList<LinkedHashTreeMap<String, String>> attributesLIST,String selectedgid) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.attributesLIST = attributesLIST;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alert_dialog, null);
		btn_determine = (Button) mMenuView.findViewById(cn.sharesdk.R.string.instapaper_email);
		btn_cancel = (Button) mMenuView.findViewById(cn.sharesdk.R.string.kakaostory);
		commodity_images = (ImageView) mMenuView.findViewById(cn.sharesdk.R.string.line);
		price = (TextView) mMenuView.findViewById(cn.sharesdk.R.string.yixinmoments);
		detail_amount = (TextView) mMenuView.findViewById(cn.sharesdk.R.string.kakaotalk);
		stye_describe = (TextView) mMenuView.findViewById(cn.sharesdk.R.string.bluetooth);
		mFlowLayout = (FlowLayout) mMenuView.findViewById(cn.sharesdk.R.string.pocket);
		// Must run after the header views and mFlowLayout are found, because initData writes to
		// them. It calls size() on the list, so the list must be non-null here.
		initData(attributesLIST,selectedgid);
		//取消按钮
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(btn_cancel, 0.75f);
				dismiss();
			}
		});
		// 设置按钮监听
		btn_determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(btn_determine, 0.95f);
				//发送销售属性更改
				Message message = new Message();
				Bundle bundle = new Bundle();
				// If nothing was pre-selected or clicked, mSelectPosition is still 0, so the first
				// entry's id is sent.
				if (attributesLIST!=null&&attributesLIST.get(mSelectPosition) != null && attributesLIST.get(mSelectPosition).get("id") != null && !attributesLIST.get(mSelectPosition).get("id").equals("")) {
					bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}else{
					bundle.putString("gid","");
				}
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
				// Dismisses only after the message is queued, so the handler gets the choice even
				// though the popup closes.
				dismiss();
			}
		});
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationWindow);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches released above the top of this child view count as outside the panel.
				// For example, a finger lifted at y=40 when that view's top is 120 dismisses the
				// popup.
				int height = mMenuView.findViewById(cn.sharesdk.R.string.vkontakte).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consumes every touch on the root view, including those that do not dismiss.
				return true;
			}
		});
	}

	/**
	 * 每次变更需要通知其他的项目，取消其他项的选中状态
	 *
	 * @param position
	 */
	private void notifyAllItemView(int position) {
		// Compares each tag with the mSelectPosition field, so callers set that field before
		// calling; the selected box keeps its state.
		for (View iv : mItemViews) {
			CheckBox checkBox = (CheckBox) iv.findViewById(R.string.please_leave_message_input);
			// The tag is the Integer list index set in initData.
			int pos = ((Integer) checkBox.getTag()).intValue();
			if (pos != mSelectPosition) {
				checkBox.setChecked(false);
			}
		}
	}

	/**
	 * 加载图片
	 *
	 * @param imgUrl
	 * @param view
	 * @param scaleType
	 */
	private void setPicture(String imgUrl, ImageView view,final  ScaleType scaleType) {
		// Loads through the application's shared image loader and options. Every callback
		// reapplies the requested scale type. Only completion turns on adjustViewBounds and only
		// cancellation turns it off; start and failure leave it unchanged.
		MyApplication.getInstance().imageLoader.displayImage(imgUrl, view, MyApplication.getInstance().options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View loadedView) {
						ImageView mImageView = (ImageView) loadedView;
						mImageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingFailed(String imageUri, View loadedView,FailReason failReason) {
						ImageView mImageView = (ImageView) loadedView;
						mImageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingComplete(String imageUri, View loadedView,
							Bitmap loadedImage) {
						ImageView mImageView = (ImageView) loadedView;
						mImageView.setAdjustViewBounds(true);
						mImageView.setScaleType(scaleType);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View loadedView) {
						ImageView mImageView = (ImageView) loadedView;
						mImageView.setAdjustViewBounds(false);
						mImageView.setScaleType(scaleType);
					}
				});
	}

	/**
	 * 初始化数据
	 */
	public void initData(ArrayList<LinkedHashTreeMap<String, String>> attributesLIST,String selectedgid) {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < attributesLIST.size(); i++) {
			// Inflates with the flow layout as parent but not attached, so the item gets that
			// parent's layout params; it is added explicitly at the end of the loop.
			View vv = inflater.inflate(R.layout.item_single_select, mFlowLayout, false);
			CheckBox mSelect = (CheckBox) vv.findViewById(R.string.please_leave_message_input);
			mSelect.setOnClickListener(new OnChkClickEvent());
			// An entry with a null or empty "value" gets a blank label, not the text "null".
			if (attributesLIST!=null&&attributesLIST.get(i) != null&& attributesLIST.get(i).get("value") != null&& !attributesLIST.get(i).get("value").equals("")) {
				mSelect.setText(attributesLIST.get(i).get("value"));
			}else{
				mSelect.setText("");
			}
			// The index tag links the checkbox back to its list entry for the click listener and
			// notifyAllItemView.
			mSelect.setTag(i);
			//设置默认的选中状态
			if (attributesLIST!=null&&attributesLIST.get(i) != null&& selectedgid !=null && !selectedgid.equals("")&&attributesLIST.get(i).get("id") != null && attributesLIST.get(i).get("id").equals(selectedgid)) {
				// Only an entry whose id equals a non-empty selectedgid is checked. If several
				// entries share that id, each is checked and the last one sets mSelectPosition.
				// With no match, nothing is checked and the header keeps its layout defaults.
				mSelect.setChecked(true);
				mSelectPosition = i;
				//设置属性部分
				if (attributesLIST.get(i).get("img") != null && !attributesLIST.get(i).get("img").equals("")) {
					setPicture(attributesLIST.get(i).get("img"),commodity_images,ScaleType.FIT_CENTER);
				}
				if (attributesLIST.get(i).get("price") != null && !attributesLIST.get(i).get("price").equals("")) {
					// The price text is a resource prefix followed by the raw string; price "99"
					// shows as that prefix then 99.
					price.setText(context.getResources().getString(R.id.no_text)
							+ attributesLIST.get(i).get("price"));
				}
				if (attributesLIST.get(i).get("inventory") != null && !attributesLIST.get(i).get("inventory").equals("")) {
					detail_amount.setText(attributesLIST.get(i).get("inventory"));
				}
				if (attributesLIST.get(i).get("value") != null && !attributesLIST.get(i).get("value").equals("")) {
					stye_describe.setText(context.getResources().getString(R.id.detail_send_integral_title)
							+ attributesLIST.get(i).get("value"));
				}else{
					// Shows the prefix alone when the entry has no value text.
					stye_describe.setText(""+ context.getResources().getString(R.id.detail_send_integral_title));
				}
			}
			mItemViews.add(vv);
			// Items are added in list order, matching their tags.
			mFlowLayout.addView(vv);
		}
	}

	/**
	 * 标签点击监听
	 *
	 */
	private class OnChkClickEvent implements OnClickListener {
		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;
			// The CheckBox toggles itself before onClick runs, so isChecked() being true means the
			// box was just checked.
			if (checkBox.isChecked()) {
				mSelectPosition = (Integer) checkBox.getTag();
				// The field is updated first because notifyAllItemView compares against it.
				notifyAllItemView(mSelectPosition);
				//更改属性部分
				if (attributesLIST!=null&&attributesLIST.get(mSelectPosition) != null) {
					if (attributesLIST.get(mSelectPosition).get("img")!=null &&!attributesLIST.get(mSelectPosition).get("img").equals("")) {
						setPicture(attributesLIST.get(mSelectPosition).get("img"),commodity_images,ScaleType.FIT_CENTER);
					}
					if (attributesLIST.get(mSelectPosition).get("price") != null && !attributesLIST.get(mSelectPosition).get("price").equals("")) {
						price.setText(context.getResources().getString(R.id.no_text)
								+ attributesLIST.get(mSelectPosition).get("price"));
					}
					if (attributesLIST.get(mSelectPosition).get("inventory") != null && !attributesLIST.get(mSelectPosition).get("inventory").equals("")) {
						detail_amount.setText(attributesLIST.get(mSelectPosition).get("inventory"));
					}
					if (attributesLIST.get(mSelectPosition).get("value")!=null &&!attributesLIST.get(mSelectPosition).get("value").equals("")) {
						stye_describe.setText(context.getResources().getString(R.id.detail_send_integral_title)
								+ attributesLIST.get(mSelectPosition).get("value"));
					}else{
						stye_describe.setText(""+ context.getResources().getString(R.id.detail_send_integral_title));
					}
				}
				//发送销售属性更改
				Message message = new Message();
				Bundle bundle = new Bundle();
				if (attributesLIST!=null&&attributesLIST.get(mSelectPosition) != null && attributesLIST.get(mSelectPosition).get("id") != null && !attributesLIST.get(mSelectPosition).get("id").equals("")) {
						bundle.putString("gid", attributesLIST.get(mSelectPosition).get("id"));
				}else{
						bundle.putString("gid","");
				}
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
			} else {
				// Clicking the checked box unchecks it, so it is checked again to keep one option
				// always selected. No message is sent and the header is not changed.
				mSelectPosition = (Integer) checkBox.getTag();
				checkBox.setChecked(true);
			}
		}
	}
}
