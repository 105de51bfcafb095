// Stand-in for the shop app's server (not the real one): the shape of the seed data file
// (stubs/shop-data.json), which is also the state the server keeps in memory. Gson reads the file
// into these classes. Classes sent to the app as they are hold only strings, because the app needs
// every scalar as a JSON string; int fields are the counts the server calculates with.
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Data {

	Config config;
	/** Reply bodies sent as they are: VERSION, SHOP and SERVICE. */
	Map<String, String> version, shop, service;
	/** The ORDER reminder texts by the hour the app asks at: "10" or "20". */
	Map<String, Map<String, String>> push;
	Freight freight;
	List<String> about;
	List<Category> categories;
	List<Goods> goods;
	List<Event> events;
	List<Message> messages;
	List<Store> stores;
	/** The convenience services listed on the /page/service page: name, phone, info. */
	List<Map<String, String>> services;
	List<User> users;

	static final class Config {
		String appmodule, JF, video;
		/** Points granted once per user by REGJF; 0 means no registration award. */
		int regpoints;
		List<Map<String, String>> guang_gao;
	}

	/** Freight: kd is charged while the cash total is above 0 and below free. */
	static final class Freight {
		String kd, free, full;
	}

	static final class Category {
		String id, name;
		List<Category> children = new ArrayList<>();
	}

	static final class Goods {
		String id, uid, cid, name, price, dprice, balance, jifen, warrant, description;
		List<String> picture;
		/** "1" today, "2" this week, "3" you may like. */
		List<String> attr = new ArrayList<>();
		/** Listed by PEOBUY (group buying). */
		boolean group;
		int amount, samount;
		/** Specs; null when the goods has none. */
		List<Spec> pro;
	}

	static final class Spec {
		String id, value, img, price;
		int inventory;
	}

	static final class Event {
		String id, title, addtime, picture, info;
		List<String> goods;
	}

	/** A public message (id, content, addtime) or a user's question with its answer. */
	static final class Message {
		String id, content, addtime, an_content, an_time;
	}

	static final class Store {
		/** length: the distance in km that AROUND gives without a place; longi, lati: where the store is. */
		String id, uid, app_name, length, address, phone, brand, longi, lati;
		List<String> picture;
	}

	static final class User {
		String id, phone, pwd, name;
		int points;
		/** The registration award was granted. */
		boolean awarded;
		List<Ledger> ledger = new ArrayList<>();
		List<Address> addresses = new ArrayList<>();
		List<Warranty> warranty = new ArrayList<>();
		List<Message> questions = new ArrayList<>();
		List<Order> orders = new ArrayList<>();
		List<Row> cart = new ArrayList<>();
		List<Row> favourites = new ArrayList<>();
	}

	/** A points ledger entry, newest first; balance is the total after it. */
	static final class Ledger {
		String id, info, num, balance, addtime;
	}

	static final class Address {
		String id, receiver, phone, address, isdefault;
	}

	static final class Warranty {
		String goods_name, good_unique, addtime, warrant, description, gid;
		List<Map<String, String>> m_log;
	}

	/** A cart row or a favourite; favourites leave count at 0. */
	static final class Row {
		String id, gid, pid;
		int count;
	}

	static final class Order {
		String oid, ocode, mstatus, type, paytype, kd, use, get, sum, addtime, description;
		/** A copy of the address without id and isdefault. */
		Address address;
		/** In the seed file only gid, pid and count; the server fills in the rest. */
		List<Line> goods;
		Tracking logistics;
	}

	/** A goods snapshot in an order, or a cart or favourite row joined with its goods (id = row id). */
	static final class Line {
		String id, gid, pid, name, value, price, dprice, balance, jifen, count, picture, description;
	}

	static final class Tracking {
		String comname, typenu;
		/** Steps {context, time}, newest first. */
		List<Map<String, String>> logistics;
	}
}
