/*
 * Dispatches integer action codes sent from native code to Java handlers, and passes int or string
 * replies back to native code. The constructor stores the shared static context that the handlers
 * use.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import gts.td2.am.full.ttt;
import gts.third.TalkingDataActivity;
import gts.third.Tools;

public class Cocos2dxMessages {

	/**
	 * Static so the static handlers can reach it; it is null until an instance is constructed,
	 * which must happen before any action that uses the context.
	 */
	public static Context mContext = null;

	public Cocos2dxMessages(Context context){
		mContext = context;
	}

	public static void SendMessgesS(int action,String data)
	{
		SendMessageToNativeS(action,data);
	}

	public static void SendMessgesI(int action,int data)
	{
		SendMessageToNativeI(action,  data);
	}
	/** c++调用Java */
	public static void GetMessageFromNativeHandle(int action, String data)
	{
		switch (action)
		{
			// The context is cast to Cocos2dxActivity here, so it must be one. The activity is
			// finished and then the whole process is ended.
			case 2:
				((Cocos2dxActivity) mContext).finish();
				Process.killProcess(Process.myPid());
				break;
			// Opens the URL in data like action 1, then also sends action 2 with value 1 back to
			// native code.
			case 3:
				Intent it=new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(data));
				mContext.startActivity(it);
				// report the result back to the native side
				SendMessgesI(2,1);
				break;
			case 1:
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(data));
				mContext.startActivity(intent);
				break;
			case 11:
				ttt.getImei();
				break;
			case 6:
				ttt.startPrice();
				break;
			case 8:
				ttt.startConfirmPayStr(data);
				break;
			case 12:
				Tools.GTLOGE("msg", "12 startConfirmPayStr:" + data);
				ttt.startConfirmPayStr(data);
				break;
			case 1000:
				ttt.gameInitSuc();
				break;
			case 1001:
				ttt.paste(3);
				break;
			case 2001:
				ttt.paste(2001);
				break;
			case 13:
				ttt.doSave();
				Tools.GTLOGE("test","cut view-----------");
				break;
			case 1002:
				ttt.phone();
				break;
			case 1003:
				ttt.fqa();
				break;
			case 9:
				Tools.GTLOGE("test","9----------check out"+data);
				ttt.startGfanPay(data);
				break;
			case 1004:
				ttt.showTermofuse();
				break;
			case 5:
				ttt.onShare(mContext);
				break;
			case 10:
				ttt.onShareWithScore(mContext, data);
				break;
			case 2000:
				ttt.onShareInviteCode(mContext,data);
				break;
			case 15:
				// data is comma-separated, and the first three fields are passed in order; for
				// example "a,b,c" gives a, b and c.
				String sMission[] = data.split(",");
				TalkingDataActivity.onMissionEvent(sMission[0], sMission[1],  sMission[2]);
				break;
			case 16:
				Tools.e("message 16", "content:"+data);
				String currencyUse[] = data.split(",");
				Tools.e("message 16", "currencyUse:"+java.util.Arrays.toString(currencyUse));
				// Needs four fields, the first three numeric; for example "1,2,3,gold" gives 1, 2,
				// 3 and "gold", and a non-number throws NumberFormatException.
				TalkingDataActivity.onCurrencyUse(Integer.valueOf(currencyUse[0]), Integer.valueOf(currencyUse[1]),
						Integer.valueOf(currencyUse[2]),currencyUse[3]);
				break;
			case 4:
				ttt.startYoumi();
				break;
			case 14:
				ttt.doExit();
				break;
			default:
				break;
		}
	}

	/**
	 * Implemented in native code; the public SendMessgesI and SendMessgesS methods forward to
	 * these two.
	 */
	private static native void SendMessageToNativeI(int action,int data);
	private static native void SendMessageToNativeS(int action,String data);

}
