/*
 * Launches the app through App.start and prints a plain-text report of the home screen it gets
 * back: tab and shortcut labels, each visible gallery's title and item names, the names in the
 * goods list, and whether two views are shown. Every helper reads views by id from that one
 * HomeActivity and only appends or returns text. Nothing is asserted, so the test fails only when
 * a lookup returns null or a cast does not match.
 */
package com.mx.talbetia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mx.dalvera.R;
import com.mx.talbetia.lord.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from its launcher against the shop server and prints what the home screen shows.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		HomeActivity home = App.start();
		StringBuilder out = new StringBuilder("\nThe home screen\n");
		out.append("Tabs: ").append(texts(home, R.string.toast_reminder_colourful3, R.string.toast_reminder_colourful4,
				R.string.toast_reminder_colourful5, R.string.version_update, R.string.determine)).append('\n');
		out.append("Shortcuts: ").append(texts(home, R.string.tosettle_accounts, R.string.trade_name,
				R.string.the_confirm, R.string.hasnot_been, R.string.commodity_description)).append('\n');
		// Each call passes a container id, a title id and an item-row id; a container that is not
		// VISIBLE adds no line, so the report holds zero to three gallery lines.
		gallery(out, home, R.string.reduce_failure, R.string.add_failure, R.string.classification);
		gallery(out, home, R.string.no_goods, R.string.search, R.string.enter_goods);
		gallery(out, home, R.string.enter_store, R.string.click_remove, R.string.goods_collection);
		out.append("Goods: ").append(goods(home)).append('\n');
		out.append("Start advert: ").append(shown(home, R.string.successful_click_install)).append(", event banner: ")
				.append(shown(home, R.string.not_received)).append('\n');
		System.out.println(out);
	}

	private static String shown(HomeActivity home, int id) {
		// Only VISIBLE counts as shown, so both INVISIBLE and GONE report hidden.
		return home.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
	}

	/** The texts of the views with these ids, joined with " | ". */
	private static String texts(HomeActivity home, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			// Each id must name a TextView: a missing view throws NullPointerException and any
			// other view type throws ClassCastException, ending the test.
			texts.add(((TextView) home.findViewById(id)).getText().toString());
		}
		return String.join(" | ", texts);
	}

	/** One gallery's title and the names of its goods, when the gallery is shown. */
	private static void gallery(StringBuilder out, HomeActivity home, int lay, int title, int items) {
		if (home.findViewById(lay).getVisibility() != View.VISIBLE) {
			return;
		}
		List<String> names = new ArrayList<String>();
		LinearLayout gallery = (LinearLayout) home.findViewById(items);
		for (int i = 0; i < gallery.getChildCount(); i++) {
			// The name view is looked up inside each child row, so the same id yields one name per
			// child; three children give a line such as "Title: a, b, c".
			names.add(((TextView) gallery.getChildAt(i).findViewById(R.string.goods_details3)).getText().toString());
		}
		out.append(((TextView) home.findViewById(title)).getText()).append(": ").append(String.join(", ", names))
				.append('\n');
	}

	/** The names in the home goods list, two to a row. */
	private static String goods(HomeActivity home) {
		ListView list = (ListView) home.findViewById(R.string.answer);
		// The cast needs the adapter to come wrapped in a HeaderViewListAdapter; reading the
		// wrapped adapter leaves out header and footer rows, so index 0 is the first goods row.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are built afresh from the adapter with no recycled view, so rows scrolled out
			// of sight are counted as well.
			View row = adapter.getView(i, null, (ViewGroup) list);
			for (int id : new int[] { R.string.goods_details3, R.string.award_points }) {
				TextView name = (TextView) row.findViewById(id);
				// A slot counts only when its parent container is visible, so a row whose second
				// slot is hidden adds just one name.
				if (((View) name.getParent()).getVisibility() == View.VISIBLE) {
					names.add(name.getText().toString());
				}
			}
		}
		return String.join(", ", names);
	}
}
