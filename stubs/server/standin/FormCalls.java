// Stand-in answers of the session (k=v text and XML) calls: login chain, catalogue, cart, favourites, orders, notices.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.StandInServer.Acct;
import standin.StandInServer.KV;
import standin.StandInServer.Order;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;
import standin.StandInServer.Sess;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.kv;
import static standin.StandInServer.md5;
import static standin.StandInServer.money;
import static standin.StandInServer.sum;

class FormCalls {
	static final String[] PROFILE = {"short_code", "cust_name", "short_name", "busi_addr", "manager", "order_tel", "cust_tel",
			"sale_center_name", "sale_dept_name", "slsman_name", "slsman_mobile", "license_code", "license_date", "rtl_cust_type",
			"cust_geo_type", "cust_size", "cust_lmt_type", "weekday", "pay_type", "bank_name", "account", "status"};
	static final String[] USER = {"nick_name", "user_type_name", "user_type_id", "mail", "qq", "msn", "birthday", "meng_id",
			"user_level", "user_exp", "farm_level", "farm_exp", "game_score2", "active_score1"};
	static final String[] RULES = {"is_order", "is_show_custlmt", "is_cgt_qty_multi", "cgt_qty_multi", "is_co_qty_multi",
			"co_qty_multi", "req_qty_lmt", "co_min_qty", "co_max_qty", "is_co_lmt_tip", "is_balance_check", "is_del_co",
			"is_saleploy_chk", "is_collocation"};
	static final String[] DETAIL = {"cgt_code", "B", "cgt_name", "A", "short_name", "A", "com_cgt_carton_code", "B",
			"com_cgt_packet_code", "H", "com_cgt_filter_color", "filter", "com_cgt_tar_val", "tar", "com_cgt_gas_nicotine", "nic",
			"com_cgt_co_cont", "co", "com_cgt_color", "color", "com_cgt_pak_kind", "pak", "com_cgt_type_name", "L",
			"com_cgt_brand_name", "N", "com_cgt_mfr_name", "M", "com_cgt_price", "E", "com_cgt_rtl_price", "F"};
	static final String[] FAV = {"fav_cgt_code", "B", "fav_cgt_name", "A", "fav_price", "E", "fav_cgt_brd_name", "N",
			"fav_cgt_type_name", "L", "fav_mfr_name", "M", "fav_rtl_price", "F", "fav_umid", "G", "fav_is_multi", "I",
			"fav_is_co_multi", "J", "fav_is_co_lmt", "K", "fav_qty_lmt", "D", "fav_cgt_short_code", "S"};
	static final String[] CART = {"cgtcart_cgt_code", "B", "cgtcart_cgt_name", "A", "cgtcart_price", "E",
			"cgtcart_brd_type_name", "N", "cgtcart_rtlprice", "F", "cgtcart_umid", "G", "cgtcart_is_multi", "I",
			"cgtcart_is_co_multi", "J", "cgtcart_is_co_lmt", "K", "cgtcart_short_code", "S", "cgtcart_cgt_type_name", "L",
			"cgtcart_mfr_name", "M", "cgtcart_qty_lmt", "D"};
	static final String[] LINE = {"order_cgt_code", "B", "order_cgt_name", "A", "order_cgt_short_code", "S",
			"order_um_sale_name", "G", "order_price", "E", "order_rtl_price", "F", "order_brd_type_name", "N",
			"cgtcart_promote", "C", "order_is_multi", "I", "order_is_co_multi", "J", "order_is_co_lmt", "K",
			"order_mfr_name", "M", "order_qty_lmt", "D"};
	private final StandInServer s;

	FormCalls(StandInServer s) {
		this.s = s;
	}

	private static void item(KV k, String[] map, int i, Map<String, String> it) {
		for (int j = 0; j < map.length; j += 2)
			k.put(map[j], i, it.get(map[j + 1]));
	}

