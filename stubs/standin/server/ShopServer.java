/*
 * Part of the server stand-in: the shop's billing server (MainActivity.cUrlPra and
 * ConfirmService.cUrlPra, both ".../generalpay/"): xml/alert.xml and interface.php?act=...
 * It keeps an RSA key pair (the public key goes out as new_yek), its three pay channels and every
 * order it is sent. Values marked enc are base64 of private-key RSA/ECB/PKCS1 blocks; a sign
 * decrypts to "k=v&k=v". Orders stay unpaid: only a test's own call to
 * markPaid(orderSn) pays one.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ShopServer implements StandInServer.Route {

	/** One order as create_order stored it. */
	public static class Order {
		public String orderSn, gameKey, imei, channel, cardValue, goodsId, goodsNum, createTime;
		public boolean paid, confirmed;
	}

	/** Channel id, name, order_type, card values and the goods each gives. */
	static final String[][] CHANNELS = {
			{"3", "充值卡支付", "SZX", "10,30,50,100", "100,300,500,1000", "请输入充值卡的卡号和密码"},
			{"1", "支付宝支付", "ALIPAY", "1,6,30", "10,60,300", "支付宝安全支付"},
			{"2", "MO9先玩后付", "MO9", "2,5,10", "20,50,100", "MO9先玩后付，下月再付款"},
	};

	static final String ALERTS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<alerts>\n"
			+ "<alert name=\"WAIT_BUYER_PAY\" value=\"订单尚未支付，请重试！\"/>\n"
			+ "<alert name=\"ORDER_NOT_EXIST\" value=\"订单不存在！\"/>\n"
			+ "<alert name=\"PARAM_ERROR\" value=\"参数错误！\"/>\n"
			+ "<alert name=\"REPEAT_ORDER\" value=\"订单重复！\"/>\n"
			+ "<alert name=\"SERVICE_ERROR\" value=\"服务器繁忙，请稍后再试！\"/>\n"
			+ "<alert name=\"NO_PAY_CHANNEL\" value=\"没有此支付渠道！\"/>\n"
			+ "<alert name=\"PAY_CLOSED\" value=\"支付已关闭！\"/>\n"
			+ "<alert name=\"ALIPAY_CLOSED\" value=\"支付宝支付已关闭！\"/>\n"
			+ "<alert name=\"MO9_CLOSED\" value=\"MO9支付已关闭！\"/>\n"
			+ "</alerts>\n";

	static final KeyPair KEYS;
	static {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KEYS = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static final Map<String, Order> ORDERS = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
	/** Each confirm_again_new as "orderSn stock". */
	public static final List<String> confirms = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Stores an unpaid order; the order_sn is the shop's
	 * "game_dateb_imei_value_goodsid_channel_key".
	 */
	public static Order addOrder(String orderSn, String gameKey, String goodsNum) {
		String[] f = orderSn.split("_");
		Order o = new Order();
		o.orderSn = orderSn;
		o.gameKey = gameKey;
		o.imei = f[2];
		o.cardValue = f[3];
		o.goodsId = f[4];
		o.channel = f[5];
		o.goodsNum = goodsNum;
		o.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ORDERS.put(orderSn, o);
		System.out.println("[shop server] new order " + orderSn);
		return o;
	}

	/** Pays an order (as the payment provider's notice would); false if there is no such order. */
	public static boolean markPaid(String orderSn) {
		Order order = ORDERS.get(orderSn);
		if (order == null) return false;
		order.paid = true;
		System.out.println("[shop server] paid " + orderSn);
		return true;
	}

	public static Order order(String orderSn) {
		return ORDERS.get(orderSn);
	}

	/** The public key as new_yek sends it. */
	public static String publicKey() {
		return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
	}

	/** base64 of the private key's RSA/ECB/PKCS1 blocks, as the shop decrypts with the public key. */
	public static String enc(String text) throws IOException {
		return Base64.getEncoder().encodeToString(
				blocks(Cipher.ENCRYPT_MODE, KEYS.getPrivate(), text.getBytes(StandardCharsets.UTF_8)));
	}

	public StandInServer.Reply handle(StandInServer.Request request) throws IOException {
		String path = request.uri.getPath();
		if (!path.startsWith("/generalpay/")) return null;
		if (path.endsWith("/xml/alert.xml")) {
			return new StandInServer.Reply(200, "text/xml; charset=utf-8", ALERTS.getBytes(StandardCharsets.UTF_8));
		}
		Map<String, String> p = request.params();
		String act = String.valueOf(p.get("act"));
		System.out.println("[shop server] " + act + " " + p);
		String answer;
		if (act.equals("get_unconfirm_order_list")) answer = unconfirmList(p.get("imei"), p.get("game_key"));
		else if (act.equals("get_pay_card")) answer = payCard();
		else if (act.equals("create_order")) answer = createOrder(p.get("req_data"));
		else if (act.equals("get_order_status_new")) answer = orderStatus(p.get("order_sn"), "ORDER_WAIT_RESULT");
		else if (act.equals("get_order_status")) answer = orderStatus(p.get("order_sn"), "WAIT_BUYER_PAY");
		else if (act.equals("get_lastest_order_list")) answer = lastOrders(p.get("imei"), p.get("game_key"));
		else if (act.equals("confirm_again_new")) answer = confirm(p.get("order_sn"), p.get("goods_stock"));
		else return null;
		System.out.println("[shop server] answers " + answer);
		return StandInServer.Reply.text(answer);
	}

	/** Paid orders of this device and game that the game has not confirmed yet. */
	String unconfirmList(String imei, String gameKey) throws IOException {
		List<Object> list = new ArrayList<Object>();
		for (Order o : orders()) {
			if (!o.paid || o.confirmed || !o.imei.equals(imei) || !o.gameKey.equals(gameKey)) continue;
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("order_sn", o.orderSn);
			row.put("create_time", o.createTime);
			row.put("trade_status", "TRADE_SUCCESS");
			row.put("order_amt", o.cardValue);
			row.put("goods_id", o.goodsId);
			row.put("goods_num", o.goodsNum);
			row.put("sign", enc("order_sn=" + o.orderSn + "&order_amt=" + o.cardValue
					+ "&trade_status=TRADE_SUCCESS&goods_id=" + o.goodsId));
			list.add(row);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("order_nums", String.valueOf(list.size()));
		reply.put("new_version", "1");
		reply.put("new_yek", publicKey());
		reply.put("list", list);
		return JSONValue.toJSONString(reply);
	}

	String payCard() throws IOException {
		List<Object> list = new ArrayList<Object>();
		for (String[] c : CHANNELS) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("id", c[0]);
			row.put("name", c[1]);
			row.put("disclaimer", c[5]);
			row.put("price", enc(c[3]));
			row.put("goods_ratio", enc(c[4]));
			row.put("order_type", c[2]);
			row.put("channel_id", c[0]);
			list.add(row);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("pay_notice", "客服电话：400-000-0000&客服QQ：10000");
		reply.put("list", list);
		return JSONValue.toJSONString(reply);
	}

	/** req_data: base64 (its "+" sent as "goodteam") of public-key blocks of the URL-encoded JSON order. */
	String createOrder(String reqData) throws IOException {
		JSONObject json;
		try {
			byte[] cipher = Base64.getMimeDecoder().decode(reqData.replace("goodteam", "+"));
			String plain = new String(blocks(Cipher.DECRYPT_MODE, KEYS.getPrivate(), cipher), StandardCharsets.UTF_8);
			json = (JSONObject) JSONValue.parse(URLDecoder.decode(plain, "UTF-8"));
		} catch (Exception e) {
			return "PARAM_ERROR";
		}
		System.out.println("[shop server] order " + json);
		String sn = (String) json.get("order_sn");
		String[] f = sn == null ? new String[0] : sn.split("_");
		if (f.length < 6) return "PARAM_ERROR";
		String[] channel = null;
		for (String[] c : CHANNELS) if (c[0].equals(f[5])) channel = c;
		if (channel == null || !channel[2].equals(json.get("card_type"))) return "NO_PAY_CHANNEL";
		int i = java.util.Arrays.asList(channel[3].split(",")).indexOf(json.get("card_value"));
		if (i < 0 || !channel[4].split(",")[i].equals(json.get("goods_num"))) return "PARAM_ERROR";
		if (channel[0].equals("3") && (isEmpty(json.get("card_no")) || isEmpty(json.get("card_pwd")))) return "PARAM_ERROR";
		if (ORDERS.containsKey(sn)) return "REPEAT_ORDER";
		Order o = addOrder(sn, (String) json.get("game_key"), (String) json.get("goods_num"));
		String notify = "http://pay.shopvendor.example/generalpay/notify.php";
		if (o.channel.equals("1")) {
			return enc("partner=\"2088000000000000\"&seller=\"pay@shopvendor.example\"&out_trade_no=\"" + sn
					+ "\"&subject=\"" + o.goodsNum + "\"&body=\"goods " + o.goodsId + "\"&total_fee=\"" + o.cardValue
					+ "\"&notify_url=\"" + notify + "\"");
		}
		if (o.channel.equals("2")) {
			return enc("pay_to_email=pay@shopvendor.example&out_trade_no=" + sn + "&amount=" + o.cardValue
					+ "&currency=CNY&product_name=" + o.goodsNum + "&notify_url=" + notify);
		}
		return "P_200";
	}

	/** Paid: TRADE_SUCCESS; unpaid: the given waiting status. */
	String orderStatus(String orderSn, String unpaid) throws IOException {
		Order o = orderSn == null ? null : ORDERS.get(orderSn);
		Map<String, String> reply = new LinkedHashMap<String, String>();
		reply.put("order_sn", String.valueOf(orderSn));
		if (o == null) {
			reply.put("trade_status", "ORDER_NOT_EXIST");
			return JSONValue.toJSONString(reply);
		}
		String status = o.paid ? "TRADE_SUCCESS" : unpaid;
		reply.put("trade_status", status);
		reply.put("order_amt", o.cardValue);
		reply.put("self_goods_id", o.goodsId);
		reply.put("sign", enc("order_sn=" + o.orderSn + "&order_amt=" + o.cardValue + "&trade_status=" + status
				+ "&self_goods_id=" + o.goodsId));
		return JSONValue.toJSONString(reply);
	}

	String lastOrders(String imei, String gameKey) {
		List<Object> list = new ArrayList<Object>();
		List<Order> all = orders();
		Collections.reverse(all);
		for (Order o : all) {
			if (!o.imei.equals(imei) || !o.gameKey.equals(gameKey) || list.size() >= 10) continue;
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("order_sn", o.orderSn);
			row.put("create_time", o.createTime);
			row.put("trade_status", o.paid ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY");
			row.put("is_return_order", "0");
			list.add(row);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("order_nums", String.valueOf(list.size()));
		reply.put("list", list);
		return JSONValue.toJSONString(reply);
	}

	String confirm(String orderSn, String stock) {
		confirms.add(orderSn + " " + stock);
		Order o = orderSn == null ? null : ORDERS.get(orderSn);
		if (o == null || !o.paid) return "0";
		o.confirmed = true;
		return "1";
	}

	static List<Order> orders() {
		synchronized (ORDERS) {
			return new ArrayList<Order>(ORDERS.values());
		}
	}

	static boolean isEmpty(Object value) {
		return value == null || value.toString().trim().isEmpty();
	}

	static byte[] blocks(int mode, Key key, byte[] data) throws IOException {
		try {
			int size = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
			int block = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(mode, key);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int offset = 0; offset < data.length; offset += block) {
				out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
}
