/*
 * Screen that switches between showing the user's own QR code and the text of a scanned code.
 * onCreate binds the views, shows the QR panel and draws the code. The scan button starts
 * CaptureActivity, and onActivityResult swaps to the result panel and clears showMyQrCode. The
 * share button reads that flag to share either a built message around the QR link or the scanned
 * text. The static combineBitmaps helper layers bitmaps and does not touch this screen's state.
 */
package com.mx.talbetia.sdk.qrcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.ui.activity.BaseActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.talbetia.sdk.qrcode.encoding.EncodingHandler;
import com.mx.talbetia.sdk.share.ShareUtil;
import com.mx.syvinia.R;

public class BarCodeTestActivity extends BaseActivity implements View.OnClickListener {
	private ScrollView scrollView;
	private LinearLayout my_qr_code;
	private TextView resultTextView;
	private ImageView qrImgImageView;
	private Button button_return,button_share,button_my_qrcode,button_scanning;
	private TextView qr_theme;//标题


	/**
	 * Last scanned text. It stays empty until a scan returns RESULT_OK, and it is kept when
	 * switching back to the QR view.
	 */
	private String scanResult = "";
	/**
	 * True while the own-QR panel is shown; the share branch of onClick uses it to choose what to
	 * share.
	 */
	private boolean showMyQrCode = true;

	/**
	 * 分享内容文本
	 */
	private String mShareContent = "";
	/**
	 * 分享图片地址
	 */
	private String mSharePicurl = "";
	/**
	 * 分享内容链接
	 */
	private String mShareUrl = "";


	/**
	 * 图像合成
	 * @param bitmaps
	 * @param left
	 * @param top
	 * @return
	 */
	public static Bitmap combineBitmaps(Bitmap[] bitmaps, int left, int top) {
		// The output takes the size of the first bitmap, so parts of later bitmaps drawn beyond it
		// are clipped. Example: a 600x600 base with a 100x100 overlay at (250, 250) puts the
		// overlay in the centre.
		Bitmap newBitmap = Bitmap.createBitmap(bitmaps[0].getWidth(), bitmaps[0].getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		for (int i = 0; i < bitmaps.length; i++) {
			// Index 0 is the background at the origin. Every later bitmap uses the same offset, so
			// they stack on top of one another.
			if(i==0){
				canvas.drawBitmap(bitmaps[0], 0, 0, null);
			}else{
				canvas.drawBitmap(bitmaps[i], left, top, null);
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return newBitmap;
	}


	/**
	 * 生成二维码
	 */
	private void createImage() {
		// Encodes the same link that the share branch uses as mShareUrl, so the code on screen and
		// the shared link match.
		String text2Qr = HttpURL.HTTP_LOGIN9+ Constant.UID;

		if (text2Qr != null && !text2Qr.equals("")) {
			try {
				Bitmap qrCodeBit = EncodingHandler.createQRCode(text2Qr, 600);
				qrImgImageView.setImageBitmap(qrCodeBit);
			} catch (WriterException e) {
				// An encoding failure is only logged, and the screen still opens.
				e.printStackTrace();
			}
		} else {
			Toast.makeText(BarCodeTestActivity.this, "Text can not be empty", Toast.LENGTH_SHORT).show();
		}

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled scan, leaves the QR view and the previous
		// scanResult as they were. The request code is not checked, since the scan button is this
		// class's only startActivityForResult call.
		if (resultCode == RESULT_OK) {
			// Reads the decoded text from the "result" extra of the returned Intent.
			scanResult = data.getExtras().getString("result");
			my_qr_code.setVisibility(View.GONE);
			button_scanning.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			button_my_qrcode.setVisibility(View.VISIBLE);
			resultTextView.setText(scanResult);
			Linkify.addLinks(resultTextView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			// Switches share mode, so the next share sends the scanned text.
			showMyQrCode = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qr_button_return:
				ServiceDialog.ButtonClickZoomInAnimation(button_return,0.8f);
				finish();
				break;
			case R.id.qr_code_share:
				ServiceDialog.ButtonClickZoomInAnimation(button_share,0.8f);
				// The picture and link are the same in both modes; only the text depends on
				// showMyQrCode.
				mSharePicurl = Database.MYLOG;
				mShareUrl = HttpURL.HTTP_LOGIN9+ Constant.UID;
				if(showMyQrCode){
					// Wraps the QR link with the app title and two string resources.
					mShareContent = "《"+getString(R.string.dialog_title)+
							"》"+getResources().getString(R.string.single_goods_image)+"， "+
							"："+HttpURL.HTTP_LOGIN9+ Constant.UID +
							" 。"+getResources().getString(R.string.single_goods_content);
				}else{
					mShareContent=scanResult;
				}

				ShareUtil.initOnekeyShare(BarCodeTestActivity.this, mShareContent, mSharePicurl, mShareUrl);
				break;
			case R.id.btn_scan_barcode:
				ServiceDialog.ButtonClickZoomInAnimation(button_scanning,0.8f);
				// Request code 0; the result comes back through onActivityResult.
				startActivityForResult(new Intent(BarCodeTestActivity.this,
						CaptureActivity.class),0);
				break;
			// Undoes the view swap made in onActivityResult. scanResult is kept until a later scan
			// overwrites it.
			case R.id.btn_scan_my_qrcode:
				ServiceDialog.ButtonClickZoomInAnimation(button_my_qrcode,0.8f);
				scrollView.setVisibility(View.GONE);
				button_my_qrcode.setVisibility(View.GONE);
				my_qr_code.setVisibility(View.VISIBLE);
				button_scanning.setVisibility(View.VISIBLE);
				showMyQrCode = true;
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code);
		scrollView = (ScrollView) findViewById(R.id.Scan_results_view);
		my_qr_code = (LinearLayout) findViewById(R.id.my_qr_code);
		resultTextView = (TextView) findViewById(R.id.tv_scan_result);
		qrImgImageView = (ImageView) findViewById(R.id.iv_qr_image);
		qr_theme = (TextView) findViewById(R.id.qr_theme);
		qr_theme.setText("《"+getString(R.string.dialog_title)+"》");
		button_return = (Button) findViewById(R.id.qr_button_return);
		button_share = (Button) findViewById(R.id.qr_code_share);
		button_scanning = (Button) findViewById(R.id.btn_scan_barcode);
		button_my_qrcode = (Button) findViewById(R.id.btn_scan_my_qrcode);
		// Starts in own-QR mode, matching the initial value of showMyQrCode.
		scrollView.setVisibility(View.GONE);
		button_my_qrcode.setVisibility(View.GONE);
		my_qr_code.setVisibility(View.VISIBLE);
		button_scanning.setVisibility(View.VISIBLE);
		button_return.setOnClickListener(this);
		button_share.setOnClickListener(this);
		button_scanning.setOnClickListener(this);
		button_my_qrcode.setOnClickListener(this);
		// Runs last because createImage writes into qrImgImageView, which must be bound first.
		createImage();
	}
}