	Reply forlogin(Req q, Sess se, Acct a) {
		String t = s.token();
		Sess n = new Sess();
		n.rand = String.valueOf(100000 + s.rnd.nextInt(900000));
		s.sessions.put(t, n);
		Reply r = kv(new KV("0000", "ok").put("rand_num", n.rand));
		r.cookie = t;
		return r;
	}

	Reply dologin(Req q, Sess se, Acct a) {
		Acct u = s.accts.get(q.p("user_id"));
		if (se == null || se.rand == null)
			return kv("1001", "请先获取随机码");
		String k = StandInServer.MD5_KEY;
		if (u == null || !u.hasPhone(q.p("handphone")) || !q.p("user_pwd").equals(md5(u.hash + se.rand + k)))
			return kv("1001", "用户名或密码错误");
		se.rand = null;
		se.acct = u.id;
		se.sig = s.token();
		return kv(new KV("0000", "登录成功").put("app_url", s.host()).put("comId", u.get("comId")).put("com_name", u.get("comName"))
				.put("refId", u.get("refId")).put("signatureValue", se.sig).put("domain_url", s.base() + "/"));
	}

	Reply csCheck(Req q, Sess se, Acct a) {
		return kv(new KV("0000", "ok").put("is_cs_open", a.get("is_cs_open")));
	}

	/** The token check: xmlStr holds the session's token. */
	Reply token(Req q, Sess se, Acct a) {
		return q.p("xmlStr").equals(se.sig) ? kv("0000", "令牌验证通过") : kv("1001", "令牌无效");
	}

	Reply customerInfo(Req q, Sess se, Acct a) {
		if (!a.id.equals(q.p("user_id")) || !a.get("refId").equals(q.p("cust_code")))
			return kv("1001", "客户信息不符");
		KV k = new KV("0000", "ok");
		for (String f : PROFILE)
			k.put(f, a.get(f));
		String d = StandInServer.day(0);
		return kv(k.put("periods", d).put("order_periods", d).put("prd_st_date", d));
	}

	Reply enter(Req q, Sess se, Acct a) {
		KV k = new KV("0000", "ok").put("com_cgt_count", s.items.size());
		int i = 0;
		for (Map<String, String> it : s.items.values()) {
			for (char c : "ABCDEFGHIJKLMNOST".toCharArray())
				k.put(c + "" + i, it.get(c + ""));
			i++;
		}
		for (String r : RULES)
			k.put(r, a.get(r));
		String d = java.time.LocalDate.now().toString();
		k.put("begin_date_time", d + " 00:00:00").put("end_date_time", d + " 23:59:59");
		k.put("bank_acc", money(a.bal)).put("list_sale_ploy_count", 0);
		Order o = a.cur == null ? null : s.orders.get(a.cur);
		if (o == null)
			return kv(k.put("has_order", 0).put("pmt_status", 0).put("co_num", 0));
		return kv(lines(head(k.put("has_order", o.paid || o.locked ? 2 : 1), o), o));
	}

	private KV head(KV k, Order o) {
		int ord = sum(o.lines, 1);
		return k.put("co_num", o.coNum).put("crt_date", o.date).put("crt_time", o.time).put("order_date", o.date)
				.put("pmt_status", o.paid ? 1 : 0).put("req_qty_sum", sum(o.lines, 0)).put("ord_qty_sum", ord)
				.put("vfy_qty_sum", ord).put("ord_amt_sum", money(s.amt(o.lines))).put("status", o.locked ? 1 : 0)
				.put("note", o.note).put("order_cgt_count", o.lines.size());
	}

	private KV lines(KV k, Order o) {
		int i = 0;
		for (Map.Entry<String, int[]> e : o.lines.entrySet()) {
			Map<String, String> it = s.items.get(e.getKey());
			item(k, LINE, i, it);
			k.put("order_req_qty", i, e.getValue()[0]).put("order_ord_qty", i, e.getValue()[1]);
			k.put("order_ord_amt", i++, money(e.getValue()[1] * Double.parseDouble(it.get("E"))));
		}
		return k;
	}

