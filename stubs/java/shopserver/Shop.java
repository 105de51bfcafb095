// Stand-in for the shop app's server (not the real one): the shop's state, seeded from the data
// file, and the reply to every request name the app sends, always computed from the state. Links
// into this server (img/..., page/..., apk/...) stay relative here; ShopServer makes them absolute.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import shopserver.Data.Address;
import shopserver.Data.Category;
import shopserver.Data.Event;
import shopserver.Data.Goods;
import shopserver.Data.Ledger;
import shopserver.Data.Line;
import shopserver.Data.Message;
import shopserver.Data.Order;
import shopserver.Data.Row;
import shopserver.Data.Spec;
import shopserver.Data.Store;
import shopserver.Data.User;

final class Shop {

	/** Constant.UID: the merchant id of the app's own shop. */
	static final String UID = "1";
	private static final int PAGE = 10;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter CODE = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	/** A request that cannot be served: unknown token or id, wrong password, bad state. Replied with 1001. */
	private static final class Refused extends RuntimeException {
	}

	private final Data data;
	private final Map<String, User> tokens = new HashMap<>();
	/** New ids count on from above every id in the seed data. */
	private int seq = 1000;

	Shop(String json) {
		data = new Gson().fromJson(json, Data.class);
		for (User u : data.users) {
			for (Order o : u.orders) {
				o.goods = o.goods.stream().map(l -> line(l.gid, l.pid, Integer.parseInt(l.count))).toList();
				total(o);
			}
		}
	}

	/** Changes a start-up setting that CONFIG answers from now on: appmodule or video. */
	synchronized void setConfig(String name, String value) {
		switch (name) {
			case "appmodule" -> data.config.appmodule = value;
			case "video" -> data.config.video = value;
			default -> throw new IllegalArgumentException(name);
		}
	}

	/** The reply to one request body {"request": NAME, "param": {...}}. */
	synchronized Map<String, Object> handle(String body) {
		String name = "";
		try {
			JsonObject request = new JsonParser().parse(body).getAsJsonObject();
			name = request.get("request").getAsString();
			return dispatch(name, request.has("param") ? request.getAsJsonObject("param") : new JsonObject());
		} catch (Refused r) {
			return code(1001);
		} catch (RuntimeException e) {
			System.err.println("shop server: " + name + " failed: " + e);
			return code(1001);
		}
	}

