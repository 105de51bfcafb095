package com.mx.talbetia.lord.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mx.talbetia.lord.common.update.UPVersion;
import com.mx.talbetia.lord.common.update.UpdateUtil;
import com.mx.talbetia.lord.common.util.PreferenceHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpRequest;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.service.StartPushService;
import com.mx.talbetia.lord.ui.view.UpgradePromptDialog;
import com.mx.talbetia.sdk.jpush.SetTagAlias;
import com.mx.dalvera.R;

import java.util.Locale;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * The launcher: starts the order reminders and the push service, notes where the device is, fetches
 * the store's start-up settings, offers a newer version, logs the saved account in again and opens
 * the home screen.
 */
public class WelcomeActivity extends BaseActivity {

	/** Hands the tags checked by SetTagAlias on to the push service. */
	private final Handler pushTags = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A null alias leaves the alias unchanged and sets only the tags.
			JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcom);
		String country = Locale.getDefault().getCountry();
		// Taiwan, Hong Kong and Macau get "TW". Every other country, or no country at all, gets
		// "CN".
		Database.LANGUAGE = country.equals("TW") || country.equals("HK") || country.equals("MO") ? "TW" : "CN";
		if (permitted()) {
			locate();
		} else {
			// The answer arrives in onRequestPermissionsResult. Until then, or if it is refused,
			// no place is noted and start-up carries on.
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
		}
		startService(new Intent(this, StartPushService.class));
		JPushInterface.init(getApplicationContext());
		SetTagAlias.setTag(Constant.UID, pushTags);
		// The start-up settings and the version check go over the network, so they run off the
		// main thread. The dialog and the login go back to it.
		new Thread() {
			public void run() {
				HttpRequest.getStartInfo(WelcomeActivity.this);
				final boolean newer = hasNewVersion();
				runOnUiThread(new Runnable() {
					public void run() {
						if (newer) {
							offerNewVersion();
						} else {
							login();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the one coarse-location permission is asked for, so the first result decides. A
		// refusal leaves the place unset.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			locate();
		}
	}

	private boolean permitted() {
		// Below API 23 the permission is granted at install time.
		return Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/** The device's last known place, as strings, for the nearby stores; without one they stay unset. */
	private void locate() {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers are tried, in the order given. The first one with a fix wins,
		// even if another holds a newer one.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null) {
				Database.LONGITUDE = String.valueOf(location.getLongitude());
				Database.LATITUDE = String.valueOf(location.getLatitude());
				return;
			}
		}
	}

	/** Asks the server for its newest version: true when it is newer than this app's. */
	private boolean hasNewVersion() {
		// When the check gives null, no update is offered.
		if (UpdateUtil.checkNewVersion() == null) {
			return false;
		}
		try {
			// Only a strictly higher versionCode counts. For example, 12 on the server against 12
			// in the app offers nothing.
			return UPVersion.versionCode > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Shows the new version's notes; "update" downloads it in the background. A forced update cannot
	 * be cancelled. Either way the app then goes on.
	 */
	private void offerNewVersion() {
		UpgradePromptDialog dialog = new UpgradePromptDialog.Builder(this)
				.setTitle(R.id.home_shopping_cart)
				.setMessage(UPVersion.info)
				.setCancelable(UPVersion.UP_ALL.equals(UPVersion.UP_FORCE))
				.setContentView(getLayoutInflater().inflate(R.layout.dialog_upgrade_layout, null))
				.setPositiveButton(R.id.home_personal_center, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UpdateUtil.downLoadNewVesionSev();
					}
				})
				.setNegativeButton(R.id.vPager, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		// Every way the dialog closes leads on to login, so start-up always continues after it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				login();
			}
		});
		dialog.show();
	}

	/** Logs in with the phone and the password's MD5 kept by the last login, then goes on. */
	private void login() {
		String phone = PreferenceHelper.getMyPreference().getSetting().getString("phone_account", "");
		String password = PreferenceHelper.getMyPreference().getSetting().getString("pwd_account", "");
		// Both saved values must be present. Otherwise home opens without a login.
		if (phone.length() == 0 || password.length() == 0) {
			goHome();
			return;
		}
		// The saved password is already the MD5, so it is sent as stored.
		new LoginTask("", this, LoginActivity.loginRequest(this, phone, password)).execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// Home opens whatever the outcome.
				goHome();
			}

			@Override
			public void onFailed() {
				goHome();
			}
		});
	}

	private void goHome() {
		startActivity(new Intent(this, HomeActivity.class));
		// Finished so that going back from home does not return to this screen.
		finish();
	}
}
