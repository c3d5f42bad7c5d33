// Stand-in answers to the JSON bodies (router, all-business centre, business centre), dispatched on cmd_type.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandInServer.Acct;
import standin.StandInServer.Order;

import static standin.StandInServer.arr;
import static standin.StandInServer.obj;

class JsonCalls {
	private static final Pattern CMD = Pattern.compile("\"cmd_type\":\"([a-z_]+)\"");
	private static final Pattern LINE = Pattern.compile("\\{[^{}]*\\}");
	private static final Pattern PAIR = Pattern.compile("\"(\\w+)\":\"([^\"]*)\"");
	/** Field order of each body template (the R.string texts). */
	private static final Map<String, String> ORDER = Map.ofEntries(Map.entry("validate", "iccid"),
			Map.entry("activation", "account password mobile version device"), Map.entry("customers_list", "account"),
			Map.entry("authentication", "account password mobile linkid version device"), Map.entry("main_image", "linkid"),
			Map.entry("login", "imei model mobile account password version"), Map.entry("modify_password", "account password"),
			Map.entry("order_submit", "account mobile co_num qty money order_date lines"),
			Map.entry("order_delete", "account co_num order_date"), Map.entry("user_msg_detail", "account mobile id"),
			Map.entry("user_msg_list", "account mobile category start count type"), Map.entry("awards_list", "com_id"),
			Map.entry("cgt_parameter", "account mobile code version"),
			Map.entry("reporting_err", "account mobile err_code err_content"));
	private final StandInServer s;

	JsonCalls(StandInServer s) {
		this.s = s;
	}

	/** Fields of a template body. Values are inserted raw, so a value runs up to where the template's next key starts. */
	static Map<String, String> fields(String b) {
		Map<String, String> m = new HashMap<>();
		Matcher c = CMD.matcher(b);
		m.put("cmd_type", c.find() ? c.group(1) : "");
		String[] k = ORDER.getOrDefault(m.get("cmd_type"), "account mobile").split(" ");
		int at = 0;
		for (int i = 0; i < k.length; i++) {
			int v = b.indexOf("\"" + k[i] + "\":\"", at);
			if (v < 0)
				continue;
			v += k[i].length() + 4;
			int e = i + 1 < k.length ? b.indexOf("\",\"" + k[i + 1] + "\":", v) : -1;
			e = e < 0 ? b.lastIndexOf('"') : e;
			m.put(k[i], b.substring(v, at = Math.max(v, e)));
		}
		return m;
	}

	String answer(String body) {
		Map<String, String> b = fields(body);
		Acct a = s.accts.get(b.get("account"));
		return switch (b.get("cmd_type")) {
		case "url_router" -> obj("code", "0000", "msg", "ok", "rtn_code", "0000", "rtn_msg", "ok", "urls", s.base() + "/allbiz");
		case "validate" -> b.get("iccid") == null ? obj("code", "0001", "msg", "ICCID为空") : obj("code", "0000", "msg", "ok");
		case "customers_list" -> customers(a);
		case "activation" -> activation(a, b);
		case "authentication" -> authentication(a, b);
		case "down_pram_info" -> apps(a);
		case "main_image" -> mainImage(b.get("linkid"));
		case "login" -> login(a, b);
		case "reporting_err" -> report(b);
		case "awards_list" -> awards(b.get("com_id"));
		case "order_submit" -> a == null ? rtn("1001", "账号未登记") : copy(a, b, body);
		default -> a == null ? rtn("1001", "账号未登记") : business(a, b);
		};
	}

	private String business(Acct a, Map<String, String> b) {
		return switch (b.get("cmd_type")) {
		case "cgt_parameter" -> parameters(b.get("version"));
		case "has_new_msg" -> rtn("0000", "ok", "hasNew", unread(a) ? "1" : "0");
		case "recommend" -> recommend();
		case "order_assist", "voice_order" -> assist(a);
		case "user_msg_category" -> categories();
		case "user_msg_list" -> messages(b.get("category"), Integer.parseInt(b.get("start")), Integer.parseInt(b.get("count")));
		case "user_msg_detail" -> message(a, b.get("id"));
		case "collocation" -> "1".equals(a.get("is_collocation")) ? rtn("0000", "有搭配销售") : rtn("0001", "无搭配销售");
		case "order_delete" -> s.copies.remove(b.get("co_num")) != null ? rtn("0000", "已删除") : rtn("1001", "无此订单记录");
		case "modify_password" -> password(a, b.get("password"));
		default -> rtn("9999", "未知命令");
		};
	}

