package gts8.shop.cn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 游戏确认到货的广播(op, stock)，交给ConfirmService向服务器确认未确认的订单
 */
public class ConfirmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("test", "ConfirmReceiver onReceive");
		Intent service = new Intent(context, ConfirmService.class);
		// Passes op and stock on unchanged. A broadcast without extras still starts the service.
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		context.startService(service);
	}
}