	Reply lmt(Req q, Sess se, Acct a) {
		Map<String, String> it = s.items.get(q.p("cgt_code"));
		return it == null ? kv("4004", "无此卷烟") : kv(new KV("0000", "ok").put("qty_lmt", s.lmt(a, it)));
	}

	Reply detail(Req q, Sess se, Acct a) {
		Map<String, String> it = s.items.get(q.p("cgt_code"));
		if (it == null)
			return kv("4004", "无此卷烟");
		KV k = new KV("0000", "ok");
		for (int j = 0; j < DETAIL.length; j += 2)
			k.put(DETAIL[j], it.get(DETAIL[j + 1]));
		return kv(k);
	}

	Reply desc(Req q, Sess se, Acct a) {
		Map<String, String> it = s.items.get(q.p("cgt_code"));
		if (it == null)
			return kv("4004", "无此卷烟");
		return kv(new KV("0000", "ok").put("desc", it.get("A") + "，" + it.get("M") + "出品，" + it.get("L") + "，" + it.get("pak")
				+ "，焦油量" + it.get("tar") + "mg，烟气烟碱量" + it.get("nic") + "mg，一氧化碳量" + it.get("co") + "mg。"));
	}

	Reply favs(Req q, Sess se, Acct a) {
		KV k = new KV("0000", "ok").put("list_fav_count", a.favs.size());
		int i = 0;
		for (String c : a.favs)
			item(k, FAV, i++, s.items.get(c));
		return kv(k);
	}

	/** Codes already among the favourites count as kept: the client sends its whole list again. */
	Reply addFav(Req q, Sess se, Acct a) {
		int kept = 0;
		for (int i = 0; i < q.n("list_fav_count"); i++)
			if (s.items.containsKey(q.p("cgt_code_" + i))) {
				a.favs.add(q.p("cgt_code_" + i));
				kept++;
			}
		return kept > 0 ? kv("0000", "收藏成功") : kv("1001", "没有可收藏的卷烟：" + q.p("cgt_name_0"));
	}

	Reply delFav(Req q, Sess se, Acct a) {
		for (int i = 0; i < q.n("list_fav_count"); i++)
			a.favs.remove(q.p("cgt_code_" + i));
		return kv("0000", "删除成功");
	}

	Reply cart(Req q, Sess se, Acct a) {
		KV k = new KV("0000", "ok").put("list_cgtcart_count", a.cart.size());
		int i = 0;
		for (Map.Entry<String, int[]> e : a.cart.entrySet()) {
			item(k, CART, i, s.items.get(e.getKey()));
			k.put("cgtcart_req_qty", i, e.getValue()[0]).put("cgtcart_ord_qty", i++, e.getValue()[1]);
		}
		return kv(k);
	}

	/** Names come URL-encoded by the client and then form-encoded again: the form layer undid one. */
	private static String name(Req q, int i) {
		return StandInServer.dec(q.p("cgt_name_" + i), UTF_8);
	}

	Reply addCart(Req q, Sess se, Acct a) {
		int n = q.n("list_cgt_count");
		for (int i = 0; i < n; i++) {
			Map<String, String> it = s.items.get(q.p("cgt_code_" + i));
			if (it == null)
				return kv("1001", "无此卷烟：" + name(q, i));
			if (q.n("ord_qty_" + i) > s.lmt(a, it))
				return kv("1001", it.get("A") + "超出限量" + s.lmt(a, it));
		}
		for (int i = 0; i < n; i++) {
			int ord = q.n("ord_qty_" + i);
			if (ord <= 0)
				a.cart.remove(q.p("cgt_code_" + i));
			else
				a.cart.put(q.p("cgt_code_" + i), new int[] {Math.max(ord, q.n("req_qty_" + i)), ord});
		}
		return kv("0000", "已加入购物车");
	}

