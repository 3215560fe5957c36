/*
 * An activity built on the purchase middleware with hooks for showing and placing a banner.
 * setAdmobShow has an empty body and is called with false on create and on every resume.
 * setAdmobPosition picks full-width layout parameters aligned to the bottom or the top.
 */
package gts.third.admob;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import cn.brivalio.middleware.PurchaseActivity;

public class BannerCodeActivity extends PurchaseActivity {

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setAdmobShow(false);
		}
	
	public void setAdmobShow( boolean bshow ) {
	}
	
	/*
	 * 设置广告位置。0-底部，　1-顶部
	 */
	public void setAdmobPosition( int posType ) {
		
		FrameLayout.LayoutParams adparams;
		// Only 0 selects the bottom. 1 and any other value fall to default and select the top.
		switch( posType ) {
		case 0:	// 底部
			adparams = new FrameLayout.LayoutParams(
		            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			break;
		default:	// 顶部
			adparams = new FrameLayout.LayoutParams(
		            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			break;
		}
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		setAdmobShow(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
