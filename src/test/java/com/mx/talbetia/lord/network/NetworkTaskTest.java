/*
 * Drives network tasks through the shared run helper and checks what each one leaves behind: the
 * callback outcome, the task's code field, and the static lists and maps on Database. run clears
 * outcome, executes the task with a callback that records which side fired, then calls App.settle
 * before returning, so assertions see the finished result. App.reset runs before every test.
 * Within a test, later requests build on what earlier tasks stored, such as the last goods id or
 * the login token.
 */
package com.mx.talbetia.lord.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.internal.LinkedHashTreeMap;
import com.mx.talbetia.App;
import com.mx.talbetia.lord.common.util.EncodeUtils;
import com.mx.talbetia.lord.constant.Database;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.network.task.GetGoodsListTask;
import com.mx.talbetia.lord.network.task.GetSearchListTask;
import com.mx.talbetia.lord.network.task.GetTypeListTask;
import com.mx.talbetia.lord.network.task.LoginTask;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.talbetia.lord.network.task.orderTask.GetOrderMessageTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.AddGoodsTask;
import com.mx.talbetia.lord.network.task.shoppingCarTask.GetShopCarGoodsListTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;


/** The network tasks against the shop server: the rules the tasks themselves carry. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTaskTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set only by the callback in run; still null after run means neither callback fired.
	 */
	private String outcome;

	@Before
	public void setUp() {
		App.reset();
	}

	private void run(UtilityTask task) {
		// Cleared first so a value left by an earlier run cannot satisfy the next assertion.
		outcome = null;
		task.execute(new TaskCallback() {
			public void onSucceed() {
				outcome = "succeed";
			}

			public void onFailed() {
				outcome = "failed";
			}
		});
		App.settle();
	}

	private LoginTask login(String password) {
		LoginTask task = new LoginTask("", context,
				App.request("ULOGIN", "phone", "13800000000", "pwd", EncodeUtils.MD5(password)));
		run(task);
		return task;
	}

	@Test
	public void loginFillsTheUserOrRefusesAWrongPassword() {
		LoginTask wrong = login("654321");
		// A wrong password still reaches onSucceed; the refusal shows only as code 1001 with
		// USER_MAP left null.
		assertEquals("succeed", outcome);
		assertEquals(1001, wrong.code);
		assertNull(Database.USER_MAP);

		LoginTask right = login("123456");
		assertEquals(1000, right.code);
		assertFalse(Database.USER_MAP.get("token").isEmpty());
	}

	@Test
	public void goodsListPagesByTenUntilTheEnd() {
		int pages = 0;
		GetGoodsListTask task;
		do {
			// The first request sends an empty id and action; later ones send the id of the last
			// entry held so far with DOWN, so each page continues from the end of the growing
			// list.
			String last = Database.GOODS_LIST == null ? "" : Database.GOODS_LIST.get(Database.GOODS_LIST.size() - 1).get("id");
			task = new GetGoodsListTask("", context, App.request("INDEX", "id", last, "action", last.isEmpty() ? "" : "DOWN"));
			run(task);
			assertEquals("succeed", outcome);
			pages++;
		} while (task.code == 1000);
		assertEquals(1001, task.code);
		assertEquals(5, pages);
		// 35 entries from pages of at most ten need at least four pages of goods, which together
		// with the final 1001 request accounts for the five counted.
		assertEquals(35, Database.GOODS_LIST.size());
	}

	@Test
	public void aPageIsAddedToAnEmptyCachedList() {
		// The list is set to empty rather than left null, so the check is that a page is appended
		// to an existing empty list.
		Database.SEARCH_LIST = new ArrayList<LinkedHashTreeMap<String, String>>();
		run(new GetSearchListTask("", context, App.request("GSEARCH", "wd", "tea", "id", "0", "action", "")));
		assertEquals("succeed", outcome);
		assertFalse(Database.SEARCH_LIST.isEmpty());

		Database.TYPE_LIST = new ArrayList<LinkedHashTreeMap<String, Object>>();
		run(new GetTypeListTask("", context, App.request("CLIST", "id", "0")));
		assertEquals("succeed", outcome);
		assertFalse(Database.TYPE_LIST.isEmpty());
	}

	@Test
	public void anOrderIsReadByTheTaskBuiltWithoutAType() {
		login("123456");
		// The result is read from the task's own ORDER_DETAIL_MAP field rather than from Database.
		GetOrderMessageTask task = new GetOrderMessageTask("", context, App.request("UOI", "oid", "1"));
		run(task);
		assertEquals("succeed", outcome);
		assertNotNull(task.ORDER_DETAIL_MAP);
	}

	@Test
	public void cartAdditionsAreReadBackByTheCartList() {
		login("123456");
		// The token stored by the login is sent with every cart request below.
		String token = Database.USER_MAP.get("token");
		// The same goods id is added twice, and the cart list must show it as a single line with
		// count 2, not as two lines.
		for (int i = 0; i < 2; i++) {
			run(new AddGoodsTask("", context, App.request("UCA", "gid", "3", "pid", "", "token", token)));
			assertEquals("succeed", outcome);
		}
		run(new GetShopCarGoodsListTask("", context, App.request("UCL", "token", token)));
		assertEquals(1, Database.SHOPCAR_LIST.size());
		assertEquals("3", Database.SHOPCAR_LIST.get(0).get("gid"));
		assertEquals("2", Database.SHOPCAR_LIST.get(0).get("count"));
	}
}
