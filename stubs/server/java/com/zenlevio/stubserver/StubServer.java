// Stand-in for the app's API server, written for this project: answers /api/mobile/service/<Name> from
// stubs/server/data.json and what the app posts (kept in memory), and serves the placeholder images.
package com.zenlevio.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public final class StubServer {

	private static final String API = "/api/mobile/service/";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final HttpServer server;
	private final File dir;
	private final JSONObject data;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private final List<String> failing = new ArrayList<String>();
	private long nextOrderId;

	/** A reply other than 200: the status and a plain-text message. */
	private static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private StubServer(int port) throws IOException {
		File file = new File(System.getProperty("zenlevio.stubdata", "stubs/server/data.json")).getAbsoluteFile();
		dir = file.getParentFile();
		data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		for (JSONObject o : list("orders")) {
			o.put("amount", amount(product(o.getString("product_id")), o.getJSONArray("appendant"), o.getIntValue("qty")));
			nextOrderId = Math.max(nextOrderId, o.getLongValue("id") + 1);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server with its own fresh copy of the data; port 0 takes a free port. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The next call of the endpoint answers 503, as a server that is down does. */
	public synchronized void failNext(String name) {
		failing.add(name);
	}

	/** The last register code sent to the number, or null. */
	public synchronized String lastVerifyCode(String phoneNo) {
		return codes.get(phoneNo);
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub API server listening on " + s.url());
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			InputStream in = ex.getRequestBody();
			while (in.read() != -1) {
			}
			String path = ex.getRequestURI().getPath();
			Object reply;
			if (path.startsWith(API)) {
				reply = call(path.substring(API.length()), ex.getRequestMethod(), query(ex.getRequestURI().getRawQuery()));
			} else if (path.matches("/images/\\w+\\.png") && new File(dir, path).isFile()) {
				type = "image/png";
				reply = Files.readAllBytes(new File(dir, path).toPath());
			} else if (data.getJSONObject("pages").containsKey(path)) {
				type = "text/html;charset=UTF-8";
				reply = data.getJSONObject("pages").getString(path);
			} else {
				throw new Fail(404, "Not found");
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
			} else if (reply instanceof String) {
				if (type.startsWith("application/json")) {
					type = "text/plain;charset=UTF-8";
				}
				body = ((String) reply).getBytes(StandardCharsets.UTF_8);
			} else {
				body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Fail f) {
			status = f.status;
			type = "text/plain;charset=UTF-8";
			body = f.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain;charset=UTF-8";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				q.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private synchronized Object call(String name, String method, Map<String, String> q) {
		String expected = name.startsWith("Post") ? "POST" : name.startsWith("Delete") ? "DELETE" : "GET";
		if (!expected.equals(method)) {
			throw new Fail(405, "请求方式错误");
		}
		if (failing.remove(name)) {
			throw new Fail(503, "Service unavailable");
		}
		switch (name) {
		case "GetAllCitys": {
			List<JSONObject> cities = list("cities");
			cities.sort(Comparator.comparing(c -> c.getString("pinyin")));
			return pickAll(cities, "id", "name", "pinyin");
		}
		case "GetHotCitys": {
			List<JSONObject> hot = new ArrayList<JSONObject>();
			for (JSONObject c : list("cities")) {
				if (c.getBooleanValue("hot")) {
					hot.add(pick(c, "id", "name"));
				}
			}
			return hot;
		}
		case "GetCityByPosition": {
			double lat = dbl(q, "lat"), lng = dbl(q, "lng");
			JSONObject best = null;
			for (JSONObject c : list("cities")) {
				if (best == null || distance(lat, lng, c) < distance(lat, lng, best)) {
					best = c;
				}
			}
			JSONObject city = new JSONObject();
			if (best == null || distance(lat, lng, best) > 300) {
				return city;
			}
			city.put("code", best.getIntValue("id"));
			city.put("name", best.getString("name"));
			return city;
		}
		case "GetAreas": {
			String city = city(q);
			List<JSONObject> cityProducts = products(city);
			List<JSONObject> areas = new ArrayList<JSONObject>();
			areas.add(counted(new JSONObject(true), "-1", "全部区域", cityProducts.size()));
			for (JSONObject a : list("areas")) {
				if (city.equals(a.getString("city"))) {
					int n = 0;
					for (JSONObject p : cityProducts) {
						n += a.getString("id").equals(merchant(p).getString("area_id")) ? 1 : 0;
					}
					areas.add(counted(new JSONObject(true), a.getString("id"), a.getString("name"), n));
				}
			}
			return areas;
		}
		case "GetCategories": {
			List<JSONObject> cityProducts = products(city(q));
			List<JSONObject> categories = new ArrayList<JSONObject>();
			JSONObject all = counted(new JSONObject(true), "-1", "全部分类", cityProducts.size());
			all.put("parent_id", "0");
			all.put("image_url", "/images/k1.png");
			categories.add(all);
			for (JSONObject c : list("categories")) {
				int n = 0;
				for (JSONObject p : cityProducts) {
					n += inCategory(p, c.getString("id")) ? 1 : 0;
				}
				categories.add(counted(pick(c, "parent_id", "image_url"), c.getString("id"), c.getString("name"), n));
			}
			return categories;
		}
		case "GetBanner": {
			String city = city(q);
			List<JSONObject> banners = new ArrayList<JSONObject>();
			for (JSONObject b : list("banners")) {
				if (city.equals(b.getString("city"))) {
					JSONObject banner = pick(b, "type", "keyword", "product_id", "title", "img_url");
					if (b.containsKey("link_url")) {
						banner.put("link_url", url() + b.getString("link_url"));
					}
					banners.add(banner);
				}
			}
			return banners;
		}
		case "GetNavigation": {
			List<JSONObject> cityProducts = products(city(q));
			List<JSONObject> navigation = new ArrayList<JSONObject>();
			for (JSONObject n : list("navigation")) {
				for (JSONObject p : cityProducts) {
					if (inCategory(p, n.getString("id"))) {
						navigation.add(pick(n, "id", "name", "icon_url"));
						break;
					}
				}
			}
			return navigation;
		}
		case "GetMerchantsByPosition": {
			final double lat = dbl(q, "lat"), lng = dbl(q, "lng");
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject m : list("merchants")) {
				if (distance(lat, lng, m) <= 50) {
					near.add(m);
				}
			}
			near.sort(Comparator.comparingDouble(m -> distance(lat, lng, m)));
			return page(pickAll(near, "id", "name", "latitude", "longitude"), 1, Math.max(near.size(), 1));
		}
		case "GetHotProducts": {
			List<JSONObject> hot = new ArrayList<JSONObject>();
			for (JSONObject p : products(city(q))) {
				if (p.getBooleanValue("hot")) {
					hot.add(productInfo(p));
				}
			}
			return hot;
		}
		case "GetGuessYouLike": {
			List<JSONObject> products = products(city(q));
			products.sort(Comparator.comparingDouble(p -> -score(p)));
			return page(productInfos(products), q);
		}
		case "GetProducts":
			return page(productInfos(search(q)), q);
		case "GetProductDetail": {
			JSONObject p = product(str(q, "id"));
			JSONObject product = pick(p, "id", "name", "img_url", "unitprice", "market_unitprice", "sales", "promise");
			product.put("area", area(merchant(p)));
			if (!p.getJSONArray("comments").isEmpty()) {
				product.put("score", score(p));
			}
			JSONObject detail = new JSONObject();
			detail.put("product", product);
			detail.put("appendant", appendants(p, null, 0));
			detail.put("merchant", merchantInfo(merchant(p)));
			detail.put("terms", p.get("terms"));
			detail.put("menus", p.get("menus"));
			detail.put("comments", page(comments(p), 1, 3));
			return detail;
		}
		case "GetProductTerm": {
			JSONObject term = new JSONObject();
			term.put("html", product(str(q, "id")).getString("html"));
			return term;
		}
		case "GetProductComments":
			return page(comments(product(str(q, "id"))), q);
		case "GetMerchant": {
			JSONObject m = find("merchants", str(q, "id"), "商家不存在");
			List<JSONObject> products = productInfos(merchantProducts(m));
			JSONObject info = new JSONObject();
			info.put("merchant", merchantInfo(m));
			info.put("products", products.subList(0, Math.min(20, products.size())));
			info.put("total", products.size());
			return info;
		}
		case "GetMerchantProducts":
			return page(productInfos(merchantProducts(find("merchants", str(q, "id"), "商家不存在"))), q);
		case "GetAppendantAgreement": {
			String id = str(q, "id");
			for (JSONObject p : list("products")) {
				for (JSONObject a : p.getJSONArray("appendant").toJavaList(JSONObject.class)) {
					for (JSONObject d : a.getJSONArray("list").toJavaList(JSONObject.class)) {
						if (id.equals(d.getString("id"))) {
							JSONObject agreement = new JSONObject();
							agreement.put("html", a.getString("agreement"));
							return agreement;
						}
					}
				}
			}
			throw new Fail(400, "附加项不存在");
		}
		case "PostSendRegisterVerify": {
			String phone = str(q, "phone_no");
			if (!phone.matches("1\\d{10}")) {
				return "手机号码格式不正确";
			}
			if (member(phone) != null) {
				return "该手机号已注册";
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			// The code is only printed to standard output and is never sent by SMS; tests read it
			// back through lastVerifyCode.
			System.out.println("SMS to " + phone + ": register code " + code);
			return "true";
		}
		case "PostCheckRegisterVerify":
			return str(q, "verify").equals(codes.get(str(q, "phone_no"))) ? "true" : "验证码错误";
		case "PostRegister": {
			String phone = str(q, "phone_no"), pwd = str(q, "pwd");
			if (member(phone) != null) {
				throw new Fail(400, "该手机号已注册");
			}
			if (!str(q, "verify").equals(codes.get(phone))) {
				throw new Fail(400, "验证码错误");
			}
			if (pwd.length() < 6 || pwd.length() > 32) {
				throw new Fail(400, "密码长度应为6至32位");
			}
			codes.remove(phone);
			JSONObject m = new JSONObject();
			m.put("phone_no", phone);
			m.put("pwd", pwd);
			m.put("name", phone.substring(0, 3) + "****" + phone.substring(7));
			data.getJSONArray("members").add(m);
			return token(phone);
		}
		case "PostLogin": {
			JSONObject m = member(str(q, "uid"));
			if (m == null || !m.getString("pwd").equals(str(q, "pwd"))) {
				throw new Fail(400, "手机号或密码错误");
			}
			return token(m.getString("phone_no"));
		}
		case "GetCheckVersion": {
			JSONObject v = data.getJSONObject("versions").getJSONObject(q.get("type"));
			if (v == null) {
				throw new Fail(400, "未知的客户端类型");
			}
			JSONObject version = pick(v, "Version");
			version.put("Url", url() + v.getString("Url"));
			return version;
		}
		case "GetAboutUs":
			return pick(data.getJSONObject("about"), "name", "content");
		case "GetDisclaimer":
			return pick(data.getJSONObject("disclaimer"), "name", "content");
		default:
			return memberCall(name, auth(q), q);
		}
	}

	/** Endpoints of a signed-in member. */
	private Object memberCall(String name, JSONObject m, Map<String, String> q) {
		String uid = m.getString("phone_no");
		switch (name) {
		case "GetPersonInfo": {
			JSONObject info = new JSONObject();
			info.put("name", m.getString("name"));
			info.put("allqty", orders(uid, null).size());
			info.put("unpayqty", orders(uid, "Take").size());
			info.put("unuseqty", orders(uid, "Pay").size());
			info.put("uncomment", orders(uid, "Confirm").size());
			return info;
		}
		case "PostChangePassword":
			if (!m.getString("pwd").equals(str(q, "pwd_old"))) {
				return "false";
			}
			m.put("pwd", str(q, "pwd_new"));
			return "true";
		case "PostOrder": {
			JSONObject p = product(str(q, "product_id"));
			int qty = num(q, "qty", 0);
			if (qty < 1) {
				throw new Fail(400, "购买数量错误");
			}
			JSONArray chosen = new JSONArray();
			for (String id : q.getOrDefault("appendant", "").split(",")) {
				if (!id.isEmpty() && !chosen.contains(id)) {
					chosen.add(id);
				}
			}
			int known = 0;
			for (JSONObject a : appendants(p, chosen, qty)) {
				known += a.getJSONArray("list").size();
			}
			if (known != chosen.size()) {
				throw new Fail(400, "附加项不存在");
			}
			JSONObject o = new JSONObject();
			o.put("id", String.valueOf(nextOrderId++));
			o.put("uid", uid);
			o.put("product_id", p.getString("id"));
			o.put("qty", qty);
			o.put("appendant", chosen);
			o.put("status", "Take");
			o.put("date", LocalDateTime.now().format(DATE));
			o.put("amount", amount(p, chosen, qty));
			data.getJSONArray("orders").add(o);
			return postOrder(o);
		}
		case "GetAllOrders":
			return page(orderInfos(orders(uid, null)), q);
		case "GetUnPaidOrders":
			return page(orderInfos(orders(uid, "Take")), q);
		case "GetUnUseOrders":
			return page(orderInfos(orders(uid, "Pay")), q);
		case "GetUnCommentOrders":
			return page(orderInfos(orders(uid, "Confirm")), q);
		case "DeleteUnpayOrder": {
			for (JSONObject o : orders(uid, "Take")) {
				if (o.getString("id").equals(q.get("id"))) {
					data.getJSONArray("orders").remove(o);
					return "true";
				}
			}
			return "只能删除自己未支付的订单";
		}
		case "GetOrder": {
			JSONObject o = order(uid, q), p = product(o.getString("product_id"));
			JSONArray consumeCodes = new JSONArray();
			for (int i = 1; !"Take".equals(o.getString("status")) && i <= o.getIntValue("qty"); i++) {
				JSONObject code = new JSONObject();
				code.put("code", String.format("%s%02d", o.getString("id"), i));
				consumeCodes.add(code);
			}
			JSONObject detail = new JSONObject();
			detail.put("order", orderJson(o));
			detail.put("consumecode", consumeCodes);
			detail.put("merchant", merchantInfo(merchant(p)));
			detail.put("appendant", appendants(p, o.getJSONArray("appendant"), o.getIntValue("qty")));
			return detail;
		}
		case "GetOrderProduct":
			return pick(orderJson(order(uid, q)), "img_url", "product_name", "area", "description", "amount", "qty", "order_date");
		case "GetPayOrder":
			return postOrder(unpaid(uid, q));
		case "GetPayTrade": {
			JSONObject o = unpaid(uid, q), p = product(o.getString("product_id")), trade = new JSONObject();
			String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
			if ("alipay".equals(q.get("payway"))) {
				JSONObject pay = data.getJSONObject("pay");
				trade.put("partner", pay.getString("partner"));
				trade.put("input_charset", "utf-8");
				// Unlike a real Alipay order string, these fields carry no sign or sign_type.
				trade.put("notify_url", url() + "/pay/notify");
				trade.put("out_trade_no", o.getString("id"));
				trade.put("subject", p.getString("name"));
				trade.put("seller_email", pay.getString("seller_email"));
				trade.put("total_fee", String.format("%.2f", o.getDoubleValue("amount")));
				trade.put("body", p.getString("description"));
				trade.put("return_url", url() + "/pay/return");
			} else if ("chinapay".equals(q.get("payway"))) {
				// This tn is made locally from the time and the order id, whereas a real UnionPay
				// tn is issued by UnionPay's own service.
				trade.put("tn", now + o.getString("id"));
				trade.put("trans_type", "01");
			} else {
				throw new Fail(400, "不支持的支付方式");
			}
			return trade;
		}
		case "PostComment": {
			JSONObject o = order(uid, q);
			if (!"Confirm".equals(o.getString("status"))) {
				throw new Fail(400, "该订单不能评价");
			}
			JSONObject comment = new JSONObject();
			comment.put("name", m.getString("name"));
			comment.put("date", LocalDateTime.now().format(DATE));
			comment.put("score", dbl(q, "product_score"));
			comment.put("content", str(q, "product_comment"));
			product(o.getString("product_id")).getJSONArray("comments").add(comment);
			o.put("status", "Finish");
			return "true";
		}
		default:
			throw new Fail(404, "接口不存在：" + name);
		}
	}

	// ---- member, sign and orders

	/** The member whose uid and sign the request carries; 401 otherwise. */
	private JSONObject auth(Map<String, String> q) {
		String token = tokens.get(q.get("uid"));
		if (token == null) {
			throw new Fail(401, "未登录或登录已失效");
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(q).entrySet()) {
			if (!"sign".equals(e.getKey())) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		if (!md5(sb.append(token).toString()).equals(q.get("sign"))) {
			throw new Fail(401, "签名错误");
		}
		return member(q.get("uid"));
	}

	private JSONObject token(String uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(uid, token);
		JSONObject reply = new JSONObject();
		reply.put("token", token);
		return reply;
	}

	private JSONObject member(String phone) {
		for (JSONObject m : list("members")) {
			if (m.getString("phone_no").equals(phone)) {
				return m;
			}
		}
		return null;
	}

	/** The member's orders in the state (any when null), newest first. */
	private List<JSONObject> orders(String uid, String status) {
		List<JSONObject> orders = new ArrayList<JSONObject>();
		for (JSONObject o : list("orders")) {
			if (uid.equals(o.getString("uid")) && (status == null || status.equals(o.getString("status")))) {
				orders.add(o);
			}
		}
		orders.sort(Comparator.comparing((JSONObject o) -> o.getString("date")).reversed());
		return orders;
	}

	private JSONObject order(String uid, Map<String, String> q) {
		String id = str(q, "id");
		for (JSONObject o : orders(uid, null)) {
			if (o.getString("id").equals(id)) {
				return o;
			}
		}
		throw new Fail(400, "订单不存在");
	}

	private JSONObject unpaid(String uid, Map<String, String> q) {
		JSONObject o = order(uid, q);
		if (!"Take".equals(o.getString("status"))) {
			throw new Fail(400, "订单已支付");
		}
		return o;
	}

	private static double amount(JSONObject p, JSONArray chosen, int qty) {
		double unit = p.getDoubleValue("unitprice");
		for (JSONObject a : appendants(p, chosen, qty)) {
			for (JSONObject d : a.getJSONArray("list").toJavaList(JSONObject.class)) {
				unit += d.getDoubleValue("unitprice");
			}
		}
		return Math.round(unit * qty * 100) / 100.0;
	}

	private JSONObject orderJson(JSONObject o) {
		JSONObject p = product(o.getString("product_id"));
		JSONObject order = pick(p, "img_url", "description", "unitprice", "market_unitprice", "sales");
		order.put("id", o.getString("id"));
		order.put("product_name", p.getString("name"));
		order.put("area", area(merchant(p)));
		order.put("qty", o.getIntValue("qty"));
		order.put("amount", o.getDoubleValue("amount"));
		order.put("date", o.getString("date"));
		order.put("order_date", o.getString("date"));
		return order;
	}

	private List<JSONObject> orderInfos(List<JSONObject> orders) {
		List<JSONObject> infos = new ArrayList<JSONObject>();
		for (JSONObject o : orders) {
			JSONObject info = pick(orderJson(o), "id", "img_url", "product_name", "amount", "qty");
			info.put("product_id", o.getString("product_id"));
			info.put("status", o.getString("status"));
			infos.add(info);
		}
		return infos;
	}

	private JSONObject postOrder(JSONObject o) {
		JSONObject p = product(o.getString("product_id"));
		JSONObject reply = new JSONObject();
		reply.put("order", orderJson(o));
		reply.put("appendant", appendants(p, o.getJSONArray("appendant"), o.getIntValue("qty")));
		reply.put("term", p.get("terms"));
		return reply;
	}

	// ---- places and products

	private String city(Map<String, String> q) {
		return String.valueOf(num(q, "city", 0));
	}

	private JSONObject product(String id) {
		return find("products", id, "产品不存在");
	}

	private JSONObject merchant(JSONObject p) {
		return find("merchants", p.getString("merchant"), "商家不存在");
	}

	private String area(JSONObject m) {
		return find("areas", m.getString("area_id"), "区域不存在").getString("name");
	}

	private String cityOf(JSONObject p) {
		return find("areas", merchant(p).getString("area_id"), "区域不存在").getString("city");
	}

	private List<JSONObject> products(String city) {
		List<JSONObject> products = new ArrayList<JSONObject>();
		for (JSONObject p : list("products")) {
			if (cityOf(p).equals(city)) {
				products.add(p);
			}
		}
		return products;
	}

	private List<JSONObject> merchantProducts(JSONObject m) {
		List<JSONObject> products = new ArrayList<JSONObject>();
		for (JSONObject p : list("products")) {
			if (m.getString("id").equals(p.getString("merchant"))) {
				products.add(p);
			}
		}
		return products;
	}

	/** A first-level id takes its children too. */
	private boolean inCategory(JSONObject p, String category) {
		String own = p.getString("category");
		return own.equals(category) || category.equals(find("categories", own, "分类不存在").getString("parent_id"));
	}

	/** GetProducts: city, category, areacode, searchterm and orderby as OrderByListAdapter.ITEMS lists them. */
	private List<JSONObject> search(Map<String, String> q) {
		String category = q.get("category"), area = q.get("areacode"), term = q.get("searchterm");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : products(city(q))) {
			if ((category == null || category.isEmpty() || inCategory(p, category))
					&& (area == null || area.isEmpty() || area.equals(merchant(p).getString("area_id")))
					&& (term == null || p.getString("name").contains(term) || p.getString("description").contains(term))) {
				found.add(p);
			}
		}
		switch (num(q, "orderby", 0)) {
		case 1:
			found.sort(Comparator.comparingDouble(p -> -score(p)));
			break;
		case 2:
			found.sort(Comparator.comparingInt(p -> -p.getIntValue("sales")));
			break;
		case 3:
			found.sort(Comparator.comparingDouble(p -> -p.getDoubleValue("unitprice")));
			break;
		case 4:
			found.sort(Comparator.comparingDouble(p -> p.getDoubleValue("unitprice")));
			break;
		default:
		}
		return found;
	}

	private List<JSONObject> productInfos(List<JSONObject> products) {
		List<JSONObject> infos = new ArrayList<JSONObject>();
		for (JSONObject p : products) {
			JSONObject info = pick(p, "id", "name", "img_url", "description", "unitprice", "market_unitprice", "sales");
			info.put("merchant_short_name", merchant(p).getString("short_name"));
			info.put("area", area(merchant(p)));
			infos.add(info);
		}
		return infos;
	}

	private JSONObject productInfo(JSONObject p) {
		return productInfos(Collections.singletonList(p)).get(0);
	}

	/** Average comment score, one decimal; 0 without comments. */
	private static double score(JSONObject p) {
		double sum = 0;
		JSONArray comments = p.getJSONArray("comments");
		for (int i = 0; i < comments.size(); i++) {
			sum += comments.getJSONObject(i).getDoubleValue("score");
		}
		return comments.isEmpty() ? 0 : Math.round(sum / comments.size() * 10) / 10.0;
	}

	/** Newest first. */
	private static List<JSONObject> comments(JSONObject p) {
		List<JSONObject> comments = new ArrayList<JSONObject>(p.getJSONArray("comments").toJavaList(JSONObject.class));
		Collections.reverse(comments);
		return comments;
	}

	/** The product's appendant groups; only the chosen ids (with qty) when chosen is not null. */
	private static List<JSONObject> appendants(JSONObject p, JSONArray chosen, int qty) {
		List<JSONObject> groups = new ArrayList<JSONObject>();
		for (JSONObject a : p.getJSONArray("appendant").toJavaList(JSONObject.class)) {
			JSONArray details = new JSONArray();
			for (JSONObject d : a.getJSONArray("list").toJavaList(JSONObject.class)) {
				if (chosen == null || chosen.contains(d.getString("id"))) {
					JSONObject detail = pick(d, "id", "name", "unitprice", "default_state", "is_can_edit");
					if (chosen != null) {
						detail.put("qty", qty);
					}
					details.add(detail);
				}
			}
			if (!details.isEmpty()) {
				JSONObject group = pick(a, "name");
				group.put("list", details);
				groups.add(group);
			}
		}
		return groups;
	}

	private JSONObject merchantInfo(JSONObject m) {
		JSONObject info = pick(m, "id", "name", "img_url", "address", "phone", "work_time", "latitude", "longitude", "certify");
		info.put("area", area(m));
		int sales = 0, rated = 0;
		double sum = 0;
		for (JSONObject p : merchantProducts(m)) {
			sales += p.getIntValue("sales");
			if (!p.getJSONArray("comments").isEmpty()) {
				sum += score(p);
				rated++;
			}
		}
		info.put("sales", sales);
		info.put("score", rated == 0 ? 0 : Math.round(sum / rated * 10) / 10.0);
		return info;
	}

	private static double distance(double lat, double lng, JSONObject place) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(place.getDoubleValue("latitude"));
		double dLng = Math.toRadians(place.getDoubleValue("longitude") - lng);
		double c = Math.sin(la1) * Math.sin(la2) + Math.cos(la1) * Math.cos(la2) * Math.cos(dLng);
		return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
	}

	// ---- small helpers

	private List<JSONObject> list(String name) {
		return new ArrayList<JSONObject>(data.getJSONArray(name).toJavaList(JSONObject.class));
	}

	private JSONObject find(String name, String id, String missing) {
		for (JSONObject o : list(name)) {
			if (o.getString("id").equals(id)) {
				return o;
			}
		}
		throw new Fail(400, missing);
	}

	private static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String key : keys) {
			if (src.containsKey(key)) {
				o.put(key, src.get(key));
			}
		}
		return o;
	}

	private static List<JSONObject> pickAll(List<JSONObject> src, String... keys) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject o : src) {
			list.add(pick(o, keys));
		}
		return list;
	}

	private static JSONObject counted(JSONObject o, String id, String name, int qty) {
		o.put("id", id);
		o.put("name", name);
		o.put("qty", qty);
		return o;
	}

	private static JSONObject page(List<JSONObject> all, Map<String, String> q) {
		return page(all, num(q, "page", 1), num(q, "rows", 20));
	}

	private static JSONObject page(List<JSONObject> all, int page, int rows) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * rows));
		JSONObject p = new JSONObject(true);
		p.put("total", all.size());
		p.put("list", all.subList(from, Math.min(all.size(), from + Math.max(rows, 1))));
		return p;
	}

	private static String str(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null || v.isEmpty()) {
			throw new Fail(400, "缺少参数：" + key);
		}
		return v;
	}

	private static int num(Map<String, String> q, String key, int def) {
		try {
			return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
		} catch (NumberFormatException e) {
			throw new Fail(400, "参数错误：" + key);
		}
	}

	private static double dbl(Map<String, String> q, String key) {
		try {
			return Double.parseDouble(str(q, key));
		} catch (NumberFormatException e) {
			throw new Fail(400, "参数错误：" + key);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
