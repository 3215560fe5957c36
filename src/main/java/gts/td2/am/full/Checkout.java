package gts.td2.am.full;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;

import com.marketbilling.BillingService;
import com.marketbilling.Consts;
import com.marketbilling.PurchaseDatabase;
import com.marketbilling.PurchaseObserver;
import com.marketbilling.ResponseHandler;

import peldelin.AddOn.GTActivity;
import peldelin.AddOn.InAppBillingManager;

import gts.third.TalkingDataActivity;
import gts.third.Tools;

import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxMessages;

public class Checkout {

	private static final String TAG = "CheckOut";

	private static BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private Handler mHandler;
	ttt app;

	private static final String DB_INITIALIZED = "db_initialized";
	static Handler myHandler;

	public Checkout() {

		mHandler = new MyHandler();
		// Static and replaced by every new Checkout, so the observer and static callers use the
		// latest instance's handler.
		myHandler = new MyHandler();
	}

	public static boolean bSuport = false;
	public static int myId = 0;

	void initCheckout(ttt ap) {

		this.app = ap;

		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(myHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(app);

		// Create the PurchaseDatabase and observer objects
		// Gets a reference to the database
		mPurchaseDatabase = new PurchaseDatabase(app);

		// Associates the PurchaseObserver with the ResponseHandler
		ResponseHandler.register(mDungeonsPurchaseObserver);
		// Confirms IAB support
		// This is the first step in initializing the mBillingService instance
		// Calling checkBillingSupported() causes onBillingSupported() to be
		// called
		// when Google Play returns a response to the
		// CHECK_BILLING_SUPPORTED_ACTION
		mBillingService.checkBillingSupported();

	}

	protected void onStart() {
		// Registered again here because onStop unregisters the observer.
		ResponseHandler.register(mDungeonsPurchaseObserver);
		initializeOwnedItems();
	}

	/**
	 * Called when the host activity is no longer visible.
	 */
	void onStop() {
		// Unregister the PurchaseObserver.
		ResponseHandler.unregister(mDungeonsPurchaseObserver);
	}

	/**
	 * If the database has not been initialized, we send a RESTORE_TRANSACTIONS
	 * request to Android Market to get the list of purchased items for this
	 * user. This happens if the application has just been installed or the user
	 * wiped data. We do not want to do this on every startup, rather, we want
	 * to do only when the database needs to be initialized.
	 */
	private void restoreDatabase() {
		SharedPreferences prefs = app.getPreferences(Context.MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		// The flag is set only after a RESULT_OK restore response, so a failed restore is retried
		// on the next supported check.
		if (!initialized) {
			mBillingService.restoreTransactions();
		}
	}

	/**
	 * Creates a background thread that reads the database and initializes the
	 * set of owned items.
	 */
	private void initializeOwnedItems() {
		// Runs the database query off the calling thread; each onStart starts a new thread.
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
			}
		}).start();
	}

	/**
	 * Reads the set of purchased items from the database in a background
	 * thread and logs them.
	 */
	private void doInitializeOwnedItems() {

		Tools.GTLOGE("doInitializeOwnedItems", "in 0");

		Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
		// Returning here leaves nothing loaded; the next onStart starts a fresh read.
		if (cursor == null) {
			// This shouldn't happen, but if it does, then try again
			// next time.
			Tools.GTLOGE("doInitializeOwnedItems", "return 1");
			return;
		} else {
			Tools.GTLOGE("doInitializeOwnedItems", "add product 2");
			// A set, so a product id repeated across rows is kept once.
			final Set<String> ownedItems = new HashSet<String>();
			try {

				// Throws if the cursor has no "_id" column; the finally block still closes the
				// cursor.
				int productIdCol = cursor
						.getColumnIndexOrThrow("_id");

				Tools.GTLOGE("doInitializeOwnedItems", "productIdCol:"
						+ productIdCol);
				while (cursor.moveToNext()) {
					String productId = cursor.getString(productIdCol);
					ownedItems.add(productId);
					Tools.GTLOGE("doInitializeOwnedItems", "productId:"
							+ productId);
				}
			} finally {
				// Closed in finally so the cursor is released even when reading a row throws.
				cursor.close();
			}

			mHandler.post(new Runnable() {
				public void run() {
				}
			});
		}
	}

	private void prependLogEntry(CharSequence cs) {
		SpannableStringBuilder contents = new SpannableStringBuilder(cs);
		contents.append('\n');

	}

	/**
	 * A {@link PurchaseObserver} is used to get callbacks when Android Market
	 * sends messages to this application.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {

		public DungeonsPurchaseObserver(Handler handler) {
			super(app, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
		}

		public void onBillingSupported(boolean supported) {

			Tools.GTLOGE(TAG, "supported: " + supported);
			if (supported) {

				bSuport = true;
				restoreDatabase();

			} else {

				bSuport = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			Tools.GTLOGE(TAG, "onPurchaseStateChange() itemId: " + itemId
					+ " developerPayload: " + purchaseState);

			if (developerPayload == null) {
				logProductActivity(itemId, purchaseState.toString());
			} else {
				logProductActivity(itemId, purchaseState + "\n\t"
						+ developerPayload);
			}

			if (purchaseState == Consts.PurchaseState.PURCHASED) {
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			Tools.GTLOGE(TAG, request.mProductId + ": " + responseCode);
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Tools.GTLOGE(TAG,
						"purchase was successfully sent to server");

				// Called only for RESULT_OK; cancel and failure responses are logged and grant
				// nothing.
				addCoins(request);

			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Tools.GTLOGE(TAG, "user canceled purchase");
				Tools.GTLOGE("addCoins",
						"request.request.getClass().getName()"
								+ request.getClass().getName());
				Tools.GTLOGE("addCoins", "request.request.toString()"
						+ request.toString());
				Tools.GTLOGE("addCoins", "request.mProductId:"
						+ request.mProductId);
			} else {
				Tools.GTLOGE(TAG, "purchase failed");
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Tools.GTLOGE(TAG, "completed RestoreTransactions request");
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = app.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				// commit() writes synchronously, so the flag is stored before this callback
				// returns.
				edit.commit();

			} else {
				Tools.GTLOGE(TAG, "RestoreTransactions error: "
						+ responseCode);
			}
		}
	}

	private void logProductActivity(String product, String activity) {
	}

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {

			case 10:
				// Without billing support the dialog is shown and the bundle is never read.
				if (InAppBillingManager.IsBillingSupported() == false) {
					Tools.GTLOGE("Cocos2dTest", "showdialog");
					app.showDialog(2);
					break;
				}
				// Messages with what == 10 must carry the product id under "pid".
				Bundle bd = msg.getData();
				String pid = bd.getString("pid");
				bd.getString("dev");
				GTActivity.buyItem(pid);
				break;
			default:

			}
		}

	}

	public static void buyGoldbyCheckOut(int price) {

		// Kept static so addCoins can match the later purchase response against this index.
		myId = price;
		TalkingDataActivity.onEventClickPay(" " + price);

		// The product id is "t" plus the index, e.g. index 2 gives "t2".
		String pid = "t" + price;


		GTActivity.buyItem(pid);

		double p = 0;
		int mcount = 0;
		// Index to list price and coin amount for analytics, e.g. 2 reports 4.99 and 260000;
		// indices outside 0..6 report 0 and 0.
		switch (price) {
		case 0:
			p = 0.99;
			mcount = 50000;
			break;
		case 1:
			p = 1.99;
			mcount = 100000;
			break;
		case 2:
			p = 4.99;
			mcount = 260000;
			break;
		case 3:
			p = 9.99;
			mcount = 550000;
			break;
		case 4:
			p = 29.99;
			mcount = 1800000;
			break;
		case 5:
			p = 49.99;
			mcount = 3750000;
			break;
		case 6:
			p = 99.99;
			mcount = 10000000;
			break;

		default:
			break;
		}
		Tools.GTLOG("Checkout", " onchargestart");
		// The order id is the product id with orderTime() appended, so repeat buys of one product
		// get distinct ids.
		TalkingDataActivity.onChargeStart(pid+TalkingDataActivity.orderTime(), pid, p, mcount);
	
		
	}

	public void addCoins(BillingService.RequestPurchase request) {

		Tools.GTLOGE("addCoins", "request.mProductId:" + request.mProductId);
		Tools.GTLOG("Checkout", "chargeEnd:" + myId);
		TalkingDataActivity.onChargeEnd();

		// Grants the reward only when the returned product id equals "t" plus the index stored by
		// the latest buyGoldbyCheckOut call; a response for any other product falls through
		// silently.
		if (request.mProductId.compareTo("t" + myId) == 0) {

			Tools.GTLOGE("ad", "buy remove ad!");
			Cocos2dxMessages.SendMessgesI(1, -1);

			ttt.callJavaFunc_showOrHideAds(false);

			Cocos2dxMessages.SendMessgesI(3, myId);

		}
	}
	
	
	
	

}
