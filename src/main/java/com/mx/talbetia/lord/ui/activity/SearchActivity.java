/*
 * Lets the user enter a search term by typing it or through a speech-recognition dialog. It keeps
 * a newest-first history of distinct terms and opens CommonGoodsListActivity with the term as "wd"
 * and "from" set to 1. The history is held in two places: the shared Database.SEARCH_VAULE list
 * and a JSON string under the "search" preference key. onStart loads the preference into the list
 * view and the shared field. The search button and voice results add to both, and the footer clear
 * row empties both. initview must run in onCreate before onStart, because onStart uses the footer
 * and list view that initview sets up.
 */
package com.mx.talbetia.lord.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.adapter.SearchAdapter;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.share.Config;
import com.mx.syvinia.R;

import java.util.ArrayList;
import java.util.List;

/** 
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout 	top,search_lay;
	private EditText		search_editext;
	private TextView		search_btn,clean;
	/**
	 * Holds the term last submitted by button or voice; each path overwrites it before saving and
	 * launching.
	 */
	private String			search_wrod;
	private ImageView		clean_word;
	private ListView		search_listview;
	/**
	 * Set only in onStart when saved history exists; item clicks index into it, so it must be the
	 * same list handed to the adapter.
	 */
	private List<String>	list;
	private Button    voice_search;  //语音
	private RelativeLayout voice_lay;  //是否显示
	/**
	 * Built once in initview and attached to each new dialog created in onClick.
	 */
	private DialogRecognitionListener mRecognitionListener;
	/**
	 * At most one dialog is kept: a new voice press dismisses the previous one, and onDestroy
	 * dismisses the last.
	 */
	private BaiduASRDigitalDialog mDialog = null;
	private int mCurrentTheme = Config.DIALOG_THEME; // 界面样式主题
	public static final String API_KEY = "YOUR_BAIDU_API_KEY";    //  语音识别  key
	public static final String SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";   //  语音识别  key
	/**
	 * Binds the views, wires every listener, adds the clear-history footer and builds the
	 * recognition listener; it relies on setContentView having run first.
	 */
	private void initview(){
		//搜索控件
		search_lay = (RelativeLayout) findViewById(R.id.search_layout);
		top = (RelativeLayout) findViewById(cn.sharesdk.R.string.sohusuishenkan);         
		top.setBackgroundColor(HomeActivity.TITLE_COLOR);
		
		voice_lay   = (RelativeLayout) findViewById(R.id.voice_lay);
		voice_search  = (Button) findViewById(R.id.voice_search);
		search_editext = (EditText) findViewById(com.mx.dalvera.R.string.click_tosee_more);
		clean_word     = (ImageView)findViewById(R.id.clean_word);
		search_btn  =  (TextView) findViewById(com.mx.dalvera.R.string.guess_you_like2);                 
		search_listview = (ListView) findViewById(R.id.search_listview);
		
		//繁体
		if(Database.LANGUAGE != null && !Database.LANGUAGE.equals("")){
			if(Database.LANGUAGE.equals("TW")){
				voice_lay.setVisibility(View.GONE);
			}
		}

		//   点击事件
		search_btn.setOnClickListener(this); 
		voice_search.setOnClickListener(this);
		clean_word.setOnClickListener(this);
		
		// The clear row is created in code and stays hidden until onStart finds saved history.
		clean = new TextView(this);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		clean.setLayoutParams(params);
		clean.setText(getResources().getString(com.mx.dalvera.R.id.guess_you_like_title));  //清空记录
		clean.setTextColor(getResources().getColor(com.mx.dalvera.R.color.font_color));
		clean.setTextSize(12);
		clean.setPadding(0,25, 0, 30);
		clean.setGravity(Gravity.CENTER);
		clean.setVisibility(View.GONE);
		clean.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {  
				// The key is written as an empty string rather than removed; onStart treats a
				// zero-length value as no history, so the list stays hidden on the next start.
				// Nulling SEARCH_VAULE makes the next search start a fresh one-element list.
				PreferenceHelper.getMyPreference().getEditor().putString("search", "").commit();
				Database.SEARCH_VAULE = null;
				clean.setVisibility(View.GONE);
				search_listview.setVisibility(View.GONE);
			}
		});  
		 // Added here, before onStart sets an adapter, since older platform versions only accept
		 // footers added before setAdapter.
		 search_listview.addFooterView(clean);
		 search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //点击事件
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// With no header views, position indexes list directly; the chosen term is
					// shown in the box and searched at once without touching the history.
					search_editext.setText(list.get(position));
					Intent intent = new Intent(SearchActivity.this,CommonGoodsListActivity.class);
					intent.putExtra("wd",list.get(position));
					intent.putExtra("from",1);
					startActivity(intent);
				}
			});	
		
		//listiew事件
		search_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				  // Dragging the list hides the soft keyboard so more history rows are visible.
				  if (scrollState == SCROLL_STATE_TOUCH_SCROLL ){
					  InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);     
					  imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
				  }
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		//获取布局高度差
		search_lay.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            public void onGlobalLayout() {  
                int heightDiff = search_lay.getRootView().getHeight() - search_lay.getHeight();  
                if (heightDiff > 100) {  
                }  
            }  
        });  
		
		//搜索框内容随时改变事件
		search_editext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.i("TextWatcher", "onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.i("TextWatcher", "beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.i("TextWatcher", "afterTextChanged");
			}
		});
		
		//跳转
		mRecognitionListener = new DialogRecognitionListener() {  
            @Override  
            public void onResults(Bundle results) {  
                // Only the first candidate under "results_recognition" is used; a null bundle or
                // an empty list does nothing.
                ArrayList<String> rs = (results != null) ? results  
                        .getStringArrayList("results_recognition") : null;
                if (rs != null && rs.size() > 0) {  
					String first_rs = rs.get(0);
					 // Drops the last character of the recognized text, so a one-character result
					 // becomes empty and triggers the toast below, as an empty result does.
					 search_wrod = first_rs.length() == 0 ? "" : first_rs.substring(0, first_rs.length()-1);
	        	  	  if(search_wrod.length()==0){
	        	  		  Toast.makeText(SearchActivity.this,getResources().getString(com.mx.dalvera.R.id.the_line3),Toast.LENGTH_SHORT).show(); 
	        	  	  }else{
	        	  		// Each stored term is compared in turn. A match breaks out and leaves the
	        	  		// history unchanged, without moving that term to the front. Only when the
	        	  		// last index is reached with no match is a new list built: the term first,
	        	  		// then the old entries. Example: ["a","b"] plus "c" gives ["c","a","b"],
	        	  		// while "b" stops at i=1 and nothing is saved. An empty list runs no
	        	  		// iterations, so nothing is added.
	        	  		if(Database.SEARCH_VAULE != null){       	  			
	        				int length = Database.SEARCH_VAULE.size();
	        				List<String> history = new ArrayList<String>();
	        				for(int i=0;i<length;i++){
	        					if(Database.SEARCH_VAULE.get(i).equals(search_wrod)){
	        						break;
	        					}else{
	        						if(i==length-1){
	        							for(int j=0;j< length+1;j++){           								
	        								if(j==0){
	        									history.add(search_wrod);
	        								}else{
	        									history.add(Database.SEARCH_VAULE.get(j-1));
	        								}
	        							}
	        							Database.SEARCH_VAULE = history;
	        							
	        							String historyJson = JsonHelper.toJson(Database.SEARCH_VAULE);
	        							PreferenceHelper.getMyPreference().getEditor().putString("search", historyJson).commit();
	        						}
	        					}
	        				}
	        			}else{
	        				// First term after a fresh install or a clear: a one-element list is
	        				// stored and persisted.
	        				Database.SEARCH_VAULE = new ArrayList<String>();
	        				Database.SEARCH_VAULE.add(search_wrod);
	        				String historyJson = JsonHelper.toJson(Database.SEARCH_VAULE);
	        				PreferenceHelper.getMyPreference().getEditor().putString("search", historyJson).commit();
	        			}
	        	    	// The results screen opens whether or not the history changed.
	        	    	Intent intent = new Intent(SearchActivity.this,CommonGoodsListActivity.class);
	    				intent.putExtra("wd",search_wrod);
	    				intent.putExtra("from",1);
	    				startActivity(intent);
	        	  	  }
                }  
            }  
        };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initview, whose findViewById calls need this layout.
		setContentView(com.mx.dalvera.R.layout.search_layout);
		initview();	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getAction() == KeyEvent.ACTION_DOWN)) {		
		}
		// Back presses fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	 @Override
		protected void onStart() {
	    	super.onStart();
	    	// Runs each time the screen becomes visible, so returning from the results list
	    	// reloads the history, including the term just added. The "" default treats a missing
	    	// key and a cleared key alike.
	    	String	Search_data = PreferenceHelper.getMyPreference().getSetting().getString("search","");
			if(Search_data.length() != 0){
				clean.setVisibility(View.VISIBLE);
				search_listview.setVisibility(View.VISIBLE);
				// The TypeToken keeps the element type for Gson. The parsed list becomes the
				// shared SEARCH_VAULE, but a later addition replaces SEARCH_VAULE with a new list,
				// while list and the adapter keep the old one until the next onStart.
				list = JsonHelper.fromJson(Search_data,new TypeToken<List<String>>() {});
				Database.SEARCH_VAULE = list;
				String  str[] = new String[list.size()];
				list.toArray(str);
				SearchAdapter adapter = new SearchAdapter(list,1);
				search_listview.setAdapter(adapter);
			}	
	 }  
	
	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}


	public void onClick(View v) {
		 switch (v.getId()) {
			case com.mx.dalvera.R.string.guess_you_like2:                    //搜索按钮
				ServiceDialog.ButtonClickZoomInAnimation(search_btn,0.75f);
				// Input is trimmed, so whitespace-only text shows the toast and saves nothing.
				// Unlike the voice path, no trailing character is dropped.
				search_wrod = search_editext.getText().toString().trim();
				 if(search_wrod.length()==0){
		 			 Toast.makeText(SearchActivity.this,getResources().getString(com.mx.dalvera.R.id.guess_you_like_lay2),Toast.LENGTH_SHORT).show();	 
				 }else{
					 //保存记录
					 if(Database.SEARCH_VAULE != null){       	  			
		  				int length = Database.SEARCH_VAULE.size();
		  				List<String> history = new ArrayList<String>();
		  				for(int i=0;i<length;i++){
		  					if(Database.SEARCH_VAULE.get(i).equals(search_wrod)){
		  						break;
		  					}else{
		  						if(i==length-1){
		  							for(int j=0;j< length+1;j++){           								
		  								if(j==0){
		  									history.add(search_wrod);
		  								}else{
		  									history.add(Database.SEARCH_VAULE.get(j-1));
		  								}
		  							}
		  							Database.SEARCH_VAULE = history;
		  							
		  							String historyJson = JsonHelper.toJson(Database.SEARCH_VAULE);
		  							PreferenceHelper.getMyPreference().getEditor().putString("search", historyJson).commit();
		  						}
		  					}
		  				}  	
		  			}else{
		  				Database.SEARCH_VAULE = new ArrayList<String>();
		  				Database.SEARCH_VAULE.add(search_wrod);
		  				String historyJson = JsonHelper.toJson(Database.SEARCH_VAULE);
		  				PreferenceHelper.getMyPreference().getEditor().putString("search", historyJson).commit();
		  			}
			    	Intent intent = new Intent(SearchActivity.this,CommonGoodsListActivity.class);
					intent.putExtra("wd",search_wrod);
					intent.putExtra("from",1);
					startActivity(intent);
				 }
				break;
			case R.id.clean_word:	                             //清楚文字
				search_editext.setText("");
				break;
			case R.id.voice_search:      //语音识别
				 mCurrentTheme = Config.DIALOG_THEME;  
		    	if (mDialog != null) {  
		    		 mDialog.dismiss();  
		         }  

		         // Keys and theme go in at construction; prop, language and the three tone flags
		         // are added to the dialog's own params before show().
		         Bundle params = new Bundle();  
		         params.putString("open_api_key", API_KEY);  
		         params.putString("open_secret_key", SECRET_KEY);  
		         params.putInt("BaiduASRDigitalDialog_theme", Config.DIALOG_THEME);  
		         mDialog = new BaiduASRDigitalDialog(SearchActivity.this, params);  
		         mDialog.setDialogRecognitionListener(mRecognitionListener);  
		         mDialog.getParams().putInt("prop", Config.CURRENT_PROP);  
		         mDialog.getParams().putString("language", Config.getCurrentLanguage());  
		         Log.e("DEBUG",  "Config.PLAY_START_SOUND = " + Config.PLAY_START_SOUND);  
		         mDialog.getParams().putBoolean("start_tone_enable",  
		                 Config.PLAY_START_SOUND);  
		         mDialog.getParams().putBoolean("end_tone_enable",  
		                 Config.PLAY_END_SOUND);  
		         mDialog.getParams().putBoolean("tips_tone_enable",  
		                 Config.DIALOG_TIPS_SOUND);  
		         mDialog.show(); 
				break;
			default:
				break;
		}
	 }
}
