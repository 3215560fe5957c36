package gts8.shop.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.LinkedList;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gts8.data.ShopSearch;
import gts8.data.UnConfirm;
import gts8.data.UnConfirmHandler;
import lanlavia.com.jsnparseFactory;
import standin.server.ShopServer;

/** The rules the shop's jobs rest on: the server's signs, the redelivery sum, the create_order encoding. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest extends ShopTestBase {

	/**
	 * Waits until the shop has fetched a public key, so the signs below can be checked.
	 */
	LogoMovie logo() throws Exception {
		open("1,金币");
		until(() -> app().logoMovie != null && MainActivity.DEFAULT_PUBLIC_KEY.length() > 0);
		return app().logoMovie;
	}

	/** What the check hands the game (UCONTENT) for one order-status answer. */
	String afterStatus(LogoMovie logo, String amt, String sign) throws Exception {
		ShopSearch search = new ShopSearch();
		search.set_Order_sn("sn1");
		search.set_Trade_status("TRADE_SUCCESS");
		search.set_Order_amt(amt);
		search.set_Self_goods_id("1");
		search.set_Sign(sign);
		LinkedList<ShopSearch> list = new LinkedList<ShopSearch>();
		list.add(search);
		logo.onComplete(null, list, 2, 2);
		// cMyPrice is read right after onComplete, before idling runs what the answer posted.
		String price = MainActivity.cMyPrice;
		shadowOf(Looper.getMainLooper()).idle();
		return price;
	}

	@Test
	public void onlyAMatchingCompleteSignPays() throws Exception {
		LogoMovie logo = logo();
		// A good sign pays out cContent (300), not the order's amount (30).
		ReaderApp.readerData.cContent = "300";
		assertEquals("300", afterStatus(logo, "30", ShopServer.enc("order_sn=sn1&order_amt=30&trade_status=TRADE_SUCCESS&self_goods_id=1")));
		assertEquals("购买成功！", toast());
		// A claimed amount of 100 against a signed 30 pays 0 and fails.
		assertEquals("0", afterStatus(logo, "100", ShopServer.enc("order_sn=sn1&order_amt=30&trade_status=TRADE_SUCCESS&self_goods_id=1")));
		assertEquals("购买失败！", toast());
		// A sign that leaves out self_goods_id pays 0.
		assertEquals("0", afterStatus(logo, "30", ShopServer.enc("order_sn=sn1&order_amt=30&trade_status=TRADE_SUCCESS")));
		// Plain base64 that the server's key did not make pays 0.
		assertEquals("0", afterStatus(logo, "30", Base64.encodeToString("order_sn=sn1".getBytes(), Base64.DEFAULT)));
	}

	UnConfirm paid(String sn, String status, String goodsId, String signedGoodsId, String num) throws Exception {
		UnConfirm order = new UnConfirm();
		order.set_Order_sn(sn);
		order.set_Trade_status(status);
		order.set_Order_amt("10");
		order.set_Self_goods_id(goodsId);
		order.set_Goods_num(num);
		// The sign names signedGoodsId, which may differ from the goods id the order claims.
		order.set_Sign(ShopServer.enc("order_sn=" + sn + "&order_amt=10&trade_status=" + status + "&goods_id=" + signedGoodsId));
		return order;
	}

	@Test
	public void redeliverySumsTheSignedPaidOrders() throws Exception {
		LogoMovie logo = logo();
		// Of the three orders, b is unpaid, so the sum is a + c = 100 + 60 = 160.
		MainActivity.NUMS = "3";
		LinkedList<UnConfirm> list = new LinkedList<UnConfirm>();
		list.add(paid("a", "TRADE_SUCCESS", "1", "1", "100"));
		list.add(paid("b", "WAIT_BUYER_PAY", "1", "1", "50"));
		list.add(paid("c", "TRADE_SUCCESS", "2", "2", "60"));
		logo.onComplete(null, list, 4, 2);
		assertEquals("160", MainActivity.cMyPrice);
		assertEquals("补发成功！", toast());
		assertEquals("a&c&", saved("unconfirm"));
		shadowOf(Looper.getMainLooper()).idle();

		// With d and e added (e is signed for goods 9 while it claims 1), the batch gives 0 and a
		// failure toast.
		list.add(paid("d", "TRADE_SUCCESS", "1", "1", "100"));
		list.add(paid("e", "TRADE_SUCCESS", "1", "9", "100"));
		logo.onComplete(null, list, 4, 2);
		assertEquals("0", MainActivity.cMyPrice);
		assertEquals("补发失败！", toast());
	}

	@Test
	public void eachJsonEntryReachesTheHandlerOnceUnderItsOwnKey() throws Exception {
		StringBuilder seen = new StringBuilder();
		// Keys inside the list's objects reach the handler as well, and an empty value still
		// arrives once.
		String answer = "{\"order_nums\":\"1\",\"list\":[{\"order_sn\":\"a\",\"sign\":\"s\"}],\"new_yek\":\"\"}";
		new jsnparseFactory(new ByteArrayInputStream(answer.getBytes("utf-8")), new UnConfirmHandler() {
			public void onElement(String key, String val) { seen.append(key + "=" + val + " "); }
		}, "utf-8");
		assertEquals("order_nums=1 order_sn=a sign=s new_yek= ", seen.toString());
	}

	/**
	 * RSA works one block at a time. With a 1024-bit key, PKCS1 encryption takes at most 117 bytes
	 * a block and decryption takes 128.
	 */
	static byte[] blocks(Cipher cipher, byte[] data, int block) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		return out.toByteArray();
	}

	@Test
	public void createOrderEncodingRoundTripsThroughThePrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		RSAEncrypt rsa = new RSAEncrypt();
		rsa.loadPublicKey(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));

		// As PayReader sends it: URL-encoded JSON, public-key blocks, base64 with "+" as "goodteam".
		String json = "{\"game_key\":\"td2general\",\"card_no\":\"1234 5678+\",\"goods_num\":\"300\",\"order_sn\":\"td2general_20240101000000b_860000000000001_30_1_3_0_0_0\"}";
		String reqData = Base64.encodeToString(rsa.encrypt(rsa.getPublicKey(), URLEncoder.encode(json).getBytes()), Base64.DEFAULT).replace("+", "goodteam");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
		byte[] sent = Base64.decode(reqData.replace("goodteam", "+"), Base64.DEFAULT);
		// 256 bytes are two 128-byte blocks, because the URL-encoded JSON is longer than the 117
		// bytes one block can hold.
		assertEquals(256, sent.length);
		assertEquals(json, URLDecoder.decode(new String(blocks(cipher, sent, 128)), "UTF-8"));

		// What the server's private key made (two blocks) reads back with the public key.
		String text = "order_sn=td2general_20240101000000b_860000000000001_30_1_3_0_0_0&order_amt=30&trade_status=TRADE_SUCCESS&self_goods_id=1";
		cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
		assertEquals(text, new String(rsa.decrypt(rsa.getPublicKey(), blocks(cipher, text.getBytes(), 117))));
	}
}
