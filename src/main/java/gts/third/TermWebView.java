/*
 * A title-less dialog showing the terms page, whose address comes from a string resource, in a
 * WebView with wide-viewport overview layout. Links clicked in the page open in the same WebView.
 * The layout's back button sends message 30 to ttt's shared handler, disables itself and dismisses
 * the dialog. The hardware Back key and dialog touches are swallowed, so that button is how the
 * user closes it.
 */
package gts.third;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import gts.td2.am.full.R;
import gts.td2.am.full.ttt;

public class TermWebView extends Dialog implements View.OnClickListener {

	WebView webview;
	Button aConfirmButton[]  = new Button[2];
	
    public TermWebView(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.termsdialog);
        webview = (WebView) findViewById(R.id.webview_terms);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        
        aConfirmButton[0] = (Button) findViewById(R.id.btn_back);
        webview.loadUrl(context.getString(R.string.url_terms));
        aConfirmButton[0].setOnClickListener(this);
        // Returning true after loadUrl keeps navigation inside this WebView instead of handing
        // links to another app.
        webview.setWebViewClient(new WebViewClient() {    
          public boolean shouldOverrideUrlLoading(WebView view, String url) {    
           view.loadUrl(url);
           return true;
          }
         });
       
    }

	@Override
	public void onClick(View v) {
		ttt.seanhandler.sendEmptyMessage(30);
		// Disabled before dismissing so a second tap cannot send the message again.
		aConfirmButton[0].setEnabled(false);
       	dismiss();
	}
	
    @Override
	public boolean onTouchEvent( MotionEvent event ) {
    	// Every case falls through to default. The method returns true for all actions, replacing
    	// Dialog's own touch handling, which can cancel on an outside touch.
    	switch ( event.getAction() & MotionEvent.ACTION_MASK ) { 
    	case MotionEvent.ACTION_POINTER_DOWN:
    	case MotionEvent.ACTION_POINTER_UP:
    	case MotionEvent.ACTION_DOWN: //按下事件
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_MOVE:	//触屏移动事件
    	
    	default:
    		break;
    	}
		return true;
    }  
    
    @Override 
    public boolean onKeyDown( int keyCode, KeyEvent event ) { 
    	boolean ans = true;
    	switch ( keyCode ) {
    	// Back returns true without calling super, so it never cancels the dialog. Other keys get
    	// the default handling.
    	case KeyEvent.KEYCODE_BACK:
    		break;
    	default:
    		ans = super.onKeyDown(keyCode, event);
    	}
    	return ans;
    }  

}
