// Stand-in for the app's servers (tests and the start command): one JDK HTTP server on 127.0.0.1 with state from seed.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	static final String EXPIRED = "您的身份已失效，请重新登录!";
	static final String MD5_KEY = "YOUR_MD5_SALT";

	public final List<String> reports = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, String> copies = Collections.synchronizedMap(new LinkedHashMap<>());

	final Map<String, List<Map<String, String>>> seed;
	final Map<String, Acct> accts = new LinkedHashMap<>();
	final Map<String, Map<String, String>> items = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, Sess> sessions = new HashMap<>();
	final Map<String, String> linkids = new HashMap<>();
	final Set<String> downloads = new HashSet<>();
	final SecureRandom rnd = new SecureRandom();
	final JsonCalls json = new JsonCalls(this);
	final FormCalls form = new FormCalls(this);
	final PayCalls pay = new PayCalls(this);
	private final Map<String, Route> open = new HashMap<>();
	private final Map<String, Route> closed = new HashMap<>();
	private final int want;
	private int seq;
	private HttpServer http;
	private ExecutorService pool;

	interface Route {
		Reply run(Req q, Sess se, Acct a);
	}

	public static class Acct {
		public Map<String, String> f;
		/** hash: the password as the app hashes it (md5 of password and MD5_KEY). */
		public String id, hash, cur;
		public double bal;
		public Map<String, int[]> cart = new LinkedHashMap<>();
		public Set<String> favs = new LinkedHashSet<>();
		public Set<String> read = new HashSet<>();

		String get(String k) {
			return f.get(k);
		}

		boolean hasPhone(String m) {
			for (String p : get("phones").split(","))
				if (p.split(":")[0].equals(m))
					return true;
			return false;
		}
	}

	public static class Order {
		public String coNum, acct, date, time, note;
		public Map<String, int[]> lines = new LinkedHashMap<>();
		public boolean paid, locked;
	}

	public static class Sess {
		public String acct, rand, sig;
	}

	static class Req {
		public String path, raw = "", body = "";
		public Map<String, String> p = new HashMap<>();
		public List<String> sids = new ArrayList<>();

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		int n(String k) {
			try {
				return Integer.parseInt(p(k).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	static class Reply {
		public int status = 200;
		public String type, cookie;
		public byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** k=v reply builder: drops empty values (the client drops "key=") and keeps '&' out of values. */
	static class KV {
		final StringBuilder b = new StringBuilder();

		KV(String code, String msg) {
			put("rtn_code", code).put("msg", msg);
		}

		KV put(String k, Object v) {
			String s = v == null ? "" : v.toString();
			if (!s.isEmpty())
				b.append(b.length() == 0 ? "" : "&").append(k).append('=').append(s.replace('&', '＆'));
			return this;
		}

		KV put(String k, int i, Object v) {
			return put(k + "_" + i, v);
		}
	}

	public StandInServer(int port) throws IOException {
		want = port;
		seed = readSeed();
		load();
		open.put("/st/users/forlogin/mobile", form::forlogin);
		open.put("/st/users/dologin/mobile", form::dologin);
		open.put("/ecweb/copay/copay/requestForPhone", form::lockOrder);
		open.put("/front/judgeByRefid", pay::judge);
		open.put("/epay/order/pay/result/qry", pay::query);
		open.put("/epay/order/pay/result/qryPhone", pay::query);
		open.put("/epay/pay/billcheck", pay::bills);
		open.put("/epay/pay/mobilepay", pay::mobilePay);
		open.put("/Android4/ecweb/copay/copay/allowPhone", pay::allow);
		closed.put("/sc/cm/csCheck/csCheck", form::csCheck);
		closed.put("/ecweb/tokenconsumer", form::token);
		closed.put("/ecweb/pm/customerinfo/getCustomerInfo", form::customerInfo);
		closed.put("/ecweb/pm/cgtsupermarket/enterCgtSuperMarket", form::enter);
		closed.put("/ecweb/pm/searchcgtopt/getCgtLmt", form::lmt);
		closed.put("/ecweb/pm/cgtsupermarket/getCgtByCgtCode", form::detail);
		closed.put("/ecweb/pm/cgtsupermarket/getDesc", form::desc);
		closed.put("/ecweb/pm/favlist/getCgtFav", form::favs);
		closed.put("/ecweb/pm/favlist/addCgtFav", form::addFav);
		closed.put("/ecweb/pm/favlist/delCgtFav", form::delFav);
		closed.put("/ecweb/pm/cgtcartopt/getCgtCart", form::cart);
		closed.put("/ecweb/pm/cgtcartopt/addToCgtCart", form::addCart);
		closed.put("/ecweb/pm/cgtcartopt/delFromCgtCart", form::delCart);
		closed.put("/ecweb/pm/cgtsupermarket/submitCo", form::submit);
		closed.put("/ecweb/pm/cgtsupermarket/delCo", form::delOrder);
		closed.put("/ecweb/pm/historyordopt/getHisOrderHead", form::history);
		closed.put("/ecweb/pm/historyordopt/getHisOrderLine", form::historyLines);
		closed.put("/ecweb/pm/bankinfo/getBankAcc", form::bank);
		closed.put("/scweb/cm/userInfo/getUserInfo", form::userInfo);
		closed.put("/st/users/selfservice/changepassword", form::changePassword);
		closed.put("/st/users/logout/mobile", form::logout);
		closed.put("/sc/mail/scnotice/getNoticeToShowInterface", form::notices);
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", want), 0);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Marks an order paid, as the billing service would after a real payment. */
	public synchronized boolean markPaid(String coNum) {
		Order o = orders.get(coNum);
		if (o == null || o.paid)
			return false;
		o.paid = true;
		accts.get(o.acct).bal -= amt(o.lines);
		return true;
	}

	/** Changes an account's setting (a field of its seed.txt record, such as co_max_qty), as the back office would. */
	public synchronized void set(String account, String key, String value) {
		accts.get(account).f.put(key, value);
	}

	public synchronized Map<String, Integer> cart(String account) {
		Map<String, Integer> m = new LinkedHashMap<>();
		accts.get(account).cart.forEach((k, v) -> m.put(k, v[1]));
		return m;
	}

	public synchronized String currentOrder(String account) {
		return accts.get(account).cur;
	}

	/** Places today's order for the account, as an order taken by phone would; returns its number. */
	public synchronized String phoneOrder(String account, String code, int qty) {
		Order o = newOrder(account, day(0));
		o.note = "电话订货";
		o.lines.put(code, new int[] {qty, qty});
		accts.get(account).cur = o.coNum;
		return o.coNum;
	}

	/** Whether a session of the account is open (signed in and not logged out). */
	public synchronized boolean signedIn(String account) {
		for (Sess se : sessions.values())
			if (account.equals(se.acct))
				return true;
		return false;
	}

	public synchronized Map<String, Integer> orderLines(String coNum) {
		Map<String, Integer> m = new LinkedHashMap<>();
		Order o = orders.get(coNum);
		if (o != null)
			o.lines.forEach((k, v) -> m.put(k, v[1]));
		return m;
	}

	public synchronized Set<String> favourites(String account) {
		return new LinkedHashSet<>(accts.get(account).favs);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		s.start();
		System.out.println(s.port());
	}

	private void handle(HttpExchange x) throws IOException {
		Reply r;
		try {
			r = answer(read(x));
		} catch (RuntimeException e) {
			r = text("rtn_code=9999&msg=" + e);
			r.status = 500;
		}
		if (r.cookie != null)
			x.getResponseHeaders().add("Set-Cookie", "SID=" + r.cookie + "; path=/");
		x.getResponseHeaders().set("Content-Type", r.type);
		x.sendResponseHeaders(r.status, r.body.length);
		x.getResponseBody().write(r.body);
		x.close();
	}

	private static Req read(HttpExchange x) throws IOException {
		Req q = new Req();
		q.path = x.getRequestURI().getPath();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null) {
			q.raw = raw;
			parse(q.p, raw, UTF_8);
		}
		byte[] b = x.getRequestBody().readAllBytes();
		q.body = new String(b, UTF_8).strip();
		if (b.length > 0 && !q.body.startsWith("{"))
			parse(q.p, new String(b, ISO_8859_1), ISO_8859_1);
		for (String c : x.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String t : c.split("[;,]"))
				if (t.trim().startsWith("SID="))
					q.sids.add(t.trim().substring(4).replace("\"", ""));
		return q;
	}

	private static void parse(Map<String, String> m, String s, Charset cs) {
		for (String part : s.split("&")) {
			int i = part.indexOf('=');
			m.putIfAbsent(dec(i < 0 ? part : part.substring(0, i), cs), i < 0 ? "" : dec(part.substring(i + 1), cs));
		}
	}

	static String dec(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private synchronized Reply answer(Req q) {
		if (q.body.startsWith("{"))
			return json(json.answer(q.body));
		Sess se = null;
		for (String t : q.sids)
			if (se == null)
				se = sessions.get(t);
		Acct a = se == null || se.acct == null ? null : accts.get(se.acct);
		Route r = open.get(q.path);
		if (r != null)
			return r.run(q, se, a);
		r = q.path.startsWith("/sc/mail/scnotice/detailInterface/") ? form::noticeDetail : closed.get(q.path);
		if (r != null)
			return a == null ? kv("2020", EXPIRED) : r.run(q, se, a);
		return pay.file(q);
	}

	private static Map<String, List<Map<String, String>>> readSeed() throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("seed.txt");
		if (in == null)
			in = new FileInputStream("stubs/server/standin/seed.txt");
		Map<String, List<Map<String, String>>> m = new LinkedHashMap<>();
		List<Map<String, String>> sec = null;
		Map<String, String> rec = null;
		String[] head = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, UTF_8))) {
			for (String l; (l = r.readLine()) != null;) {
				if (l.isBlank() || l.startsWith("#"))
					continue;
				if (l.startsWith("[")) {
					sec = m.computeIfAbsent(l.substring(1, l.length() - 1), k -> new ArrayList<>());
					rec = null;
					head = null;
				} else if (rec == null && head == null && l.contains("\t")) {
					head = l.split("\t");
				} else if (head != null) {
					Map<String, String> row = new LinkedHashMap<>();
					String[] c = l.split("\t");
					for (int i = 0; i < head.length && i < c.length; i++)
						if (!c[i].equals("-"))
							row.put(head[i], c[i]);
					sec.add(row);
				} else {
					if (rec == null)
						sec.add(rec = new LinkedHashMap<>());
					rec.put(l.substring(0, l.indexOf('=')), l.substring(l.indexOf('=') + 1));
				}
			}
		}
		return m;
	}

	private void load() {
		for (Map<String, String> r : list("account")) {
			Acct a = new Acct();
			a.f = new HashMap<>(one("defaults"));
			a.f.putAll(r);
			a.id = a.get("id");
			a.hash = md5(a.get("pwd") + MD5_KEY);
			a.bal = Double.parseDouble(a.get("balance"));
			accts.put(a.id, a);
			if (a.get("upt") != null)
				downloads.add(a.get("upt"));
		}
		for (Map<String, String> r : list("items"))
			items.put(r.get("B"), r);
		for (Map<String, String> r : list("apps"))
			downloads.add(r.get("url").substring(r.get("url").lastIndexOf('/') + 1));
		for (Map<String, String> r : list("orders")) {
			int days = Integer.parseInt(r.get("days"));
			Order o = newOrder(r.get("acct"), day(days));
			o.note = r.get("note");
			for (String l : r.get("lines").split(",")) {
				int n = Integer.parseInt(l.split(":")[1]);
				o.lines.put(l.split(":")[0], new int[] {n, n});
			}
			if (days == 0)
				accts.get(o.acct).cur = o.coNum;
		}
	}

	List<Map<String, String>> list(String name) {
		return seed.getOrDefault(name, List.of());
	}

	Map<String, String> one(String name) {
		return list(name).get(0);
	}

	Order newOrder(String acct, String date) {
		Order o = new Order();
		o.coNum = date + String.format("%04d", ++seq);
		o.acct = acct;
		o.date = date;
		o.time = now("HHmmss");
		o.note = "手机订货";
		orders.put(o.coNum, o);
		return o;
	}

	int lmt(Acct a, Map<String, String> it) {
		return Integer.parseInt(it.getOrDefault("D", a.get("lmt")));
	}

	double amt(Map<String, int[]> lines) {
		double t = 0;
		for (Map.Entry<String, int[]> e : lines.entrySet())
			t += e.getValue()[1] * Double.parseDouble(items.get(e.getKey()).get("E"));
		return t;
	}

	static int sum(Map<String, int[]> lines, int col) {
		int t = 0;
		for (int[] v : lines.values())
			t += v[col];
		return t;
	}

	boolean pwdOk(Acct a, String plain) {
		return plain != null && md5(plain + MD5_KEY).equals(a.hash);
	}

	String token() {
		return String.format("%032x", new java.math.BigInteger(128, rnd));
	}

	String host() {
		return "127.0.0.1:" + port();
	}

	String base() {
		return "http://" + host();
	}

	static String day(int plus) {
		return LocalDate.now().plusDays(plus).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	static String now(String pattern) {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}

	/** JSON object from key/value pairs: String values are quoted, others inserted raw, nulls left out. */
	static String obj(Object... kv) {
		StringJoiner j = new StringJoiner(",", "{", "}");
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] != null)
				j.add(q((String) kv[i]) + ":" + (kv[i + 1] instanceof String ? q((String) kv[i + 1]) : kv[i + 1]));
		return j.toString();
	}

	static String obj(Map<String, String> m) {
		List<Object> kv = new ArrayList<>();
		m.forEach((k, v) -> Collections.addAll(kv, k, v));
		return obj(kv.toArray());
	}

	static StringBuilder arr(List<String> objs) {
		return new StringBuilder("[" + String.join(",", objs) + "]");
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Reply text(String s) {
		return new Reply("text/plain; charset=UTF-8", s.getBytes(UTF_8));
	}

	static Reply kv(KV k) {
		return text(k.b.toString());
	}

	static Reply kv(String code, String msg) {
		return kv(new KV(code, msg));
	}

	static Reply json(String s) {
		return new Reply("application/json; charset=UTF-8", s.getBytes(UTF_8));
	}

	static Reply xsm(String code, String msg, String dataset) {
		return new Reply("text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><XSM CODE=\"" + code + "\" MSG=\""
				+ xml(msg) + "\" TRANS_TIME=\"" + now("yyyyMMddHHmmss") + "\"><DATASET " + dataset + "/></XSM>").getBytes(UTF_8));
	}

	static Reply png(String name) {
		BufferedImage im = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 48 * 48; i++)
			im.setRGB(i % 48, i / 48, name.hashCode() & 0x7f7f7f | 0x404040);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			ImageIO.write(im, "png", b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return new Reply("image/png", b.toByteArray());
	}
}
