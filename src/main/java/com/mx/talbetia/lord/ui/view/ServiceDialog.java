/*
 * Builds a customer-service dialog with a call button and a map button, and each button launches
 * an outside app. CustomerServiceDialog inflates the dialog view, fills its labels from resources
 * and the phone number, and passes the view to CommonDialog.onehasview. The button handlers call
 * CallPhone or CallMap and then dismiss CommonDialog.dialog2. CallMap tests three map app packages
 * in order with isInstallByread and otherwise opens a web page in HtmlActivity.
 * ButtonClickZoomInAnimation is a shared press effect that UpgradePromptDialog also uses.
 */
package com.mx.talbetia.lord.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.ui.activity.HtmlActivity;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.dalvera.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;

public class ServiceDialog {
	/**
	 * 自定义按钮动画效果
	 * 
	 * @param view
	 */
	public static void ButtonClickZoomInAnimation(View view, float ScaleNum) {
		AnimatorSet anim = new AnimatorSet();

		ObjectAnimator dx = ObjectAnimator.ofFloat(view, "scaleX", ScaleNum,
				1);
		ObjectAnimator dy = ObjectAnimator.ofFloat(view, "scaleY", ScaleNum,
				1);
		anim.playTogether(dx, dy); // 两个动画同时开始。
		anim.setDuration(200).start();

	}

	/**
	 * 联系客服
	 */
	public static void CustomerServiceDialog(final Context context,
			final String phonenum, final String Address) {
		// The context is cast to Activity to get its inflater, so callers must pass an Activity or
		// a ClassCastException is thrown.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.kefu_view, null);
		final Button Call, Map;
		TextView txt_kefu, txt_callmap;
		Call = (Button) dialogView.findViewById(R.string.orders_submitted_fail);
		Map = (Button) dialogView.findViewById(R.string.send_the_goods);
		txt_kefu = (TextView) dialogView.findViewById(R.string.payment_failure);
		txt_callmap = (TextView) dialogView
				.findViewById(R.string.waiting_for_payment);
		// The label is a resource prefix, then the phone number in curly quotes, then a resource
		// suffix. A null phonenum shows here as the text null, while CallPhone skips dialing for
		// it.
		txt_kefu.setText(context.getResources().getString(R.id.warranty_date)
				+ "“" + phonenum + "”"
				+ context.getResources().getString(R.id.detail_info));
		Call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CallPhone(context, phonenum);

				// Runs after CallPhone returns, and CallPhone swallows its own failures, so the
				// dialog closes whether or not dialing started.
				CommonDialog.dialog2.dismiss();
			}
		});
		txt_callmap.setText(context.getResources().getString(
				R.id.graphic_details));
		Map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallMap(context, Address);
				CommonDialog.dialog2.dismiss();
			}
		});
		// The yes and no callbacks are empty, so only the two buttons wired above trigger any
		// action.
		CommonDialog.onehasview(context, "", context.getResources()
				.getString(R.id.warranty_date_title), true, context
				.getResources().getString(R.id.selected_view), dialogView,
				new DialoListener() {

					@Override
					public void yes() {

					}

					@Override
					public void no() {

					}
				});
	}

	/**
	 * 启动拨打电话
	 * 
	 * @param context
	 * @param phonenum
	 */
	public static void CallPhone(Context context, String phonenum) {
		// A null or empty number does nothing. Otherwise the number is appended to a tel: URI, so
		// "12345" becomes tel:12345, and ACTION_CALL dials it directly instead of only opening the
		// dialer.
		if (phonenum != null && !phonenum.equals("")) {
			// Any exception from startActivity, such as a missing call permission or no matching
			// activity, is printed and swallowed, so the caller gets no signal either way.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phonenum));
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 打开地图显示地址
	 * 
	 * @param context
	 * @param address
	 */
	public static void CallMap(Context context, String address) {
		// A null or empty address does nothing, and no app or page is opened.
		if (address != null && !address.equals("")) {
			// The three packages are tried in a fixed order and the first one found wins. A later
			// app is never used while an earlier one is installed.
			if (isInstallByread("com.google.android.apps.maps")) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
								+ address));
				i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				// Naming the activity class directly makes the intent go to that app's map screen
				// without any chooser.
				i.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");
				context.startActivity(i);
			} else if (isInstallByread("com.baidu.BaiduMap")) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("geo:,," + address);
				intent.setData(content_url);
				intent.setPackage("com.baidu.BaiduMap");
				context.startActivity(intent);
			} else if (isInstallByread("com.autonavi.minimap")) {
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("androidamap://viewGeo?sourceApplication=softname&"
								+ "addr=" + address));
				i.setPackage("com.autonavi.minimap");
				context.startActivity(i);
			} else {
				// With no map app found, a web URL is built for HtmlActivity. Only a LANGUAGE of
				// exactly "CN" selects the first prefix; null, empty or any other value, e.g.
				// "EN", selects the second. Every branch appends the address and then
				// &output=html.
				StringBuffer buffer;
				if (Database.LANGUAGE != null && !Database.LANGUAGE.equals("")) {
					if (Database.LANGUAGE.equals("CN")) {
						buffer = new StringBuffer();
						buffer.append("http://api.map.baidu.com/geocoder?address=");
						buffer.append(address);
						buffer.append("&output=html");
					} else {
						buffer = new StringBuffer();
						buffer.append("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=");
						buffer.append(address);
						buffer.append("&output=html");
					}
				} else {
					buffer = new StringBuffer();
					buffer.append("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=");
					buffer.append(address);
					buffer.append("&output=html");
				}

				// 跳转至地图页
				Intent intent = new Intent();
				intent.setClass(context, HtmlActivity.class);

				// HtmlActivity receives the URL under the extra key addressUrl, so that key has to
				// match the one it reads.
				intent.putExtra("addressUrl", buffer.toString());
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Treats a package as installed exactly when File.exists finds a path named after it under
	 * /data/data.
	 */
	public static boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

}
