/*
 * Displays a web page whose address ("strUrl") and heading ("title") come from the launching
 * Intent, inside a WebView that keeps link navigation within itself. onCreate only reads the
 * extras and finds the views; the page is loaded in onStart, so it loads again each time the
 * screen becomes visible. The back button and the back key step back through the WebView history
 * before closing the screen. onPause wipes history, form data and cache, and onDestroy detaches
 * and destroys the WebView.
 */
package com.mx.talbetia.lord.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.R;

import com.mx.talbetia.lord.ui.view.ServiceDialog;

public class HtmlGraphicDetailsActivity extends BaseActivity implements View.OnClickListener {

    private View top;
    private RelativeLayout left_return_btn;
    private TextView the_title;
    private String title;
    private RelativeLayout detail_layout;
    private String strUrl;
    private WebView webview;

    @SuppressLint("SetJavaScriptEnabled")
    private void openUrl(String strUrl) {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setSupportZoom(true);
        webview.loadUrl(strUrl);
        webview.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this same view and returning true keeps every link inside
                // this WebView instead of passing it to another app.
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;// true表示此事件在此处被处理，不需要再广播
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mx.dalvera.R.layout.html_graphic_details);

        // 获取打开時附帶過來的值
        if (getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals("")) {
            // 取出並賦值
            title = getIntent().getStringExtra("title");
        }
        // A missing or empty extra leaves the field unset, so the title and the loaded address are
        // only assigned from non-empty values.
        if (getIntent().getStringExtra("strUrl") != null && !getIntent().getStringExtra("strUrl").equals("")) {
            // 取出並賦值
            strUrl = getIntent().getStringExtra("strUrl");
        }
        // 头部
        top = (RelativeLayout) findViewById(com.mx.dalvera.R.string.download_complete);
        // The header takes the shared title color defined in HomeActivity.
        top.setBackgroundColor(HomeActivity.TITLE_COLOR);
        // 外层buju
        detail_layout = (RelativeLayout) findViewById(com.mx.dalvera.R.string.installation_failed);
        // 左侧返回按钮
        left_return_btn = (RelativeLayout) findViewById(R.string.yixin_client_inavailable);
        left_return_btn.setVisibility(View.VISIBLE);
        // 页面标题
        the_title = (TextView) findViewById(com.mx.syvinia.R.id.the_title);
        the_title.setVisibility(View.VISIBLE);
        the_title.setText(title);
        // 设置返回按钮的点击事件
        left_return_btn.setOnClickListener(this);

        webview = (WebView) findViewById(com.mx.dalvera.R.string.the_consignee);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onStart() {
        // The page loads on every onStart, so returning to the screen starts the page over.
        openUrl(strUrl);
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        if (webview != null) {
            detail_layout.removeView(webview);
            webview.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        if (webview != null) {

            // With the history cleared here, canGoBack is false after the screen resumes, so the
            // next back press closes the screen until the user navigates again.
            webview.clearHistory();
            webview.clearFormData();
            webview.clearCache(true);
        }
        super.onPause();
    }

    /**
     * The back button plays its zoom animation, then goes back one page if the WebView has history
     * and otherwise closes the screen.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.string.yixin_client_inavailable:
                ServiceDialog.ButtonClickZoomInAnimation(left_return_btn, 0.75f);
                if (webview.canGoBack()) {
                    webview.goBack();
                }
                else {
                    finish();
                }

                break;

            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history goes back one page and consumes the key. Other keys go to the default
        // handling. Back without history closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        finish();
        return false;
    }
}
