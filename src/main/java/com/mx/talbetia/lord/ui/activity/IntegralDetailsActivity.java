/*
 * Shows the logged-in user's points history in a list. The screen sets up the title bar and an
 * adapter over an empty list, then sends a CJFD request carrying the token and UID. On success the
 * task's entries are appended and the adapter refreshed. The empty-state text shows when no entry
 * arrived or the request failed.
 */
package com.mx.talbetia.lord.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.constant.Constant;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetIntegralDetailsListTask;
import com.mx.dalvera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in user's points history: what each entry gave or took and when.
 */
public class IntegralDetailsActivity extends BaseActivity {

	/**
	 * Rows behind the adapter; each map holds the "info", "num" and "addtime" strings of one
	 * entry, and only onSucceed adds to it.
	 */
	private ArrayList<LinkedHashTreeMap<String, String>> list = new ArrayList<LinkedHashTreeMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_details_layout);
		findViewById(cn.sharesdk.R.string.website).setBackgroundColor(HomeActivity.TITLE_COLOR);
		findViewById(cn.sharesdk.R.string.yixin_client_inavailable).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(com.mx.syvinia.R.id.the_title)).setText(getResources().getString(R.id.Integral_details));
		final TextView no_integral = (TextView) findViewById(R.id.no_integral);
		final BaseAdapter adapter = new BaseAdapter() {

			public int getCount() {
				return list.size();
			}

			public Object getItem(int position) {
				return list.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when the ListView offers one and inflates a new row only
				// when there is none.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.integral_details_item, parent, false);
				}
				LinkedHashTreeMap<String, String> item = list.get(position);
				((TextView) convertView.findViewById(R.id.integral_title)).setText(item.get("info"));
				((TextView) convertView.findViewById(R.id.send_integral)).setText(item.get("num"));
				((TextView) convertView.findViewById(R.id.integral_details_title)).setText(item.get("addtime"));
				return convertView;
			}
		};
		((ListView) findViewById(R.id.integral_details_lay)).setAdapter(adapter);

		// Request body as JsonHelper serialises it:
		// {"request":"CJFD","param":{"token":…,"uid":…}}.
		Map<String, String> param = new HashMap<String, String>();
		param.put("token", Database.USER_MAP.get("token"));
		param.put("uid", Constant.UID);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("request", "CJFD");
		map.put("param", param);
		final GetIntegralDetailsListTask task = new GetIntegralDetailsListTask(
				getResources().getString(R.id.my_convenience_services), this, JsonHelper.toJson(map));
		task.execute(new TaskCallback() {

			@Override
			public void onSucceed() {
				// A null list from the task counts as empty, so the screen shows the no-points
				// text instead of failing.
				if (task.INTEGRAL_DETAILS_LIST != null) {
					list.addAll(task.INTEGRAL_DETAILS_LIST);
				}
				// With zero entries returned, the list stays empty and no_integral becomes
				// visible; with three, the text is hidden and three rows appear.
				no_integral.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailed() {
				// The list is left as it was, and only the empty-state text is shown.
				no_integral.setVisibility(View.VISIBLE);
			}
		});
	}
}
