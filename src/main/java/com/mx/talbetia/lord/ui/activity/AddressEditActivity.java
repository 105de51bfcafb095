/*
 * Shows a form for one delivery address, in add mode (intent extra "from" 0 or absent) or edit
 * mode (1, with the "id" extra). onCreate reads the extras before initview, so the title, the save
 * label and whether the delete button shows follow the mode. In edit mode onStart fetches the
 * stored address and fills the fields. Save checks name, phone and address in that order, then
 * sends a JSON body through AddAddresstTask. Delete asks for confirmation, then sends the id
 * through DeleteAddresstTask. Both close the screen on success and only show a toast on failure.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.DialoListener;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.addressTask.AddAddresstTask;
import com.mx.talbetia.lord.network.task.addressTask.DeleteAddresstTask;
import com.mx.talbetia.lord.network.task.addressTask.GetAddresstMessageTask;
import com.mx.talbetia.lord.ui.dialog.common.dialog.CommonDialog;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 地址编辑页面
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
	
	private View top;
	private TextView the_title;
	private RelativeLayout left_return_btn;
	private RelativeLayout right_delete_btn;
	private Button save;
	private CheckBox default_address;
	/**
	 * 0: 新增地址, 1: 编辑地址
	 */
	private int from;
	private RelativeLayout choose_address_btn;
	
	private EditText name_editext;
	private EditText mobile_editext;
	private EditText choose_address;
	private EditText address_editext;
	
	/**
	 * Mirrors the checkbox through its listener, including when onStart checks it from the loaded
	 * address; save sends it as "isdefault" "1" or "0".
	 */
	private boolean default_address_box;
	
	/**
	 * Set as soon as one validation toast is shown, so a save press shows at most one message and
	 * sends no request.
	 */
	private boolean toast;
	/**
	 * True once the edited address has been loaded into the fields.
	 */
	private boolean loaded;
	/**
	 * 地址ID
	 */
	private String id;
	
	
	/**
	 * 控件的创建
	 */
	private void initview(){
		top = findViewById(R.id.top);
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		the_title = (TextView) findViewById(R.id.the_title);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		right_delete_btn = (RelativeLayout) findViewById(R.id.right_delete_btn);
		choose_address_btn = (RelativeLayout) findViewById(R.id.choose_address_btn);
		default_address = (CheckBox) findViewById(R.id.default_address);
		save = (Button) findViewById(R.id.save);
		name_editext = (EditText) findViewById(R.id.name_editext);
		mobile_editext = (EditText) findViewById(R.id.mobile_editext);
		choose_address = (EditText) findViewById(R.id.choose_address);
		address_editext = (EditText) findViewById(R.id.address_editext);
		// The branch relies on from being set in onCreate before initview runs; any other value
		// keeps the layout's own title, save text and delete visibility.
		if(from == 0){
			//新增地址
			the_title.setText(getResources().getString(R.string.order_price_check));
			save.setText(getResources().getString(R.string.order_ceck_listview));
			right_delete_btn.setVisibility(View.GONE);
		}else if(from == 1){
			//编辑地址
			the_title.setText(getResources().getString(R.string.freight_check_title));
			save.setText(getResources().getString(R.string.scrollView));
			right_delete_btn.setVisibility(View.VISIBLE);
		}
		left_return_btn.setOnClickListener(this);
		right_delete_btn.setOnClickListener(this);
		choose_address_btn.setOnClickListener(this);
		save.setOnClickListener(this);
		// Keeps default_address_box in step with the box so the save handler reads a field instead
		// of querying the view.
		default_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				default_address_box = isChecked;
			}
		});
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		case R.id.right_delete_btn:
			ServiceDialog.ButtonClickZoomInAnimation(right_delete_btn, 0.75f);
			// Two-button confirmation: the delete request is sent only from yes(), and no() leaves
			// the screen as it is.
			CommonDialog.two(AddressEditActivity.this, getResources().getString(R.string.total_integral), getResources().getString(R.string.warranty_date_title), true, getResources().getString(R.string.home_personal_center), getResources().getString(R.string.selected_view), new DialoListener() {
				
				@Override
				public void yes() {
					// The same envelope is used by save and by the load in onStart: a "request"
					// code beside a "param" map holding the id, the session token and the user id.
					Map<String, Object> params = new HashMap<>();
					params.put("id", id);
					params.put("token", Database.USER_MAP.get("token"));
					params.put("uid", Constant.UID);
					Map<String, Object> rootParams = new HashMap<>();
					rootParams.put("request", "UAD");
					rootParams.put("param", params);
					String rootString = JsonHelper.toJson(rootParams);
					// Success closes the screen; failure only shows a toast and keeps the screen
					// open so the user can retry.
					new DeleteAddresstTask("", AddressEditActivity.this, (ViewGroup)findViewById(R.id.line_client_inavailable), rootString).execute(new TaskCallback() {
						
						@Override
						public void onSucceed() {
							Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.radioGroup), Toast.LENGTH_SHORT).show();
							finish();
						}
						
						@Override
						public void onFailed() {
							Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.quick_lay), Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				@Override
				public void no() {
					
				}
			});
			break;
		case R.id.choose_address_btn:
			ServiceDialog.ButtonClickZoomInAnimation(choose_address_btn, 0.75f);
			break;
		case R.id.save:
			ServiceDialog.ButtonClickZoomInAnimation(save, 0.9f);
			// Reset on every press so a check that failed on an earlier press does not block this
			// one.
			toast = false;
			// Text is not trimmed, so a name of only spaces has a length above zero and passes the
			// check.
			String name = name_editext.getText().toString();
			String phone = mobile_editext.getText().toString();
			String address = address_editext.getText().toString();
			/**
			 * 检查收货人姓名是否为空
			 */
			if(!toast){
				//姓名
				if(name.length() == 0){
					Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.freight_check), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			/**
			 * 联系方式
			 */
			if(!toast){
				// Only the length is checked: a 10-character entry gets the second message, while
				// 11 or more characters of any kind pass.
				if(phone.length() == 0){
					Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.cost_total_integral_title), Toast.LENGTH_SHORT).show();
					toast = true;
				}else if(phone.length() < 11){
					Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.my_layout_title), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			/**
			 * 详细地址
			 */
			if(!toast){
				if(address.length() == 0){
					Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.cost_total_integral), Toast.LENGTH_SHORT).show();
					toast = true;
				}
			}
			// Reached only when all three checks passed.
			if(!toast){
				Map<String, Object> params = new HashMap<>();
				params.put("uid", Constant.UID);
				params.put("token", Database.USER_MAP.get("token"));
				params.put("phone", phone);
				params.put("address", address);
				params.put("receiver", name);
				// The address id is sent only in edit mode; in add mode the body has no id.
				if(from == 1){
					params.put("id", id);
				}
				if(default_address_box){
					params.put("isdefault", "1");
				}else{
					params.put("isdefault", "0");
				}
				Map<String, Object> rootParams = new HashMap<>();
				// The request code is the only difference between the add and edit bodies; both go
				// through AddAddresstTask.
				if(from == 0){
					rootParams.put("request", "UAA");
				}else if(from == 1){
					rootParams.put("request", "UAU");
				}
				rootParams.put("param", params);
				String rootString = JsonHelper.toJson(rootParams);
				new AddAddresstTask("", AddressEditActivity.this, (ViewGroup)findViewById(R.id.line_client_inavailable), rootString).execute(new TaskCallback() {
					
					@Override
					public void onSucceed() {
						Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.total_integral_title), Toast.LENGTH_SHORT).show();
						finish();
					}
					
					@Override
					public void onFailed() {
						Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.gd_webView), Toast.LENGTH_SHORT).show();
					}
				});
				
			}
			break;
		default:
			break;
		}
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adress_edit_layout);
		// A missing extra gives 0, add mode; id is then null, which add mode never sends, and its
		// delete button is hidden.
		from = this.getIntent().getIntExtra("from", 0);
		id = this.getIntent().getStringExtra("id");
		default_address_box = false;
		toast = false;
		initview();
	}
    
    
    @Override
	protected void onStart() {
    	super.onStart();
		// The address is loaded until a load succeeds, so returning to the screen keeps what the
		// user typed in the fields.
		if(from == 1 && !loaded){
			/**
			 * 编辑地址时加载已有的地址信息
			 */
			Map<String, Object> params = new HashMap<>();
			params.put("id", id);
			params.put("token", Database.USER_MAP.get("token"));
			params.put("uid", Constant.UID);
			Map<String, Object> rootParams = new HashMap<>();
			rootParams.put("request", "UAI");
			rootParams.put("param", params);
			String rootString = JsonHelper.toJson(rootParams);
			// Kept in a final local so the callback can read the task's ADDRESS_MAP once it
			// completes.
			final GetAddresstMessageTask addresstMessageTask = new GetAddresstMessageTask("", AddressEditActivity.this, (ViewGroup)findViewById(R.id.line_client_inavailable), rootString);
			addresstMessageTask.execute(new TaskCallback() {
				
				@Override
				public void onSucceed() {
					// Only ADDRESS_MAP being null is checked; a map without "isdefault" would
					// throw on equals. The checkbox follows the loaded "isdefault" either way.
					if(addresstMessageTask.ADDRESS_MAP != null){
						// Set before the fields are filled so later onStart calls skip the reload
						// and keep edits the user makes.
						loaded = true;
						name_editext.setText(addresstMessageTask.ADDRESS_MAP.get("receiver"));
						mobile_editext.setText(addresstMessageTask.ADDRESS_MAP.get("phone"));
						address_editext.setText(addresstMessageTask.ADDRESS_MAP.get("address"));
						// setChecked fires the listener, so default_address_box takes the loaded
						// value even if the user never touches the box.
						default_address.setChecked(addresstMessageTask.ADDRESS_MAP.get("isdefault").equals("1"));
					}
				}
				
				@Override
				public void onFailed() {
					// loaded stays false here, so the next onStart asks the server again.
					Toast.makeText(AddressEditActivity.this, getResources().getString(R.string.order_price_check_title), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
