/*
 * Base class for the request tasks: a subclass supplies getData, which runs on the AsyncTask
 * background thread, and hooks that report the outcome. Before the request, onPreExecute shows a
 * progress indicator chosen by the constructor arguments. That is an overlay inflated into a given
 * ViewGroup, a CustomProgressDialog when only a message is given, or nothing when the message is
 * null or empty. doInBackground wraps getData's outcome and the caller's TaskCallback in a
 * MsgResult. onPostExecute then removes the indicator on the UI thread and calls onStateFinish or
 * onStateError.
 */
package com.mx.talbetia.lord.network.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.MsgResult;
import com.mx.talbetia.lord.ui.dialog.CustomProgressDialog;
import com.mx.dalvera.R;

@SuppressWarnings("deprecation")
public abstract class UtilityTask extends AsyncTask<TaskCallback, Void, MsgResult> {
	
	protected static final String PROGRESS_DIALOG = null;
	private static ProgressDialog progressDialog = null;
	protected Context context = null;
	private String preDialogMessage = null;
	private ViewGroup view = null;
	private View progressView = null;
	CustomProgressDialog customProgressDialog=null;

	public boolean startTask = true;
	
	public abstract void getData() throws Exception;
	public abstract void onPreStart();
	public abstract void onStateFinish(TaskCallback taskCallback);
	public abstract void onStateError(TaskCallback taskCallback);
	
	public UtilityTask(String preDialogMessage, Context context) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
	}

	public UtilityTask(String preDialogMessage, Context context,ViewGroup view) {
		this.preDialogMessage = preDialogMessage;
		this.context = context;
		this.view = view;
		if (!startTask)
		{
			cancel(true);
		}
		startTask = false;
	}
	
	
	/**
	 * 检查是否有网络
	 */
	public   boolean checkNetAvabile(Context context){
		// Returns true as soon as any reported network is CONNECTED. It falls back to the
		// application context if the given context yields no ConnectivityManager. No manager, or
		// no network info, gives false.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null){
			cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if(cm==null){
			return Boolean.FALSE;
		}
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		if(infos!=null)
		{
			for(NetworkInfo info:infos)
			{
				if(info.getState()==NetworkInfo.State.CONNECTED)
				{
					return Boolean.TRUE;
				}
			}
		}
		else
		{
			return Boolean.FALSE;
		}
		return Boolean.FALSE;
	}

	@Override
	protected MsgResult doInBackground(TaskCallback... params) {

		
		MsgResult msgResult = new MsgResult();

		try {
			
				// Any exception from getData, including ones a subclass rethrows after tagging,
				// becomes a failed result instead of escaping the background thread.
				getData();
			
			msgResult.successed = true;
			// execute must be called with at least one TaskCallback, because params[0] is read on
			// both paths.
			msgResult.taskCallback = params[0];

		} catch (Exception e) {

			msgResult.successed = false;
			e.printStackTrace();
			msgResult.exception = e;
			msgResult.taskCallback = params[0];
		}
		return msgResult;
	}

	@Override
	protected void onPostExecute(MsgResult msgResult) {
		try {

			if (msgResult.successed) {

				// Overlay mode is tested first, so a given ViewGroup takes precedence over the
				// message-based dialog.
				if (this.view != null) {
					progressView.setVisibility(android.view.View.GONE);
					this.view.removeView(progressView);
					startTask=true;
				} else if (preDialogMessage == null
						|| preDialogMessage.length() == 0) {

				} else {
					customProgressDialog.dismiss();
					startTask=true;
				}

				// This runs after the indicator is hidden. If hiding throws, the catch below
				// swallows the exception and neither callback is invoked.
				onStateFinish(msgResult.taskCallback);

			} else {

				if (this.view != null) {
					progressView.setVisibility(android.view.View.GONE);
					this.view.removeView(progressView);
					startTask=true;
				} else if (preDialogMessage == null
						|| preDialogMessage.length() == 0) {

				} else {
					customProgressDialog.dismiss();
					startTask=true;
				}
				onStateError(msgResult.taskCallback);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {

		if (view != null) {
			
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			progressView = inflater.inflate(R.layout.customprogressdialog2, null);
			if (preDialogMessage != null) {
				TextView tvProgress = (TextView) progressView
						.findViewById(R.string.release_to_refresh);
				tvProgress.setText(preDialogMessage);
			}

			LinearLayout linearLayout=(LinearLayout)progressView.findViewById(R.string.share_failed);
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			linearLayout.setLayoutParams(params);
			view.addView(linearLayout);
		} else {
			if (preDialogMessage == null || preDialogMessage.length() == 0) {

			} else {
				customProgressDialog=CustomProgressDialog.createDialog(context);
				customProgressDialog.setMessage(preDialogMessage).show();
			}
		}
		// Called last, so subclass setup runs after the indicator is already on screen.
		onPreStart();
	}
	public static final byte NET_ERROR_MESSAGE = -0x1;
}