	Reply delCart(Req q, Sess se, Acct a) {
		for (int i = 0; i < q.n("list_cgt_count"); i++)
			a.cart.remove(q.p("cgt_code_" + i));
		return kv("0000", "删除成功");
	}

	/** The lines are the whole period order: they replace the current order's lines. */
	Reply submit(Req q, Sess se, Acct a) {
		int n = q.p.containsKey("List_cgt_count") ? q.n("List_cgt_count") : q.n("list_cgt_count");
		Order cur = a.cur == null ? null : s.orders.get(a.cur);
		if (!"1".equals(a.get("is_order")))
			return kv("1001", "当前不在订货时间");
		if (cur != null && (cur.paid || cur.locked))
			return kv("1001", "本期订单已锁定，不能修改");
		Map<String, int[]> lines = new LinkedHashMap<>();
		KV ch = new KV("1000", "部分卷烟数量有调整，请确认后重新提交");
		int c = 0;
		for (int i = 0; i < n; i++) {
			String code = q.p("cgt_carton_code_" + i);
			Map<String, String> it = s.items.get(code);
			int ord = q.n("qty_order_" + i), max = it == null ? 0 : s.lmt(a, it);
			if (ord > max)
				ch.put("cgt_change_code", c, code).put("ord_change_qty", c, max).put("desc", c++,
						(it == null ? name(q, i) + "不在货源中" : it.get("A") + "超出限量，调整为" + max) + "；");
			else if (ord > 0)
				lines.put(code, new int[] {Math.max(q.n("qty_demand_" + i), ord), ord});
		}
		if (c > 0)
			return kv(ch.put("cgt_change_count", c));
		String why = check(a, lines);
		if (why != null)
			return kv("1001", why);
		Order o = cur != null ? cur : s.newOrder(a.id, StandInServer.day(0));
		o.lines = lines;
		o.time = StandInServer.now("HHmmss");
		a.cur = o.coNum;
		KV k = new KV("0000", "订单提交成功").put("order_change_amt_sum", money(s.amt(lines))).put("ord_change_qty_sum", sum(lines, 1));
		return kv(lines(head(k, o), o));
	}

	private String check(Acct a, Map<String, int[]> lines) {
		int qty = sum(lines, 1), min = Integer.parseInt(a.get("co_min_qty")), max = Integer.parseInt(a.get("co_max_qty"));
		int m = Integer.parseInt(a.get("co_qty_multi"));
		if (lines.isEmpty())
			return "订单中没有卷烟";
		if (qty < min)
			return "订单总量小于最小限量" + min;
		if (qty > max)
			return "订单总量大于最大限量" + max;
		if ("1".equals(a.get("is_co_qty_multi")) && qty % m != 0)
			return "订单总量须为" + m + "的倍数";
		if ("1".equals(a.get("is_balance_check")) && s.amt(lines) > a.bal)
			return "账户余额不足，当前余额" + money(a.bal);
		return null;
	}

	Reply delOrder(Req q, Sess se, Acct a) {
		Order o = s.orders.get(q.p("co_num"));
		if (o == null || !o.acct.equals(a.id))
			return kv("1001", "订单不存在");
		if (!o.coNum.equals(a.cur))
			return kv("1001", "只能删除本期订单");
		if (!"1".equals(a.get("is_del_co")))
			return kv("1001", "不允许删除订单");
		if (o.paid || o.locked)
			return kv("1001", "订单已锁定，不能删除");
		s.orders.remove(o.coNum);
		a.cur = null;
		return kv("0000", "订单已删除");
	}

