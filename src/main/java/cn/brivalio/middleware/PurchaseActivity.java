/*
 * Runs Google Play in-app billing for the game through a static IabHelper that is set up when the
 * activity is created. If setup succeeds, bSupportIAP is set and the inventory of SKUs t1 to t8 is
 * queried. The first owned purchase whose payload matches is consumed. buyGoldbyCheckOut stores
 * the chosen id in static myId and launches the purchase flow. The purchase callback checks the
 * payload and passes the receipt to ttt.billingCheck.endPay. addCoins reads myId and payStle to
 * send grant messages to the Cocos2d-x side, then queries the inventory again.
 */
package cn.brivalio.middleware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.brivalio.middleware.util.IabHelper;
import cn.brivalio.middleware.util.IabResult;
import cn.brivalio.middleware.util.Inventory;
import cn.brivalio.middleware.util.Purchase;
import cn.brivalio.middleware.util.SkuDetails;

import peldelin.AddOn.GTActivity;

import gts.td2.am.full.R;
import gts.td2.am.full.ttt;
import gts.third.TalkingDataActivity;
import gts.third.Tools;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxMessages;

public class PurchaseActivity extends GTActivity  {
	// Debug tag, for logging
	private static final String TAG = "inApp";
	private static final String SKU_GAS_1 = "t1";

	public static Activity activity = null;
	public static Context mCtx = null;
	private TextView total_gas,buy_gas;
	// 内购辅助类
	public static IabHelper mHelper;
	// 公钥
	private String base64EncodedPublicKey;
		
	// 用于确认购买成功的token.
	private String payload = "gts.td2.am.full"; 

	// 与Google play请求标识符.
	public static final int RC_REQUEST = 10001;
	private ArrayList<String> list;
	private int total = 0;
	
	///////////////////////////////////////////////////////////
	// User-controllable "Premium"
	boolean mIsPremium = false;

	// Flag for subscription status
	boolean mSubscribedToInfiniteGas = false;
	
	/**
	 * Set to true only when helper setup succeeds, and set to false when setup fails.
	 */
	public static boolean bSupportIAP = false;
	
	/**
	 * Holds the product id of the latest purchase that was started. getPdtPrice, getPdtValue and
	 * addCoins all read it, so buyGoldbyCheckOut must set it first.
	 */
	public static int myId = 0;
	
	/**
	 * When 0, addCoins grants only if the SKU matches myId. When 1, it grants arenaValue whatever
	 * the SKU. Any other value grants nothing, but the inventory is still queried again.
	 */
	public static int payStle = 0;
	
