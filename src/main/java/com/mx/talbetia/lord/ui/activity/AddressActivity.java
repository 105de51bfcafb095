/*
 * Lists the user's delivery addresses from a "UAL" request that sends the token and uid. onCreate
 * binds the views and reads the "from" and "id" extras. onStart then sends the request, so the
 * list reloads each time the page becomes visible again. Code 1000 shows the list through
 * AddressAdapter, code 1001 shows the empty-address layout instead, and a failed request is passed
 * to UnNetWork. Both add buttons open AddressEditActivity.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.adapter.AddressAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.UnNetWork;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.addressTask.GetAddressListTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 收货地址  AddressActivity
 */
public class AddressActivity  extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn,right_add_btn;	
	private View top;
	private TextView the_title;
	private Button add2;
	private ListView adress_listview;
	private AddressAdapter adapter;
	/*订单页面过来 判断选择地址或者个人信息页过来的地址*/
	private String from;
	private String id;//收货人的ID
	/*无收货地址*/
	private LinearLayout noaddress_lay;
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate, so "from" and "id" are already read when the callback uses
		// them. It also runs again when returning from AddressEditActivity, which reloads the
		// list.
		getAddressList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.dalvera.R.layout.adress_layout);
		initview();
		from=getIntent().getStringExtra("from");
		id=getIntent().getStringExtra("id");
	}
	
	private void initview() {
		top = findViewById(R.string.website);		
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);		
		left_return_btn=(RelativeLayout) findViewById(R.string.yixin_client_inavailable);	
		right_add_btn=(RelativeLayout) findViewById(com.mx.syvinia.R.id.right_add_btn);
		right_add_btn.setVisibility(View.VISIBLE);
		the_title=(TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setText(getResources().getString(com.mx.dalvera.R.id.send_integral));
		add2 = (Button) findViewById(R.string.wechatfavorite);
		adress_listview=(ListView) findViewById(R.string.wechat);
		adress_listview.setVisibility(View.VISIBLE);
		noaddress_lay=(LinearLayout) findViewById(R.string.wechatmoments);
		left_return_btn.setOnClickListener(this);		
		right_add_btn.setOnClickListener(this);
		add2.setOnClickListener(this);
	}
	/**
	 * 请求收货地址列表
	 */
	public void getAddressList() {
		Map<String, Object> param = new HashMap<String, Object>();
		// The token is taken from Database.USER_MAP, filled elsewhere. A missing key puts a null
		// value in the request.
		param.put("token", Database.USER_MAP.get("token"));
		param.put("uid", Constant.UID);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "UAL");  // 获取收货人列表
		map.put("param", param);
		String my_Json = JsonHelper.toJson(map);
		final GetAddressListTask addressListTask=new GetAddressListTask("",AddressActivity.this,(ViewGroup)findViewById(R.string.qzone),my_Json);
		addressListTask.execute(new TaskCallback[] { new TaskCallback() {
			// 请求数据成功
			@Override
			public void onSucceed() {
				if (addressListTask.code == 1000) {
					noaddress_lay.setVisibility(View.GONE);
					adress_listview.setVisibility(View.VISIBLE);
					// When "from" is "0", the adapter also gets the receiver id. A missing extra
					// or any other value builds the adapter without it.
					if (from!=null&&from.equals("0")) {
						 adapter = new AddressAdapter(AddressActivity.this,
									addressListTask.ADDRESS_LIST,id);
								adress_listview.setAdapter(adapter);
					}else {
						adapter = new AddressAdapter(AddressActivity.this,
								addressListTask.ADDRESS_LIST);
						adress_listview.setAdapter(adapter);
					}
					
				}else if(addressListTask.code == 1001){
					// Code 1001 swaps the list for the empty-address layout. Any code other than
					// 1000 or 1001 leaves the views as they are.
					noaddress_lay.setVisibility(View.VISIBLE);
					adress_listview.setVisibility(View.GONE);
					if (addressListTask.ADDRESS_LIST!=null) {
						// Removing the list from itself empties it in place. An adapter that
						// already exists is then told to refresh.
						addressListTask.ADDRESS_LIST.removeAll(addressListTask.ADDRESS_LIST);
					}
					if (adapter!=null) {
						adapter.notifyDataSetChanged();
					}
				}
			}

			// 请求数据失败
			@Override
			public void onFailed() {
				// On failure, the task's list and the same view id given to the task are passed to
				// UnNetWork with mode 1.
				new UnNetWork().setNetWorkParameter(null,R.string.qzone,addressListTask.ADDRESS_LIST, 1);
				
			}
		} });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.yixin_client_inavailable:// 左上角返回按钮
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.string.wechatfavorite://无收货地址按钮
			ServiceDialog.ButtonClickZoomInAnimation(add2, 0.9f);
			// Both the empty-address button and the top add button start AddressEditActivity with
			// the int extra "from" set to 0.
			Intent intent3=new Intent(AddressActivity.this,AddressEditActivity.class);
			intent3.putExtra("from", 0);
			startActivity(intent3);
			break;
		case com.mx.syvinia.R.id.right_add_btn://添加收货地址按钮
			ServiceDialog.ButtonClickZoomInAnimation(right_add_btn, 0.75f);
			Intent intent2=new Intent(AddressActivity.this,AddressEditActivity.class);
			intent2.putExtra("from", 0);//添加
			startActivity(intent2);
			break;
		default:
			break;
		}	
		
	}

}
