// Stand-in for the Baidu voice recognition SDK's DialogRecognitionListener
// (com.baidu.voicerecognition.android.ui). Written from this app's callers only.
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

/**
 * Receives the recognised text: ArrayList<String> "results_recognition", best candidate first.
 */
public interface DialogRecognitionListener {
	void onResults(Bundle results);
}