	public static int arenaValue = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		
		initData();
	}
	
	private void initData(){
		activity = this;
		
		base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// 创建辅助类，并启用debug模式
		Tools.d(TAG, "创建IAB helper...");
		// The helper must exist before startSetup. onActivityResult and onDestroy also use it.
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);

		// 启动安装...
		Tools.d(TAG, "开始初始化数据...");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Tools.d(TAG, "初化完成.");

				if (!result.isSuccess()) {
					// 内购不可用.
					complain("IAP not setup result:" + result);
					bSupportIAP = false;
					return;
				}
				bSupportIAP = true;

				Tools.d(TAG, "初始化in-app biling成功. 查询我们已购买的物品..");
				
								
				list = new ArrayList<String>();
				// Only the t-prefixed SKUs t1 to t8 are queried; the gift SKUs are not in this
				// list.
				for(int i =1;i<=8;i++){
					list.add("t"+i);
				}
				
				mHelper.queryInventoryAsync(mGotInventoryListener, list);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Tools.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + 
				data);
		
		// handleActivityResult returns true when the result belongs to the helper's pending
		// purchase. Any other result goes to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Tools.d(TAG, "onActivityResult结果已被IABUtil处理.");
		}
	}

	/** 这个方法用来验证payload */
	boolean verifyDeveloperPayload(Purchase p) {
		// The purchase must carry the same payload string that launchPurchaseFlow sent. The
		// comparison ignores case, and a null payload fails it.
		String payload = p.getDeveloperPayload();
		Tools.e(TAG, "p.getDeveloperPayload(): "+payload);
		//自定义你自己的验证，返回true表示通过，否则反之。
		return this.payload.equalsIgnoreCase(payload);
	}
	
	public static void setWaitScreen(boolean set) {
	}

	void complain(String message) {
		Tools.e(TAG, "**** complain: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Tools.d(TAG, "弹出错误框: " + message);
		bld.create().show();
	}

	/*
	 // 查询后的消耗
	 对用户购买的产品发出一个消耗请求。只有这样Google Play服务器才知道你把"具体用户"的购买状态给改为已消耗，
	 这样他们才会把"具体用户"所购买的产品提供给第三方应用处理，也就是customer.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, 
				                             Inventory inventory) {
			
			Tools.d(TAG, "查询操作完成");
			if (result.isFailure()) {
				// 处理错误
				complain("IAP check inventory fail");
				return;
			}
			
			Tools.d(TAG, "查询成功！");
			for(int i = 1;i<=8;i++) {
				String pid = "t"+i;
				SkuDetails skuDetails = inventory.getSkuDetails(pid);
				if(skuDetails != null) {
					Tools.e(TAG, "skuDetails my:"+skuDetails);
				}
				Purchase gasPurchase = inventory.getPurchase(pid);
			    if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
			    	Tools.e(TAG, "属于SKU_GAS");
					Tools.e(TAG, "属于SKU_GAS");
			        // Consumes the first verified purchase, then returns. Any other owned items
			        // wait for the next query, which addCoins starts.
			        mHelper.consumeAsync(inventory.getPurchase(pid), 
		                    mConsumeFinishedListener);
						return;
			    }
			}
			
			// 已经查询完成，UI线程可以执行，否则需要将查询完成的信息传递给UI线程去执行。 
			Tools.d(TAG, "查询完成; 接下来可以操作UI线程了..");
		}
	};
	
    //购买完成回调
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Tools.d(TAG, "购买操作完成: " + result 
					+ ", 购买的产品: " + purchase);
			
			result.getResponse();
		    // The null check must come first, because the failure branch below reads
		    // purchase.getItemType().
		    if(purchase == null){
				Tools.e(TAG, "purchase null");
				return;
			}

			if(result.isFailure()) {
				complain("purchase failure type:" + purchase.getItemType());
				setWaitScreen(false);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("purchase failure verify");
				setWaitScreen(false);
				
				callBillingFailedFunction(purchase.getItemType());
				
				return;
			}
			
			Tools.d(TAG, "购买成功.");
		    
			// Sends the raw JSON and signature, together with the IMEI, to the order-control URL
			// with act=endpay. The purchase is not granted here.
			ttt.billingCheck.endPay( ttt.ctx.getString(R.string.url_ordercontrol)+"?act=endpay", 
					ttt.cImei, 
					purchase.getOriginalJson(),
					purchase.getSignature(),
					purchase,
					0,
					null
	                );
			
							
			Tools.e("Purchase", "signature:"+purchase.getSignature());
			Tools.e("Purchase", "signdata:"+purchase.getOriginalJson());
		}
	};
	
	/**
	 * Looks up the price for myId, which is passed as the price to onChargeStart. For example,
	 * myId 3 gives 4.99. Ids 9, 0 and unlisted ids give 0.
	 */
	public static float getPdtPrice(){
		float price = 0;
		switch(myId) {
		case 1:
			price = 0.99f;
			break;
		case 2:
			price = 1.99f;
			break;
		case 3:
			price = 4.99f;
			break;
		case 4:
			price = 9.99f;
			break;
		case 5:
			price = 19.99f;
			break;
		case 6:
			price = 29.99f;
			break;
		case 7:
			price = 49.99f;
			break;
		case 8:
			price = 99.99f;
			break;
		case 10:
			price = 0.99f;
			break;
		case 11:
			price = 1.99f;
			break;
		case 12:
			price = 4.99f;
			break;
		}

		return price;
	}
	
	/**
	 * Looks up the amount for myId, which is passed as the value to onChargeStart. For example,
	 * myId 3 gives 260000. Ids 10 to 12 repeat the amounts of ids 1 to 3, and unlisted ids give 0.
	 */
	public static int getPdtValue(){
		int value = 0;
		switch(myId) {
		case 1:
			value = 50000;
			break;
		case 2:
			value = 100000;
			break;
		case 3:
			value = 260000;
			break;
		case 4:
			value =  550000;
			break;
		case 5:
			value =  1150000;
			break;
		case 6:
			value = 1800000;
			break;
		case 7:
			value =  3750000;
			break;
		case 8:
			value =  10000000;
			break;
		case 10:
			value =  50000;
			break;
		case 11:
			value =  100000;
			break;
		case 12:
			value =  260000;
			break;
		}
		return value;
	}

    // 购买
	public void buyGoldbyCheckOut(int id) {
		
		// Returns silently while another helper operation runs, so myId keeps its previous value.
		if (mHelper.mAsyncInProgress) {
			return;
		}
		
		myId = id;
		
		TalkingDataActivity.onEventClickPay(" "+id);

		// Ids below 10 map to "t" plus the id. Ids 10 and up map to gift SKUs, so 10 becomes
		// "gift1" and 12 becomes "gift3".
		String pid = "t" + id;
		if(id >= 10)//礼包
			pid = "gift"+(id-10 + 1); 
		setWaitScreen(true);
		Tools.d(TAG, "执行购买“SKU_GAS”方法：launchPurchaseFlow()"+" pid"+pid);
		mHelper.launchPurchaseFlow(activity, pid, RC_REQUEST, 
				                   mPurchaseFinishedListener, payload);
		
		// Both lookups read the myId set above, so they describe the product just launched.
		double price = getPdtPrice();
		int value = getPdtValue();
		Tools.GTLOGE("Checkout", " onchargestart");
		// The order id joins the SKU with orderTime(), for example "t3" followed by that time
		// string.
		TalkingDataActivity.onChargeStart(pid+TalkingDataActivity.orderTime(), pid, price, value);
		
	}
	
	public void addCoins(Purchase request) {
		Tools.GTLOGE("addCoins", "request.mProductId:"+request.getSku());
 		TalkingDataActivity.onChargeEnd();
		if(payStle == 0){
			// A compareTo result of 0 means an exact match. For myId 11, "t11" fails here and
			// "gift2" matches below.
			if(request.getSku().compareTo("t"+myId) == 0){
					
				Tools.GTLOGE("ad", "buy remove ad!");
				// Sends the same messages as the gift branch: 1 with -1, ads hidden, then 3 with
				// the product id.
				Cocos2dxMessages.SendMessgesI(1, -1);
				
				ttt.callJavaFunc_showOrHideAds(false);
				Cocos2dxMessages.SendMessgesI(3, myId);
	
			}
			else if(request.getSku().compareTo("gift"+(myId-10+1)) == 0)
			{
				Cocos2dxMessages.SendMessgesI(1, -1);
				
				ttt.callJavaFunc_showOrHideAds(false);
				Cocos2dxMessages.SendMessgesI(3, myId);
			}
		}else if(payStle == 1){
			Tools.GTLOGE("ad", "buy remove ad!");
			Cocos2dxMessages.SendMessgesI(1, -1);
			ttt.callJavaFunc_showOrHideAds(false);
			Cocos2dxMessages.SendMessgesI(3, arenaValue);
		}

			// Querying again lets mGotInventoryListener consume the purchase just granted, so it
			// can be bought again.
			list = new ArrayList<String>();
			for(int i =1;i<=8;i++){
				list.add("t"+i);
			}
			mHelper.queryInventoryAsync(mGotInventoryListener, list);
	}
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {	
			Tools.d(TAG, "消耗操作完成. 产品为: " + purchase + ", 结果: " + result);

			// A failed consume is only logged; the item stays owned until a later query consumes
			// it.
			if (result.isSuccess()) {
				Tools.d(TAG, "消耗成功！");
			}
			else {
				complain("consume failure");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// destroy in-app biling helper
		if (mHelper != null){
			// Disposing and clearing the static helper ends the billing connection together with
			// this activity.
			mHelper.dispose();
			mHelper = null;
		}
	}


}
