package gts.third;


import com.tendcloud.tenddata.TalkingDataGA;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import peldelin.AddOn.GTActivity;

/**
 * The analytics layer of the game's activity: it reports the sessions of the activity and the
 * events the engine and the pay paths name to TalkingData.
 */
public class TalkingDataActivity extends GTActivity {

	/** The channel the game is published on; MyApplication starts TalkingData with the same one. */
	public static String channelId = "UC";

	/** The order started by onChargeStart, reported as paid by onChargeEnd. */
	static String sChargeOrderId = "";

	@Override
	public void onResume() {
		super.onResume();
		// Reports the session with this activity. It must stay paired with the call in onPause.
		TalkingDataGA.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		TalkingDataGA.onPause(this);
	}

	/** The engine's mission event (code 15 "mission,event,detail"). */
	public static void onMissionEvent(String mission, String event, String detail) {
		// The keys are the parameter names the event is reported with.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mission", mission);
		map.put("event", event);
		map.put("detail", detail);
		TalkingDataGA.onEvent("mission", map);
	}

	/** The engine's currency use (code 16 "type,amount,left,item"). */
	public static void onCurrencyUse(int type, int amount, int left, String item) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", type);
		map.put("amount", amount);
		map.put("left", left);
		map.put("item", item);
		TalkingDataGA.onEvent("currency_use", map);
	}

	/** A tap on a pay button; id names the goods. */
	public static void onEventClickPay(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		TalkingDataGA.onEvent("click_pay", map);
	}

	/** The time an order is started, to make its order id unique. */
	public static String orderTime() {
		// Locale.US keeps the 14 digits ASCII whatever the device locale. Precision is one second.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
	}

	/**
	 * Records orderId for onChargeEnd. A second start before the end replaces it, so charge_end
	 * reports only the latest order.
	 */
	public static void onChargeStart(String orderId, String iapId, double price, int value) {
		sChargeOrderId = orderId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("order", orderId);
		map.put("iap", iapId);
		map.put("price", price);
		map.put("value", value);
		TalkingDataGA.onEvent("charge_start", map);
	}

	/** The order started last is paid. */
	public static void onChargeEnd() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Not cleared here, so a second onChargeEnd reports the same order again.
		map.put("order", sChargeOrderId);
		TalkingDataGA.onEvent("charge_end", map);
	}
}
