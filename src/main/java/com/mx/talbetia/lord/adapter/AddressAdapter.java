/*
 * Binds a list of address maps to list rows that show receiver, phone and address, in one of two
 * modes picked by the constructor. With no id, each row offers an edit area that opens
 * AddressEditActivity for that address. With an id, rows show a check box instead, and the row
 * whose "id" matches is ticked. getCount, getView and the box listener all overwrite the static
 * Database.ADDRESS_MAP2, so whichever of them ran last decides the selected address. An empty or
 * null list resets it to a placeholder built from resources.
 */
package com.mx.talbetia.lord.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.lord.common.util.TextViewUtil;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.ui.activity.AddressEditActivity;
import com.mx.talbetia.lord.ui.view.ServiceDialog;
import com.mx.dalvera.R;

import java.util.ArrayList;

/**
 * 收货地址列表Adapter
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context context;
	private ArrayList<LinkedHashTreeMap<String, String>> list;
	/**
	 * Null means edit mode. Otherwise it is pick mode, and the value is matched against each row's
	 * "id" entry to decide which box is ticked.
	 */
	private String id;

	/**
	 * Leaves id null, so rows show the edit area and no check box.
	 */
	public AddressAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list) {

		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Pick mode: a non-null id shows the check boxes, and the row with that "id" starts ticked.
	 */
	public AddressAdapter(Context context, ArrayList<LinkedHashTreeMap<String, String>> list, String id) {

		this.context = context;
		this.list = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.id = id;
	}

	/**
	 * The list view calls this whenever it needs the row count, so with no rows the shared
	 * selection is replaced again by a placeholder whose "aid" is empty, and no real address stays
	 * selected.
	 */
	@Override
	public int getCount() {

		if (list != null) {
			if (list.size() == 0) {
				Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
				Database.ADDRESS_MAP2.put("address",
						context.getResources().getString(R.id.integral_details_lay));
				Database.ADDRESS_MAP2.put("aid", "");
				Database.ADDRESS_MAP2.put("phone",
						context.getResources().getString(R.id.delete_btn));
				Database.ADDRESS_MAP2.put("receiver",
						context.getResources().getString(R.id.add_btn));
			}
			return list.size();
		} else {
			Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
			Database.ADDRESS_MAP2.put("address",
					context.getResources().getString(R.id.integral_details_lay));
			Database.ADDRESS_MAP2.put("aid", "");
			Database.ADDRESS_MAP2.put("phone",
					context.getResources().getString(R.id.delete_btn));
			Database.ADDRESS_MAP2.put("receiver",
					context.getResources().getString(R.id.add_btn));
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Expects a non-null list and a position below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow row order, not the address "id" value.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated and its views looked up only once; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.adress_listview_item, null);
			holder.name = (TextView) convertView.findViewById(cn.sharesdk.R.string.kakaotalk_client_inavailable);
			holder.phone = (TextView) convertView.findViewById(cn.sharesdk.R.string.kaixin);
			holder.address = (TextView) convertView.findViewById(cn.sharesdk.R.string.alipay_client_inavailable);
			holder.edit_address = (RelativeLayout) convertView.findViewById(cn.sharesdk.R.string.shortmessage);
			holder.box = (CheckBox) convertView.findViewById(cn.sharesdk.R.string.email);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Views are recycled, so visibility, the tick and the earlier row's listener are reset on
		// every bind before the mode is applied; the listener goes first so that no tick set here
		// reaches it.
		holder.box.setOnCheckedChangeListener(null);
		holder.box.setChecked(false);
		holder.box.setVisibility(View.GONE);
		holder.edit_address.setVisibility(View.VISIBLE);

		if (id != null) {
			holder.box.setVisibility(View.VISIBLE);
			holder.edit_address.setVisibility(View.GONE);
			//判断是哪个item
			if (list != null && id.equals(list.get(position).get("id"))) {

				// Because the box was unticked above, only the matching row ends up ticked, for
				// example id "7" over rows with ids "3" and "7" ticks just the second row.
				holder.box.setChecked(true);
			}
		}
		// A ticked box is made unclickable so it can't be unticked, and binding it copies that row
		// into the shared selection, storing the row's "id" under "aid".
		if (holder.box.isChecked()) {
			if (list != null) {
				holder.box.setClickable(false);
				Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
				Database.ADDRESS_MAP2.put("address", list.get(position).get(
						"address"));
				Database.ADDRESS_MAP2.put("aid", list.get(position).get("id"));
				Database.ADDRESS_MAP2.put("phone", list.get(position).get(
						"phone"));
				Database.ADDRESS_MAP2.put("receiver", list.get(position).get(
						"receiver"));
			}
		} else {
			holder.box.setClickable(true);
		}
		holder.box
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// A change of any box closes the current activity; the copy below still
						// runs, because finish does not end this method.
						Database.currentActivity.finish();
						if (list != null) {
							Database.ADDRESS_MAP2 = new LinkedHashTreeMap<String, String>();
							Database.ADDRESS_MAP2.put("address", list.get(
									position).get("address"));
							Database.ADDRESS_MAP2.put("aid",
									list.get(position).get("id"));
							Database.ADDRESS_MAP2.put("phone", list
									.get(position).get("phone"));
							Database.ADDRESS_MAP2.put("receiver", list.get(
									position).get("receiver"));
						}
					}
				});

		//list与holder关联
		if (list != null) {
			// Name comes from "receiver" and phone from "phone", both passed through StringFilter,
			// while the address is shown as stored.
			holder.name.setText(TextViewUtil.StringFilter(list.get(position).get(
					"receiver")));
			holder.phone.setText(TextViewUtil.StringFilter(list.get(position).get(
					"phone")));
			holder.address.setText(list.get(position).get("address"));
		}
		// The anonymous listener needs a final reference to the row's edit area.
		final RelativeLayout edit_address2 = holder.edit_address;

		// Set on every bind, so a recycled row drops the earlier row's listener and acts on this
		// position.
		holder.edit_address.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (list != null) {
					//点击缩放动画
					ServiceDialog.ButtonClickZoomInAnimation(
							edit_address2, 0.8f);

					Intent intent = new Intent(context,
							AddressEditActivity.class);
					// "from" set to 1 and the address "id" tell the edit screen which entry to
					// load.
					intent.putExtra("from", 1);
					intent.putExtra("id", list.get(position).get("id"));
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's views, found once at inflation, so binding skips repeated lookups.
	 */
	public static class ViewHolder {
		public RelativeLayout edit_address;
		public TextView name;
		public TextView phone;
		public TextView address;
		public CheckBox box;
	}

}
