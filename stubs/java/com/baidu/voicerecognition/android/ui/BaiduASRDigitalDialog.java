// Stand-in for the Baidu voice recognition SDK's BaiduASRDigitalDialog
// (com.baidu.voicerecognition.android.ui). Written from this app's callers only: there is no
// speech service here, so the user types the words that would have been spoken.
package com.baidu.voicerecognition.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Voice input dialog: an EditText and an OK button. OK delivers the typed text plus a closing
 * "。" (the punctuation the recogniser adds) as "results_recognition".
 */
public class BaiduASRDigitalDialog extends Dialog {
	private Bundle params;
	private DialogRecognitionListener listener;

	public BaiduASRDigitalDialog(Context context, Bundle params) {
		super(context);
		// The params are only kept here, while the SDK dialog reads its recognition settings from
		// them.
		this.params = params != null ? params : new Bundle();
	}

	public Bundle getParams() {
		return params;
	}

	public void setDialogRecognitionListener(DialogRecognitionListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText words = new EditText(context);
		words.setSingleLine(true);
		Button ok = new Button(context);
		ok.setText("OK");
		layout.addView(words, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> results = new ArrayList<String>();
				results.add(words.getText().toString().trim() + "。");
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("results_recognition", results);
				dismiss();
				if (listener != null) {
					listener.onResults(bundle);
				}
			}
		});
	}
}
