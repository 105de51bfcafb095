/*
 * Binds a list of consultation messages, each a string map, to rows that show the question with
 * its time, an optional reply, and a button. Whether Database.USER_MAP holds a non-empty "token"
 * decides how a row is filled. It also decides what the button does: with no token the button
 * opens the login screen. With a token it opens a dialog whose typed text is sent as a "UASK"
 * request through MessageConsultingTask. After a successful send the adapter redraws and sends
 * empty message 0 on the handler given to the constructor.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.MessageConsultingTask;
import com.mx.talbetia.lord.ui.activity.LoginActivity;
import com.mx.talbetia.lord.ui.view.CustomDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMessageListAdapter extends BaseAdapter{
	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		public TextView qcontent;
		public TextView reply_content;
		public LinearLayout private_content;
		public Button button;
	}  
	
	private LayoutInflater mInflater = null;//得到一个LayoutInfalter对象用来导入布局
	private Context context;
	/**
	 * Each map is one message; a map with exactly three entries is treated as a plain question,
	 * and a larger map as one that can also carry "an_content" and "an_time".
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> message_list;
	/**
	 * Receives empty message 0 only after a question has been sent and the server answered with
	 * code 1000.
	 */
	private Handler handler;
	
	public MyMessageListAdapter(Context context,ArrayList<LinkedHashTreeMap<String, String>> message_list,Handler handler) {
		this.context = context;
		this.message_list = message_list;
		mInflater = (LayoutInflater ) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return message_list != null ? message_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return message_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder stored as the tag; a recycled row gets its holder
		// back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_item, null);
			holder.private_content = (LinearLayout) convertView.findViewById(R.string.automatic_login);
			holder.qcontent = (TextView) convertView.findViewById(R.string.forgot_password);
			holder.reply_content = (TextView) convertView.findViewById(R.string.login);
			holder.button = (Button) convertView.findViewById(R.string.registered);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are recycled, so visibility is reset on every bind before the branches below hide
		// what this message lacks.
		holder.private_content.setVisibility(View.VISIBLE);
		holder.reply_content.setVisibility(View.GONE);
		holder.button.setVisibility(View.VISIBLE);
		// A missing map, a missing token or an empty token all count as logged out; then only
		// three-entry messages are given text, and one with empty "content" hides the question
		// block.
		if (Database.USER_MAP == null || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").length() == 0) {
			holder.reply_content.setVisibility(View.GONE);
 			if (message_list.get(position).size() == 3) {
				if (message_list.get(position).get("content")!=null && !message_list.get(position).get("content").equals("")) {
					holder.qcontent.setText(message_list.get(position).get("content") +  " \t(" + message_list.get(position).get("addtime") +")");
				}else {
					holder.private_content.setVisibility(View.GONE);
				}
			}
		}else {
 			// Logged in, a three-entry message shows "content \t(addtime)" alone; a larger one
 			// gets a resource prefix before the same text, e.g. "content" "Q" and "addtime" "T"
 			// give prefix + "Q \t(T)".
 			if (message_list.get(position).size() == 3) {
				holder.reply_content.setVisibility(View.GONE);
				holder.qcontent.setText(message_list.get(position).get("content") +  " \t(" + message_list.get(position).get("addtime") +")");
			}else {
				holder.qcontent.setText(context.getResources().getString(R.id.main_pull_refresh_view) +  message_list.get(position).get("content") +  " \t(" + message_list.get(position).get("addtime") +")");
				// The reply line is shown only when "an_content" is present and non-empty, and
				// hidden otherwise so a recycled row does not keep an earlier reply.
				if (message_list != null &&  (message_list.get(position).get("an_content")!=null ) && !(message_list.get(position).get("an_content").length() == 0) && !(message_list.get(position).get("an_content").equals(""))) {
					holder.reply_content.setVisibility(View.VISIBLE);
					holder.reply_content.setText(context.getResources().getString(R.id.goods_ListView) +  message_list.get(position).get("an_content") +  " \t(" + message_list.get(position).get("an_time") +")");
				}else {
					holder.reply_content.setVisibility(View.GONE);
				}
			}
		}
		
		// The final copy lets the click listener reach this row's button for the press animation.
		final Button btn = holder.button;
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceDialog.ButtonClickZoomInAnimation(btn, 0.75f);
				// The token is checked again at click time, so a login or logout after the row was
				// bound is respected.
				if (Database.USER_MAP == null  || Database.USER_MAP.get("token") == null || Database.USER_MAP.get("token").length() == 0) {
					Intent intent = new Intent();
					intent.putExtra("from", "home");
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
	            }else {
	            	String content;
	            	// The dialog title quotes the reply when there is one and falls back to the
	            	// question; a three-entry message always uses the question.
	            	if (message_list.get(position).size() == 3) {
	            		content = message_list.get(position).get("content");
	    			}else {
	    				content = message_list.get(position).get("an_content");
	    				if (content == null || content.equals("") || content.length() == 0) {
	    					content = message_list.get(position).get("content");
	    				}
	    			}
			    	final CustomDialog.Builder  builder = new CustomDialog.Builder(context);
					builder.setTitle(context.getResources().getString(R.id.home_page_title) + content);//咨询内容
					builder.setPositiveButton(context.getResources().getString(R.id.home_integral), new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									// The text typed into the dialog is the new question; if it is
									// empty, the handler returns without sending anything and
									// without dismissing the dialog.
									String ask = builder.getMessage().toString();
									if (ask==null || ask.equals("")) {
					                    return;
									}else{
										// The request is serialized as
										// {"request":"UASK","param":{"uid":…,"token":…,"ask":…}}
										// and passed to the task as JSON text.
										HashMap<String, Object> param_map = new HashMap<String, Object>();
							    		param_map.put("uid", Constant.UID);
							    		param_map.put("token", Database.USER_MAP.get("token"));
							    		param_map.put("ask", ask);
							    		HashMap<String, Object> msg_map = new HashMap<String, Object>();
							    		msg_map.put("request", "UASK");
							    		msg_map.put("param", param_map);
							    		final String json = JsonHelper.toJson(msg_map);
							    		final MessageConsultingTask detailTask = new MessageConsultingTask(context.getResources().getString(R.id.main_pull_refresh_view_integral),context,null,json);
							    		detailTask.execute(new TaskCallback[]{
							    				new TaskCallback() {
													@Override
													public void onSucceed() {
														// Only code 1000 counts as success: a toast is
														// shown, the list is redrawn, the handler is
														// signalled and the dialog is closed. Any other code
														// or a failed task shows the failure toast and
														// leaves the dialog open.
														if (detailTask.code == 1000) {
															Toast.makeText(context, context.getResources().getString(R.id.integral_goods_listview) , Toast.LENGTH_LONG).show();
															notifyDataSetChanged();
															handler.sendEmptyMessage(0);
															dialog.dismiss();
														}else {
															Toast.makeText(context, context.getResources().getString(R.id.home_goods_lay) , Toast.LENGTH_SHORT).show(); 	
														}
													}
													@Override
													public void onFailed() {
														Toast.makeText(context, context.getResources().getString(R.id.home_goods_lay) , Toast.LENGTH_SHORT).show();
													}
								    			}
							    		});
									}
								}
							});
					// The negative button only closes the dialog; nothing is sent.
					builder.setNegativeButton(context.getResources().getString(R.id.selected_view),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
	            }
			}
		});
		return convertView;
	}

}