	private static String rtn(String code, String msg, Object... more) {
		List<Object> kv = new ArrayList<>(List.of("rtn_code", code, "rtn_msg", msg));
		kv.addAll(java.util.Arrays.asList(more));
		return obj(kv.toArray());
	}

	private String refusal(Acct a, Map<String, String> b) {
		if (a == null)
			return "账号未登记";
		if (!s.pwdOk(a, b.get("password")))
			return "密码错误";
		return a.hasPhone(b.get("mobile")) ? null : "手机号未登记";
	}

	private String customers(Acct a) {
		List<String> l = new ArrayList<>();
		if (a != null)
			for (String p : a.get("phones").split(","))
				l.add(obj("cell", p.split(":")[0], "ispay", p.split(":")[1]));
		return obj("code", a == null ? 1 : 0, "msg", a == null ? "账号未登记" : "ok", "customers", arr(l));
	}

	private String activation(Acct a, Map<String, String> b) {
		String why = refusal(a, b);
		if (why != null)
			return obj("code", "1001", "msg", why);
		String link = s.token();
		s.linkids.put(link, a.id);
		return obj("code", "0", "msg", "激活成功", "linkid", link);
	}

	private String authentication(Acct a, Map<String, String> b) {
		String why = refusal(a, b);
		if (why != null)
			return obj("code", "1001", "msg", why);
		if (!a.id.equals(s.linkids.get(b.get("linkid"))))
			return obj("code", "2005", "msg", "设备未激活，请重新激活");
		return obj("code", "0", "msg", "认证成功", "appurl", s.base() + "/biz", "serviceurl", s.base(),
				"servertime", java.time.OffsetDateTime.now().withNano(0).toString(), "session", s.token(),
				"isShowDraw", a.get("isShowDraw"), "drawUrL", s.base() + "/draw", "upturl", update(a));
	}

	private String update(Acct a) {
		return a.get("upt") == null ? null : s.base() + "/download/" + a.get("upt");
	}

	private String apps(Acct a) {
		if (a == null)
			return obj("code", "1", "msg", "账号未登记");
		List<String> l = new ArrayList<>();
		for (Map<String, String> r : s.list("apps")) {
			Map<String, String> m = new LinkedHashMap<>(r);
			m.put("icon", s.base() + r.get("icon"));
			m.put("url", s.base() + r.get("url"));
			l.add(obj(m));
		}
		return obj("code", "0", "msg", "ok", "apps", arr(l));
	}

	private String mainImage(String linkid) {
		if (s.linkids.get(linkid) == null)
			return obj("code", "2", "msg", "设备未激活");
		Map<String, String> v = s.one("server");
		String c = v.get("banner");
		if ("2".equals(v.get("banner_category")))
			c = s.base() + c.replace(",", "," + s.base());
		return obj("code", "0", "msg", "ok", "category", v.get("banner_category"), "content", c);
	}

	private String login(Acct a, Map<String, String> b) {
		String why = refusal(a, b);
		if (why != null)
			return rtn("1001", why);
		String u = update(a);
		return rtn("0000", "登录成功", "userId", a.id, "serviceUrl", s.base(), "updateUrl", u == null ? s.base() : u,
				"sysDate", StandInServer.day(0), "playUrlList", arr(List.of()));
	}

	private String report(Map<String, String> b) {
		s.reports.add(b.get("account") + "|" + b.get("err_code") + "|" + b.get("err_content"));
		return rtn("0000", "ok");
	}