	private Map<String, Object> dispatch(String name, JsonObject p) {
		return switch (name) {
			// Users and points
			case "UREG" -> register(p);
			case "ULOGIN" -> login(p);
			case "REGJF" -> award(user(p));
			case "UPU" -> changePassword(user(p), p);
			case "CJFD" -> list(user(p).ledger);
			// Addresses
			case "UAL" -> list(user(p).addresses);
			case "UAI" -> ok(address(user(p), arg(p, "id")));
			case "UAA" -> saveAddress(user(p), new Address(), p);
			case "UAU" -> saveAddress(user(p), address(user(p), arg(p, "id")), p);
			case "UAD" -> done(user(p).addresses.removeIf(a -> a.id.equals(arg(p, "id"))));
			// Favourites and cart
			case "UFA" -> {
				row(user(p).favourites, p);
				yield code(1000);
			}
			case "UFL" -> list(lines(user(p).favourites));
			case "UFD" -> done(user(p).favourites.removeIf(r -> r.id.equals(arg(p, "id"))));
			case "UCA" -> {
				row(user(p).cart, p).count++;
				yield code(1000);
			}
			case "UCC" -> changeCount(user(p), p);
			case "UCD" -> done(user(p).cart.removeIf(r -> r.id.equals(arg(p, "id"))));
			case "UCL" -> ok(lines(user(p).cart));
			// Orders
			case "UOC" -> checkOrder(user(p), p);
			case "UOA" -> placeOrder(user(p), p);
			case "ALIPAY" -> pay(order(user(p), arg(p, "oid")), arg(p, "data"));
			case "UOD" -> cancel(user(p), order(user(p), arg(p, "oid")));
			case "SRECEIPT" -> receive(user(p), order(user(p), arg(p, "oid")));
			case "DELORD" -> done(user(p).orders.removeIf(o -> o.ocode.equals(arg(p, "order_code"))));
			case "UOL" -> orderList(user(p), p);
			case "UOI" -> orderDetail(order(user(p), arg(p, "oid")));
			case "LOGIS" -> tracking(arg(p, "id"));
			// Messages and warranty cards
			case "MLIST" -> messages(arg(p, "token"));
			case "UASK" -> ask(user(p), arg(p, "ask"));
			case "UFIXS" -> list(user(p).warranty);
			// Goods of this shop
			case "INDEX" -> ownGoods(p, g -> true);
			case "DGLIST" -> ownGoods(p, g -> g.jifen.equals("0") && !zero(g.dprice));
			case "JLIST" -> ownGoods(p, g -> g.jifen.equals("1"));
			case "PEOBUY" -> ownGoods(p, g -> g.group);
			case "GSEARCH" -> ownGoods(p, g -> g.name.toLowerCase().contains(arg(p, "wd").toLowerCase()));
			case "GATTR" -> ownGoods(p, g -> g.attr.contains(arg(p, "attr")));
			case "GCATE" -> {
				Set<String> cids = new HashSet<>();
				collect(data.categories, arg(p, "cid"), false, cids);
				yield ownGoods(p, g -> cids.contains(g.cid));
			}
			case "ATTR" -> strips();
			case "INFO" -> info(p);
			case "CLIST" -> list(data.categories);
			case "ACTIVITY" -> list(page(data.events, e -> e.id, arg(p, "id"), arg(p, "action"), false)
					.stream().map(this::event).toList());
			case "GETACT" -> ok(event(need(find(data.events, e -> e.id.equals(arg(p, "id"))))));
			// Nearby stores
			case "AROUND" -> list(page(stores(p).stream()
					.filter(s -> s.app_name.toLowerCase().contains(arg(p, "name").toLowerCase())).toList(),
					s -> s.length, arg(p, "length"), arg(p, "action"), false));
			case "GOODL" -> storeGoods(p);
			// Settings and texts
			case "SHOP" -> ok(data.shop);
			case "SERVICE" -> ok(data.service);
			case "ABOUT" -> ok(data.about);
			case "ORDER" -> data.push.containsKey(arg(p, "time")) ? ok(data.push.get(arg(p, "time"))) : code(1001);
			case "VERSION" -> ok(data.version);
			case "CONFIG" -> ok(obj("appmodule", data.config.appmodule, "JF", data.config.JF,
					"video", data.config.video, "guang_gao", data.config.guang_gao));
			default -> code(1001);
		};
	}

	/** The stores; with longi and lati in p, copies whose length is their distance from there in km. */
	private List<Store> stores(JsonObject p) {
		if (arg(p, "longi").isEmpty() || arg(p, "lati").isEmpty()) {
			return data.stores;
		}
		double lon = Math.toRadians(Double.parseDouble(arg(p, "longi")));
		double lat = Math.toRadians(Double.parseDouble(arg(p, "lati")));
		Gson gson = new Gson();
		return data.stores.stream().map(s -> {
			Store copy = gson.fromJson(gson.toJson(s), Store.class);
			double sLon = Math.toRadians(Double.parseDouble(s.longi));
			double sLat = Math.toRadians(Double.parseDouble(s.lati));
			double h = Math.pow(Math.sin((sLat - lat) / 2), 2)
					+ Math.cos(lat) * Math.cos(sLat) * Math.pow(Math.sin((sLon - lon) / 2), 2);
			copy.length = String.format(Locale.ROOT, "%.3f", 2 * 6371 * Math.asin(Math.sqrt(h)));
			return copy;
		}).toList();
	}

	// ---- Users and points

	private Map<String, Object> register(JsonObject p) {
		must(find(data.users, u -> u.phone.equals(arg(p, "phone"))) == null);
		User u = new User();
		u.id = newId();
		u.phone = arg(p, "phone");
		u.pwd = arg(p, "pwd");
		u.name = u.phone;
		data.users.add(u);
		return ok(obj("jf", data.config.regpoints > 0 ? "Y" : "N", "jfnum", "N"));
	}

