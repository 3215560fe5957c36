package gts.third.ltv;

import android.content.Context;

import gts.third.Tools;

import lanlavia.com.xhttpAsync;

/**
 * Reports the player's login to the LTV server: one GET of the login address plus the device id.
 */
public class LtvNetManager implements xhttpAsync.OnCompleteListener, xhttpAsync.OnErrorListener {

	xhttpAsync httpAsync;
	Context context;

	/**
	 * Must run before loginInfo, which uses httpAsync.
	 */
	public void init(Context context)
	{
		this.context = context;
		httpAsync = new xhttpAsync(2, 10000);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
	}

	public void loginInfo(String url, String imei)
	{
		Tools.GTLOGE("trace", "ltv login imei = " + imei);
		// imei is appended as is, so url must end where the id belongs.
		httpAsync.get(0, url + imei);
	}

	public void onComplete(xhttpAsync manager, Object content, int hash, int type)
	{
		// The answer is only logged, and so are errors.
		Tools.GTLOGE("trace", "ltv login answer = " + content);
	}

	public void onError(xhttpAsync manager, Exception e, int hash, int type)
	{
		Tools.GTLOGE("trace", "ltv login failed: " + e);
	}
}