	private String awards(String comId) {
		List<String> l = new ArrayList<>();
		for (Map<String, String> r : s.list("winners"))
			if (r.get("compId").equals(comId))
				l.add(obj(r));
		return rtn("0000", "ok", "lotList", arr(l));
	}

	private String parameters(String version) {
		String v = s.one("server").get("version");
		List<String> l = new ArrayList<>();
		int n = s.items.size();
		if (!v.equals(version))
			for (Map<String, String> it : s.items.values())
				l.add(obj("tabCode", it.get("B"), "mnemonicCode", it.get("S"), "tabTCode", it.get("A"),
						"spellCode", it.get("O"), "sort", String.valueOf(n--)));
		return rtn("0000", "ok", "version", v, "tabList", arr(l));
	}

	private boolean unread(Acct a) {
		for (Map<String, String> m : s.list("messages"))
			if (!a.read.contains(m.get("msgId")))
				return true;
		return false;
	}

	private String recommend() {
		List<String> l = new ArrayList<>();
		for (Map<String, String> r : s.list("recommend"))
			if (s.items.containsKey(r.get("itemCode")))
				l.add(obj(r));
		return rtn("0000", "ok", "recomTabList", arr(l));
	}

	private String assist(Acct a) {
		Order last = null;
		for (Order o : s.orders.values())
			if (o.acct.equals(a.id))
				last = o;
		List<String> l = new ArrayList<>();
		if (last != null)
			last.lines.forEach((k, v) -> l.add(obj("tabCode", k, "ordNum", String.valueOf(v[1]))));
		return rtn("0000", "ok", "orderDetailList", arr(l), "valitDate", StandInServer.day(7),
				"createDate", last == null ? null : last.date);
	}

	private String categories() {
		Map<String, String> c = new LinkedHashMap<>();
		for (Map<String, String> m : s.list("messages"))
			c.put(m.get("categoryCode"), obj("category", m.get("category"), "categoryCode", m.get("categoryCode")));
		return rtn("0000", "ok", "categoryList", arr(new ArrayList<>(c.values())));
	}

	private String messages(String category, int start, int count) {
		List<String> l = new ArrayList<>();
		for (Map<String, String> m : s.list("messages"))
			if (m.get("categoryCode").equals(category) && start-- <= 0 && l.size() < count)
				l.add(obj("msgId", m.get("msgId"), "title", m.get("title"), "author", m.get("author"),
						"crtDate", m.get("crtDate"), "type", m.get("type"), "category", m.get("category")));
		return rtn("0000", "ok", "msgList", arr(l));
	}

	private String message(Acct a, String id) {
		for (Map<String, String> m : s.list("messages"))
			if (m.get("msgId").equals(id)) {
				a.read.add(id);
				return rtn("0000", "ok", "msgId", id, "title", m.get("title"), "category", m.get("category"),
						"content", m.get("content"), "author", m.get("author"), "crtDate", m.get("crtDate"), "type", m.get("type"));
			}
		return rtn("1001", "消息不存在");
	}

	/** Records the JSON copy of a submitted order (sent after submitCo succeeded). */
	private String copy(Acct a, Map<String, String> b, String body) {
		String co = b.get("co_num");
		Order o = s.orders.get(co);
		if (o == null || !o.acct.equals(a.id))
			return rtn("1001", "订单不存在");
		StringBuilder l = new StringBuilder();
		Matcher m = LINE.matcher(body.substring(Math.max(0, body.indexOf("\"lines\":"))));
		while (m.find()) {
			Map<String, String> f = new HashMap<>();
			for (Matcher p = PAIR.matcher(m.group()); p.find();)
				f.put(p.group(1), p.group(2));
			l.append(f.get("tabCode")).append(':').append(f.get("ordNum")).append(':').append(f.get("reqNum")).append(';');
		}
		s.copies.put(co, "qty=" + b.get("qty") + ",money=" + b.get("money") + ",date=" + b.get("order_date") + ",lines=" + l);
		return rtn("0000", "ok", "co_num", co);
	}

	private String password(Acct a, String p) {
		a.hash = StandInServer.md5(p + StandInServer.MD5_KEY);
		return rtn("0000", "修改成功");
	}
}