	/** Dates compare as text, so a client's invalid date (such as 20240015) still bounds the range. */
	Reply history(Req q, Sess se, Acct a) {
		KV k = new KV("0000", "ok");
		int i = 0;
		for (Order o : s.orders.values())
			if (o.acct.equals(a.id) && o.date.compareTo(q.p("begin_date")) >= 0 && o.date.compareTo(q.p("end_date")) <= 0) {
				int ord = sum(o.lines, 1);
				k.put("co_num", i, o.coNum).put("order_date", i, o.date).put("pmt_status", i, o.paid ? 1 : 0)
						.put("ord_qty_sum", i, ord).put("req_qty_sum", i, sum(o.lines, 0)).put("vfy_qty_sum", i, ord)
						.put("ord_amt_sum", i, money(s.amt(o.lines))).put("note", i, o.note).put("type", i++, 1);
			}
		return kv(k.put("list_his_count", i));
	}

	Reply historyLines(Req q, Sess se, Acct a) {
		Order o = s.orders.get(q.p("co_num"));
		if (o == null || !o.acct.equals(a.id))
			return kv("4004", "订单不存在");
		return kv(lines(new KV("0000", "ok").put("order_cgt_count", o.lines.size()), o));
	}

	Reply bank(Req q, Sess se, Acct a) {
		return kv(new KV("0000", "ok").put("bank_acc", money(a.bal)));
	}

	Reply userInfo(Req q, Sess se, Acct a) {
		if (!a.id.equals(q.p("user_id")))
			return kv("1001", "用户信息不符");
		KV k = new KV("0000", "ok");
		for (String f : USER)
			k.put(f, a.get(f));
		return kv(k.put("com_name", a.get("comName")).put("phone", a.get("cust_tel")).put("mobile", a.get("phones").split(":")[0])
				.put("cust_code", a.get("refId")));
	}

	Reply changePassword(Req q, Sess se, Acct a) {
		if (!a.id.equals(q.p("user_id")))
			return kv("1001", "用户信息不符");
		if (!a.hash.equals(q.p("md5_old_pwd")))
			return kv("1001", "原密码错误");
		a.hash = q.p("md5_new_pwd");
		return kv("0000", "密码修改成功");
	}

	Reply logout(Req q, Sess se, Acct a) {
		s.sessions.values().remove(se);
		return kv("0000", "已退出");
	}

	Reply notices(Req q, Sess se, Acct a) {
		return notice(a, null);
	}

	Reply noticeDetail(Req q, Sess se, Acct a) {
		String[] p = q.path.split("/");
		return p[p.length - 2].equals(a.get("comId")) ? notice(a, p[p.length - 1]) : notice(a, "");
	}

	/** noticeContent is percent-escaped the way HomeActivity un-escapes it. */
	private Reply notice(Acct a, String seq) {
		StringBuilder el = new StringBuilder();
		for (Map<String, String> n : s.list("notice"))
			if (n.get("comId").equals(a.get("comId")) && (seq == null || n.get("seq").equals(seq))) {
				el.append("<scNotice");
				n.forEach((k, v) -> el.append(' ').append(k).append("=\"").append(StandInServer.xml(k.equals("noticeContent")
						? v.replace("&", "%26").replace("/", "%2F").replace("<", "%3C").replace(" ", "%20").replace("\"", "%22")
								.replace(">", "%3E").replace("'", "xsm039") : v)).append('"'));
				el.append("/>");
			}
		String code = seq != null && el.length() == 0 ? "0001" : "0000";
		return new Reply("text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><OUT_MES retCode=\"" + code
				+ "\"/>" + el + "</ROOT>").getBytes(UTF_8));
	}

	/** requestForPhone: locks the unpaid order before a mobile payment. */
	Reply lockOrder(Req q, Sess se, Acct a) {
		Order o = s.orders.get(q.p("coNum"));
		if (a == null)
			return StandInServer.xsm("2020", StandInServer.EXPIRED, "IS_SYN=\"0\"");
		if (o == null || !o.acct.equals(a.id))
			return StandInServer.xsm("001", "订单不存在", "IS_SYN=\"0\"");
		if (o.paid)
			return StandInServer.xsm("000", "订单已支付", "IS_SYN=\"0\"");
		o.locked = true;
		return StandInServer.xsm("000", "订单已锁定", "IS_SYN=\"1\"");
	}
}
