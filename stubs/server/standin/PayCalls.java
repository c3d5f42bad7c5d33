// Stand-in billing service (payment hosts: unpaid until a test calls markPaid) and the plain files (draw page, downloads, images).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Acct;
import standin.StandInServer.Order;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;
import standin.StandInServer.Sess;

import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandInServer.arr;
import static standin.StandInServer.json;
import static standin.StandInServer.obj;
import static standin.StandInServer.xml;
import static standin.StandInServer.xsm;

class PayCalls {
	private final StandInServer s;

	PayCalls(StandInServer s) {
		this.s = s;
	}

	private Acct easy(String refId) {
		Acct a = s.accts.get(refId);
		return a != null && "1".equals(a.get("easy")) ? a : null;
	}

	Reply judge(Req q, Sess se, Acct x) {
		Acct a = easy(q.p("ref_id"));
		return json(a == null ? obj("result_code", "0001", "result_msg", "非易付用户", "data", "")
				: obj("result_code", "0000", "result_msg", "易付用户", "data", a.get("bill_acct_id")));
	}

	/** Pay status (qry, qryPhone): resp_code 000000 only for an order marked paid. */
	Reply query(Req q, Sess se, Acct x) {
		Order o = s.orders.get(q.p("from_order_id"));
		if (o == null || !o.acct.equals(q.p("ref_id")))
			return json(obj("result_code", "0001", "result_msg", "订单不存在"));
		return json(obj("result_code", "0000", "result_msg", "ok", "bill_acct_id", s.accts.get(o.acct).get("bill_acct_id"),
				"data", new StringBuilder(obj("resp_code", o.paid ? "000000" : "100001", "resp_msg", o.paid ? "已付款" : "未付款"))));
	}

	Reply bills(Req q, Sess se, Acct x) {
		Acct a = easy(q.p("ref_id"));
		if (a == null)
			return json(obj("result_code", "0001", "result_msg", "非易付用户"));
		List<String> l = new ArrayList<>();
		for (Map<String, String> c : s.list("cards"))
			if (c.get("acct").equals(a.id)) {
				Map<String, String> m = new java.util.LinkedHashMap<>(c);
				m.remove("acct");
				l.add(obj(m));
			}
		return json(obj("result_code", "0000", "result_msg", "ok", "data",
				new StringBuilder(obj("bill_acct_id", a.get("bill_acct_id"), "banklist", arr(l)))));
	}

	Reply mobilePay(Req q, Sess se, Acct x) {
		Order o = s.orders.get(q.p("from_order_id"));
		return json(o != null && o.paid ? obj("result_code", "0000", "result_msg", "订单已支付", "data", "")
				: obj("result_code", "0001", "result_msg", "支付未完成，请在银行端确认", "data", ""));
	}

	/** allowPhone: whether the order (found by coNum within the company orgCode) may be paid now. */
	Reply allow(Req q, Sess se, Acct x) {
		Order o = s.orders.get(q.p("coNum"));
		if (o == null || !s.accts.get(o.acct).get("comId").equals(q.p("orgCode")))
			return xsm("001", "订单不存在", "IS_ALLOW=\"0\" DESC=\"订单不存在\"");
		return o.paid ? xsm("000", "ok", "IS_ALLOW=\"0\" DESC=\"订单已支付\"") : xsm("000", "ok", "IS_ALLOW=\"1\" DESC=\"允许支付\"");
	}

	Reply file(Req q) {
		String p = q.path;
		if (p.equals("/draw")) {
			StringBuilder b = new StringBuilder("<html><body><h3>抽奖</h3><ul>");
			q.p.forEach((k, v) -> b.append("<li>").append(xml(k)).append(" = ").append(xml(v)).append("</li>"));
			return new Reply("text/html; charset=UTF-8", b.append("</ul></body></html>").toString().getBytes(UTF_8));
		}
		String name = p.substring(p.lastIndexOf('/') + 1);
		if (p.startsWith("/download/") && s.downloads.contains(name))
			return new Reply("application/octet-stream", ("stand-in download " + name + "\n").getBytes(UTF_8));
		if (p.startsWith("/img/") && name.endsWith(".png"))
			return StandInServer.png(name);
		if (p.startsWith("/resource/ec/cgtpic/") && name.contains("_middle_") && s.items.containsKey(name.split("_")[0]))
			return StandInServer.png(name.split("_")[0]);
		Reply r = StandInServer.text("rtn_code=4040&msg=无此资源");
		r.status = 404;
		return r;
	}
}
