/*
 * Plays a web-page video full screen in a WebView. The page comes from the "video_url" extra and
 * is loaded with JavaScript enabled. After each page finishes, a script calls play() on every
 * video element. Links open inside the same WebView. The volume keys step the music stream through
 * the tracked currentMusicVolume counter, and the back key blanks the page and finishes. onPause
 * clears the WebView and loads about:blank, onResume reloads url only while the page is blank, and
 * onDestroy detaches and destroys the WebView.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.sharesdk.R;

import com.mx.talbetia.lord.ui.view.ServiceDialog;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener{
	private String url = null;
	private WebView video_webView;//播放网页视频
	private RelativeLayout left_return_btn;
	private RelativeLayout surfaceView_title;
	private int currentMusicVolume;
	private AudioManager mAudioManager = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_return_btn:
			ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
			finish();
			break;
		default:
			break;
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake and hides the status bar during playback. Both flags are set
		// before setContentView.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_player_layout);
		// Kept in a field because onResume reloads this same url after onPause has blanked the
		// page.
		url = getIntent().getStringExtra("video_url");
		surfaceView_title = (RelativeLayout) findViewById(R.id.surfaceView_title);
		left_return_btn = (RelativeLayout) findViewById(R.id.left_return_btn);
		video_webView = (WebView) findViewById(R.id.video_webView);
		left_return_btn.setOnClickListener(this);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// currentMusicVolume mirrors the music stream volume, and the volume keys below step it.
		// Flags 0 set the volume without showing the system volume UI.
		currentMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				currentMusicVolume, 0);

		// JavaScript must be on for the autoplay script injected in onPageFinished to run.
		video_webView.getSettings().setJavaScriptEnabled(true);
		// Pinch zoom stays allowed while the on-screen zoom buttons are hidden.
		video_webView.getSettings().setBuiltInZoomControls(false); //这个是为了放大缩小
		video_webView.getSettings().setSupportZoom(true);
		video_webView.loadUrl(url);
		video_webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, including the about:blank loaded on pause or
				// back, where it finds no video elements.
				video_webView.loadUrl("javascript:(function() " +
						"{ var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
				super.onPageFinished(view, url);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Loading the url here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				webView.loadUrl(url);
				return true;
			}
		});
		video_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * 销毁WebView
	 */
	@Override
	protected void onDestroy() {
		// Detaches the WebView from surfaceView_title before destroy() so the layout no longer
		// holds it.
		if (video_webView != null && surfaceView_title != null) {
			surfaceView_title.removeView(video_webView);
			video_webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so the activity treats each key as handled. The volume keys add
		// or subtract one from the counter, not from the live stream level: counter 5, up twice,
		// gives a setting of 7.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (mAudioManager != null) {
					currentMusicVolume += 1;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentMusicVolume, 0);

				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (mAudioManager != null) {
					currentMusicVolume -= 1;
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentMusicVolume, 0);
				}
				break;
			// Blanks the page before finishing so playback and cached content are cleared first.
			case KeyEvent.KEYCODE_BACK:
				if (video_webView != null) {
					video_webView.clearHistory();
					video_webView.clearFormData();
					video_webView.clearCache(true);
					video_webView.loadUrl("about:blank");
				}
				finish();
				break;
			default:
				super.onKeyDown(keyCode, event);
				break;
		}
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the page is about:blank, the state left by onPause.
		if (video_webView != null && "about:blank".equals(video_webView.getUrl())) {
			video_webView.loadUrl(url);
		}
	}

	@Override
	protected void onPause() {
		if (video_webView != null) {
			// clearCache(true) also removes the WebView's disk cache files, not only memory.
			video_webView.clearHistory();
			video_webView.clearFormData();
			video_webView.clearCache(true);
			// The video stops when the screen is left. onResume loads the page again.
			video_webView.loadUrl("about:blank");
		}
		super.onPause();
	}
}
