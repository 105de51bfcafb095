package com.mx.talbetia.lord.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetPushMessageTask;
import com.mx.talbetia.lord.ui.activity.WelcomeActivity;
import com.mx.dalvera.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 订单推送信息
 */
public class StartPushService extends Service {
	private static final String TAG = "StartPushService";
	private Context context;
	private final IBinder mBinder = new LocalBinder();
	private NotificationManager notificationManager;
	private Timer timer;
	private String title = "";// 标题
	private String message = "";// 内容
	/**
	 * Set to 2 when the last response carried a non-empty list and to -2 when the request failed,
	 * the code was not 1000 or the list was empty; 0 while a request is on its way.
	 */
	private int have_message = 2;// 是否有推送信息

	// 点击通知跳转方法
	@SuppressWarnings("deprecation")
	private void showNotification(String tickerText, String contentTitle,
			String contentText) {
		// 获取 NotificationManager 对象
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder noti = new NotificationCompat.Builder(this);
		// 设置滚动字的内容
		noti.setTicker(tickerText);
		// 设置图标
		noti.setSmallIcon(R.drawable.log_5);
		// 设置 setContentTitle 的内容
		noti.setContentTitle(contentTitle);
		// 设置内容
		noti.setContentText(contentText);
		// 设置显示时间
		noti.setWhen(System.currentTimeMillis());
		// Only the default sound is requested here, and the next call sets the notification sound
		// URI explicitly as well.
		noti.setDefaults(Notification.DEFAULT_SOUND);
		noti.setSound(RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// 设置是否清除 notification 图标
		noti.setOngoing(false);
		noti.setAutoCancel(true);
		
		Notification notif =noti.getNotification();
		// This sets the flag on a Notification that is never posted; the notify call below builds
		// a fresh one from the builder, which has the content intent and auto-cancel.
		notif.flags = Notification.FLAG_NO_CLEAR;
		
		Intent intent = new Intent(this, WelcomeActivity.class);
		
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(WelcomeActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
		// and replaces its extras each time.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		noti.setContentIntent(resultPendingIntent);
		
		// 把该通知和一个唯一ID传递给 NotificationManager notify() 方法可以把该通知放到状态栏
		notificationManager.notify(1, noti.getNotification());
	}

	
	
	
	/**
	 * 获取订单提醒
	 * 
	 * @param time
	 */
	public void getPushMessage(String time) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", Constant.UID);
		map.put("time", time);
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("request", "ORDER");
		param.put("param", map);
		String my_Json = JsonHelper.toJson(param);
		final GetPushMessageTask getPush=new GetPushMessageTask("",StartPushService.this,my_Json);
		getPush.execute(new TaskCallback[] { new TaskCallback() {

			@Override
			public void onSucceed() {
				// Only code 1000 counts as success; any other code is treated like a failed
				// request and sets have_message to -2.
				if (getPush.code == 1000) {
					if(getPush.listPush!=null&&!getPush.listPush.equals("")&&getPush.listPush.size()!=0){
						have_message=2;
						// The title and message fields keep their previous values when the
						// response omits them, so a later notification can reuse text from an
						// earlier response.
						if(getPush.listPush.get("title")!=null&&!getPush.listPush.get("title").toString().equals("")&&getPush.listPush.get("title").toString().length()!=0){
							title=getPush.listPush.get("title").toString();
						}
						if(getPush.listPush.get("message")!=null&&!getPush.listPush.get("message").toString().equals("")&&getPush.listPush.get("message").toString().length()!=0){
							message=getPush.listPush.get("message").toString();
						}
						if(title!=null&&!title.equals("")&&title.length()!=0&&message!=null&&!message.equals("")&&message.length()!=0){
							//通知栏
							showNotification(message, title, message);
						}
					}else{
						have_message=-2;
					}
				}else{
					have_message=-2;
				}
			}

			// 请求数据失败
			@Override
			public void onFailed() {
				have_message=-2;
			}
		} });
	}
	
	
	/*---------------------------------------*/
	// 获取系统当前时间并判断
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			Calendar c = Calendar.getInstance();
			int hours = c.get(Calendar.HOUR_OF_DAY);
			int minutes = c.get(Calendar.MINUTE);
			// Requests are sent only from 10:20 to 10:35 and from 20:20 to 20:35. The 15-minute
			// timer fires once or twice inside each window, and the hour is sent as the time
			// parameter.
			if ((hours == 10 || hours == 20)&& (20 <= minutes && minutes <= 35)) {
				// The answer of a request arrives later on this thread, so have_message is cleared
				// before each one: a -2 left by an earlier request does not repeat this request
				// without end. A failed request is asked again when the timer next runs in a window.
				do {
					have_message = 0;
					getPushMessage(String.valueOf(hours));
				} while((have_message==-2)&&(hours == 10 || hours == 20)&& (20 <= minutes && minutes <= 35));
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer thread and hands the work to the handler, so the time check and the
	 * request start run on the thread that created the handler.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};
	/*---------------------------------------*/
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "============> StartService.onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "============> StartService.onCreate");
		context = getApplicationContext();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "============> StartService.onDestroy");
		if (notificationManager != null) {
			notificationManager.cancel(1);
		}
		// After cancel the task cannot be scheduled again; it is set to null below, so this
		// service instance cannot restart its timer.
		task.cancel();
		if (timer != null) {
			timer.cancel();
		}
		task = null;
		timer = null;
		super.onDestroy();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i(TAG, "============> StartService.onRebind");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "============> StartService.onStart"); 
		if (timer == null) {
			// 每15分钟启动一次
			timer = new Timer(true);
			// The first run has no delay, then the task runs every 900,000 ms (60 * 15 * 1000).
			// The timer == null check keeps repeated start calls from scheduling it twice.
			timer.schedule(task, 0, 60 * 15 * 1000);
		}

		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(TAG, "============> StartService.onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		StartPushService getService() {
			return StartPushService.this;
		}
	}

}
