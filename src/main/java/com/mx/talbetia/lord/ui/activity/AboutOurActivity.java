/*
 * Shows an about page: a title bar, the app's version name, and a company title and text loaded
 * from the server. onCreate inflates the layout, binds the views in initview, then sends an
 * "ABOUT" request. Its success callback puts the first list entry in the title view and joins the
 * remaining entries into the content view. The back button plays a zoom animation and closes the
 * page.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetAboutOurTask;
import com.mx.talbetia.lord.ui.view.ServiceDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutOurActivity  extends BaseActivity implements View.OnClickListener {
	private RelativeLayout left_return_btn;	
	private View top;
	private TextView the_title ,title_name;
	/*公司名称*/
	private TextView about_our_title;
	/*公司内容*/
	private TextView about_our_content;
	/*公司信息列表*/
	private List<String> baout_our_list=null;
	private TextView about_our_version;
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.mx.dalvera.R.layout.about_our_layout);
		initview();
		getAboutOur();
		// The field is cleared just after the request starts. The success callback assigns it
		// again from the task before reading it, so this reset does not affect what is shown.
		baout_our_list=null;
	}
	
	private void initview() {
		top = findViewById(R.string.website);		
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);		
		left_return_btn=(RelativeLayout) findViewById(R.string.yixin_client_inavailable);
		left_return_btn.setVisibility(View.VISIBLE);
		the_title=(TextView) findViewById(com.mx.syvinia.R.id.the_title);
		the_title.setVisibility(View.VISIBLE);
		the_title.setText(getResources().getString(com.mx.dalvera.R.id.editText));
		title_name=(TextView) findViewById(com.mx.syvinia.R.id.title_name);
		title_name.setVisibility(View.GONE);
		about_our_title=(TextView) findViewById(R.string.weibo_upload_content);
		about_our_content =(TextView) findViewById(R.string.wechat_client_inavailable);
		about_our_version=(TextView) findViewById(R.string.google_plus_client_inavailable);
		// getPackageInfo throws if the package name is not found. The exception is only printed,
		// and the version view keeps the text from the layout.
		try {
			 PackageInfo pinfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
			 about_our_version.setText(pinfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		left_return_btn.setOnClickListener(this);	
	}
	
	
	/**
	 * 获取公司信息
	 */
	public void getAboutOur() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("uid", Constant.UID);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "ABOUT");
		map.put("param", param);
		String my_Json = JsonHelper.toJson(map);
		// The body is a map with "request" set to "ABOUT" and "param" holding the uid, turned into
		// JSON. The view group is also passed to the task.
		final GetAboutOurTask getAboutOurTask=new GetAboutOurTask("",this,(ViewGroup)findViewById(R.string.weibo_oauth_regiseter),my_Json);
		getAboutOurTask.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onSucceed() {
				// The list is copied before the code is checked, so it is kept even when the code
				// is not 1000.
				baout_our_list=getAboutOurTask.baout_our_list;
				if(getAboutOurTask.code==1000){
					 if(baout_our_list!=null&&baout_our_list.size()!=0){
						 about_our_title.setText(baout_our_list.get(0));
						 // The content view is filled only when there are at least two entries.
						 // With a single entry the title is set and the content keeps its previous
						 // text.
						 if (baout_our_list.size()>=2) {
							 StringBuffer sb=new StringBuffer();
							 String line="\n";
							 for (int i = 1; i < baout_our_list.size(); i++) {
								 // A newline goes after every entry except the last. For example,
								 // [T, a, b] sets the title to T and the content to "a\nb".
								 if(i==baout_our_list.size()-1){
									 line="";
								 }
								sb.append(baout_our_list.get(i)+line);
							}
							about_our_content.setText(sb);
							// 点击自动识别
							Linkify.addLinks(about_our_content, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
						}					 
					 }					  
				}
			}

			// 请求数据失败
			@Override
			public void onFailed() {
			}
		} });
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.string.yixin_client_inavailable:// 左上角返回按钮
			// Only the back button is handled. Any other view id does nothing.
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			 finish();
			break;
		default:
			break;
		}		
	}
	
}
