/*
 * At application start, sets up an analytics library with an app ID and channel tag, then the ads
 * SDK, then the more-games SDK.
 */
package gts.third;

import android.app.Application;

import com.evdevel.moregamesdk.MoreGameApplication;
import com.tendcloud.tenddata.TalkingDataGA;
import com.ucweb.union.ads.UnionAdsSdk;

public class MyApplication extends Application{
	@Override
	public void onCreate() {
		super.onCreate();
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "UC");
		
		UnionAdsSdk.start(this);
		
		MoreGameApplication.init( this, true );
	}
}