	private Map<String, Object> login(JsonObject p) {
		User u = find(data.users, x -> x.phone.equals(arg(p, "phone")) && x.pwd.equals(arg(p, "pwd")));
		if (u == null) {
			return code(1001);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return ok(obj("token", token, "uid", u.id, "phone", u.phone, "name", u.name,
				"points", String.valueOf(u.points)));
	}

	/** The user of the request's token. */
	private User user(JsonObject p) {
		return need(tokens.get(arg(p, "token")));
	}

	private Map<String, Object> award(User u) {
		must(!u.awarded && data.config.regpoints > 0);
		u.awarded = true;
		credit(u, data.config.regpoints, "Registration award");
		return code(1000);
	}

	private Map<String, Object> changePassword(User u, JsonObject p) {
		must(u.pwd.equals(arg(p, "opwd")));
		u.pwd = arg(p, "npwd");
		return code(1000);
	}

	/** Adds change (negative to spend) to the user's points, with a ledger entry. */
	private void credit(User u, int change, String info) {
		u.points += change;
		Ledger entry = new Ledger();
		entry.id = newId();
		entry.info = info;
		entry.num = (change > 0 ? "+" : "") + change;
		entry.balance = String.valueOf(u.points);
		entry.addtime = now();
		u.ledger.add(0, entry);
	}

	// ---- Addresses

	private Address address(User u, String id) {
		return need(find(u.addresses, a -> a.id.equals(id)));
	}

	/** Fills a from the request and adds it when new; a default address clears the other defaults. */
	private Map<String, Object> saveAddress(User u, Address a, JsonObject p) {
		boolean isDefault = arg(p, "isdefault").equals("1");
		if (isDefault) {
			u.addresses.forEach(x -> x.isdefault = "0");
		}
		a.receiver = arg(p, "receiver");
		a.phone = arg(p, "phone");
		a.address = arg(p, "address");
		a.isdefault = isDefault ? "1" : "0";
		if (a.id == null) {
			a.id = newId();
			u.addresses.add(a);
		}
		return code(1000);
	}

	// ---- Cart and favourites

	/** The row in rows for the request's goods and spec, added if missing. */
	private Row row(List<Row> rows, JsonObject p) {
		Goods g = need(goods(arg(p, "gid")));
		Spec spec = spec(g, arg(p, "pid"));
		String pid = spec == null ? "" : spec.id;
		Row row = find(rows, r -> r.gid.equals(g.id) && r.pid.equals(pid));
		if (row == null) {
			row = new Row();
			row.id = newId();
			row.gid = g.id;
			row.pid = pid;
			rows.add(row);
		}
		return row;
	}

	/** Cart mark "+", "-" (never below 1) or a new count of at least 1. */
	private Map<String, Object> changeCount(User u, JsonObject p) {
		Row row = need(find(u.cart, r -> r.id.equals(arg(p, "id"))));
		String mark = arg(p, "mark");
		int count = switch (mark) {
			case "+" -> row.count + 1;
			case "-" -> Math.max(1, row.count - 1);
			default -> Integer.parseInt(mark);
		};
		must(count >= 1);
		row.count = count;
		return code(1000);
	}

	/** Cart or favourite rows joined with their goods. */
	private List<Line> lines(List<Row> rows) {
		return rows.stream().map(r -> {
			Line l = line(r.gid, r.pid, r.count);
			l.id = r.id;
			return l;
		}).toList();
	}

	// ---- Orders

	/** A snapshot of goods gid in spec pid; the spec's price replaces the goods' price. */
	private Line line(String gid, String pid, int count) {
		Goods g = need(goods(gid));
		Spec spec = spec(g, pid);
		Line l = new Line();
		l.gid = g.id;
		l.pid = spec == null ? "" : spec.id;
		l.value = spec == null ? "" : spec.value;
		l.price = spec == null ? g.price : spec.price;
		l.name = g.name;
		l.dprice = g.dprice;
		l.balance = g.balance;
		l.jifen = g.jifen;
		l.count = String.valueOf(count);
		l.picture = g.picture.get(0);
		l.description = g.description;
		return l;
	}

	/** The request's goods [{gid, count, pid}] as lines. */
	private List<Line> requestLines(JsonObject p) {
		List<Line> lines = new ArrayList<>();
		for (JsonElement e : p.getAsJsonArray("goods")) {
			JsonObject item = e.getAsJsonObject();
			int count = Integer.parseInt(arg(item, "count"));
			must(count >= 1);
			lines.add(line(arg(item, "gid"), arg(item, "pid"), count));
		}
		return lines;
	}

	/** Cash to pay: dprice when set, else price (for points goods the extra cash), times count. */
	private static BigDecimal cash(List<Line> lines) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Line l : lines) {
			String unit = l.jifen.equals("0") && !zero(l.dprice) ? l.dprice : l.price;
			sum = sum.add(new BigDecimal(unit).multiply(new BigDecimal(l.count)));
		}
		return sum;
	}

	/** Points of the lines with this jifen: the cost of points goods ("1") or the bonus of cash goods ("0"). */
	private static int points(List<Line> lines, String jifen) {
		return lines.stream().filter(l -> l.jifen.equals(jifen))
				.mapToInt(l -> new BigDecimal(l.balance).intValue() * Integer.parseInt(l.count)).sum();
	}

	private String freight(BigDecimal cash) {
		boolean charged = cash.signum() > 0 && cash.compareTo(new BigDecimal(data.freight.free)) < 0;
		return charged ? data.freight.kd : "0";
	}

	private void total(Order o) {
		BigDecimal cash = cash(o.goods);
		o.kd = freight(cash);
		o.sum = cash.add(new BigDecimal(o.kd)).stripTrailingZeros().toPlainString();
		o.use = String.valueOf(points(o.goods, "1"));
		o.get = String.valueOf(points(o.goods, "0"));
	}

	private Map<String, Object> checkOrder(User u, JsonObject p) {
		Address a = find(u.addresses, x -> x.isdefault.equals("1"));
		if (a == null && !u.addresses.isEmpty()) {
			a = u.addresses.get(0);
		}
		Object address = a == null ? "" : obj("aid", a.id, "receiver", a.receiver, "phone", a.phone, "address", a.address);
		return ok(obj("address", address, "kd", freight(cash(requestLines(p))), "full", data.freight.full));
	}

	private Map<String, Object> placeOrder(User u, JsonObject p) {
		Order o = new Order();
		o.goods = requestLines(p);
		must(!o.goods.isEmpty());
		Address a = address(u, arg(p, "aid"));
		if (!inStock(o.goods)) {
			return code(1005);
		}
		total(o);
		int use = Integer.parseInt(o.use);
		if (use > u.points) {
			return code(1002);
		}
		restock(o.goods, -1);
		o.oid = newId();
		o.ocode = LocalDateTime.now().format(CODE) + o.oid;
		o.mstatus = "1";
		o.type = zero(o.sum) ? "1" : "0";
		o.paytype = arg(p, "paytype");
		o.addtime = now();
		o.description = arg(p, "description");
		o.address = new Address();
		o.address.receiver = a.receiver;
		o.address.phone = a.phone;
		o.address.address = a.address;
		if (use > 0) {
			credit(u, -use, "Points paid for order " + o.ocode);
		}
		u.cart.removeIf(r -> o.goods.stream().anyMatch(l -> l.gid.equals(r.gid) && l.pid.equals(r.pid)));
		u.orders.add(o);
		return obj("code", 1000, "ordercode", o.ocode, "sum", o.sum, "oid", o.oid);
	}

	/** Every goods and spec has stock for all the lines together. */
	private boolean inStock(List<Line> lines) {
		Map<Goods, Integer> goods = new HashMap<>();
		Map<Spec, Integer> specs = new HashMap<>();
		for (Line l : lines) {
			Goods g = goods(l.gid);
			goods.merge(g, Integer.parseInt(l.count), Integer::sum);
			Spec spec = spec(g, l.pid);
			if (spec != null) {
				specs.merge(spec, Integer.parseInt(l.count), Integer::sum);
			}
		}
		return goods.entrySet().stream().allMatch(e -> e.getKey().amount >= e.getValue())
				&& specs.entrySet().stream().allMatch(e -> e.getKey().inventory >= e.getValue());
	}

	/** Takes the lines out of stock as sold (sign -1) or puts them back (sign 1). */
	private void restock(List<Line> lines, int sign) {
		for (Line l : lines) {
			Goods g = goods(l.gid);
			int n = sign * Integer.parseInt(l.count);
			g.amount += n;
			g.samount -= n;
			Spec spec = spec(g, l.pid);
			if (spec != null) {
				spec.inventory += n;
			}
		}
	}

	private Order order(User u, String oid) {
		return need(find(u.orders, o -> o.oid.equals(oid)));
	}

	/** Alipay's result string; only resultStatus 9000 means paid. */
	private Map<String, Object> pay(Order o, String result) {
		must(result.contains("resultStatus={9000}"));
		o.type = "1";
		return code(1000);
	}

	private Map<String, Object> cancel(User u, Order o) {
		must(o.mstatus.equals("1"));
		o.mstatus = "0";
		restock(o.goods, 1);
		int use = Integer.parseInt(o.use);
		if (use > 0) {
			credit(u, use, "Refund for cancelled order " + o.ocode);
		}
		return code(1000);
	}

	private Map<String, Object> receive(User u, Order o) {
		must(o.mstatus.equals("2"));
		o.mstatus = "3";
		int get = Integer.parseInt(o.get);
		if (get > 0) {
			credit(u, get, "Bonus for order " + o.ocode);
		}
		return code(1000);
	}

	private Map<String, Object> orderList(User u, JsonObject p) {
		return list(page(u.orders, o -> o.oid, arg(p, "id"), arg(p, "action"), true).stream()
				.map(o -> obj("oid", o.oid, "ocode", o.ocode, "mstatus", o.mstatus, "type", o.type,
						"paytype", o.paytype, "sum", o.sum, "addtime", o.addtime,
						"goods", o.goods.stream().map(l -> obj("name", l.name, "picture", l.picture)).toList()))
				.toList());
	}

	private static Map<String, Object> orderDetail(Order o) {
		return ok(obj("order", obj("id", o.oid, "ocode", o.ocode, "type", o.type, "paytype", o.paytype,
						"mstatus", o.mstatus, "sum", o.sum, "kd", o.kd, "use", o.use, "get", o.get,
						"addtime", o.addtime, "description", o.description),
				"address", o.address, "goods", o.goods));
	}

	/** LOGIS names the order by id alone, so any user's order will do. */
	private Map<String, Object> tracking(String id) {
		return ok(need(data.users.stream().flatMap(u -> u.orders.stream())
				.filter(o -> o.oid.equals(id) && o.logistics != null)
				.map(o -> o.logistics).findFirst().orElse(null)));
	}

	// ---- Messages

	/** Public messages in all; with a token also mine (1000 with my questions, else 1001). */
	private Map<String, Object> messages(String token) {
		Map<String, Object> reply = obj("code", 1000, "all", data.messages);
		if (!token.isEmpty()) {
			User u = tokens.get(token);
			boolean mine = u != null && !u.questions.isEmpty();
			reply.put("mine", mine ? 1000 : 1001);
			if (mine) {
				reply.put("my", u.questions);
			}
		}
		return reply;
	}

	private Map<String, Object> ask(User u, String text) {
		must(!text.isEmpty());
		Message m = new Message();
		m.id = newId();
		m.content = text;
		m.addtime = now();
		m.an_content = "";
		m.an_time = "";
		u.questions.add(m);
		return code(1000);
	}

	// ---- Goods, events and stores

	private Goods goods(String id) {
		return find(data.goods, g -> g.id.equals(id));
	}

	private static Spec spec(Goods g, String pid) {
		return g.pro == null ? null : find(g.pro, s -> s.id.equals(pid));
	}

	private Store store(String uid) {
		return find(data.stores, s -> s.uid.equals(uid));
	}

	/** A goods as the lists show it. */
	private static Map<String, Object> item(Goods g) {
		return obj("id", g.id, "uid", g.uid, "name", g.name, "picture", g.picture.get(0), "price", g.price,
				"dprice", g.dprice, "balance", g.balance, "jifen", g.jifen, "proM", "");
	}

	private Map<String, Object> goodsPage(JsonObject p, Predicate<Goods> which) {
		List<Goods> goods = data.goods.stream().filter(which).toList();
		return list(page(goods, g -> g.id, arg(p, "id"), arg(p, "action"), false).stream().map(Shop::item).toList());
	}

	private Map<String, Object> ownGoods(JsonObject p, Predicate<Goods> which) {
		return goodsPage(p, g -> g.uid.equals(UID) && which.test(g));
	}

	/** Adds to out the ids of category id and everything below it. */
	private static void collect(List<Category> categories, String id, boolean inside, Set<String> out) {
		for (Category c : categories) {
			boolean in = inside || c.id.equals(id);
			if (in) {
				out.add(c.id);
			}
			collect(c.children, id, in, out);
		}
	}

	/** The home page strips: up to a page of goods for each attr that has any. */
	private Map<String, Object> strips() {
		Map<String, Object> strips = new LinkedHashMap<>();
		String[] names = {"today", "week", "ulike"};
		for (int i = 0; i < names.length; i++) {
			String attr = String.valueOf(i + 1);
			List<Map<String, Object>> strip = data.goods.stream()
					.filter(g -> g.uid.equals(UID) && g.attr.contains(attr)).limit(PAGE).map(Shop::item).toList();
			if (!strip.isEmpty()) {
				strips.put(names[i], strip);
			}
		}
		return strips.isEmpty() ? code(1001) : ok(strips);
	}

	/** Goods details; with a spec id in pid, that spec's price and stock. */
	private Map<String, Object> info(JsonObject p) {
		Goods g = need(goods(arg(p, "id")));
		Spec spec = spec(g, arg(p, "pid"));
		Store store = store(g.uid);
		Object pro = g.pro == null ? "" : g.pro.stream().map(s -> obj("id", s.id, "value", s.value, "img", s.img,
				"price", s.price, "inventory", String.valueOf(s.inventory))).toList();
		return ok(obj("id", g.id, "uid", g.uid, "name", g.name,
				"price", spec == null ? g.price : spec.price, "dprice", g.dprice, "balance", g.balance, "jifen", g.jifen,
				"amount", String.valueOf(spec == null ? g.amount : spec.inventory), "samount", String.valueOf(g.samount),
				"picture", g.picture,
				"shopaddress", store == null ? data.service.get("address") : store.address,
				"shopphone", store == null ? data.service.get("phone") : store.phone,
				"warrant", g.warrant, "description", g.description,
				"shareLink", "page/detail/uid/" + g.uid + "/id/" + g.id,
				"pro", pro, "proM", spec == null ? "" : obj("id", spec.id, "value", spec.value)));
	}

	private Map<String, Object> event(Event e) {
		return obj("id", e.id, "title", e.title, "addtime", e.addtime, "picture", e.picture, "info", e.info,
				"good", e.goods.stream().map(id -> item(need(goods(id)))).toList());
	}

	/** A nearby store's goods, with the store's header in app. */
	private Map<String, Object> storeGoods(JsonObject p) {
		Store s = need(store(arg(p, "uid")));
		Map<String, Object> reply = goodsPage(p, g -> g.uid.equals(s.uid));
		reply.put("app", obj("brand", s.brand, "app_name", s.app_name, "address", s.address, "phone", s.phone));
		return reply;
	}

	// ---- Web pages

	/** The goods' HTML page, or null for an unknown goods. */
	synchronized String detailPage(String gid) {
		Goods g = goods(gid);
		if (g == null) {
			return null;
		}
		String price = g.jifen.equals("1") ? g.balance + " points" + (zero(g.price) ? "" : " + " + g.price)
				: zero(g.dprice) ? g.price : g.dprice + " (was " + g.price + ")";
		return html(g.name, "<img src=\"/" + g.picture.get(0) + "\"><p>Price: " + price + "</p><p>"
				+ escape(g.description) + "</p>");
	}

	/** The convenience services page. */
	synchronized String servicePage() {
		StringBuilder list = new StringBuilder("<ul>");
		for (Map<String, String> s : data.services) {
			list.append("<li><b>").append(escape(s.get("name"))).append("</b>: ").append(escape(s.get("info")))
					.append(" Phone ").append(escape(s.get("phone"))).append("</li>");
		}
		return html("Convenience services", list.append("</ul>").toString());
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1>" + body + "</body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- Helpers

	/**
	 * One page of items in cursor order (ascending, or descending when newestFirst): the first PAGE
	 * items, or with action "DOWN" the PAGE items after the cursor. A cursor "" or "0" means the start.
	 */
	private static <T> List<T> page(List<T> items, Function<T, String> cursorOf, String cursor, String action,
			boolean newestFirst) {
		Comparator<T> ascending = Comparator.comparing(t -> new BigDecimal(cursorOf.apply(t)));
		BigDecimal after = !action.equals("DOWN") || cursor.isEmpty() || cursor.equals("0") ? null : new BigDecimal(cursor);
		return items.stream().sorted(newestFirst ? ascending.reversed() : ascending)
				.filter(t -> after == null || new BigDecimal(cursorOf.apply(t)).compareTo(after) == (newestFirst ? -1 : 1))
				.limit(PAGE).toList();
	}

	/** A request parameter as a string; a missing one is "". */
	private static String arg(JsonObject p, String key) {
		JsonElement value = p.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static <T> T find(List<T> items, Predicate<T> test) {
		return items.stream().filter(test).findFirst().orElse(null);
	}

	private static <T> T need(T value) {
		must(value != null);
		return value;
	}

	private static void must(boolean condition) {
		if (!condition) {
			throw new Refused();
		}
	}

	private static Map<String, Object> done(boolean changed) {
		return code(changed ? 1000 : 1001);
	}

	private static Map<String, Object> list(List<?> items) {
		return items.isEmpty() ? code(1001) : ok(items);
	}

	private static Map<String, Object> ok(Object result) {
		return obj("code", 1000, "result", result);
	}

	private static Map<String, Object> code(int code) {
		return obj("code", code);
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static boolean zero(String number) {
		return new BigDecimal(number).signum() == 0;
	}

	private String newId() {
		return String.valueOf(++seq);
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}
}
