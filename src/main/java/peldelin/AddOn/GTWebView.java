/*
 * Shows a title-less dialog holding a WebView that loads GTActivity.s_sWebViewUrl, sized to the
 * screen minus fixed margins. Links open inside the same view instead of an outside browser.
 * Closing through the button or the back key clears GTActivity.bShowingDialog, queues the native
 * closedJni onto the GL view's thread and dismisses the dialog.
 */
package peldelin.AddOn;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import gts.td2.am.full.R;

public class GTWebView extends Dialog implements android.view.View.OnClickListener {  
	WebView webview;
    // close button of the dialog
    Button aConfirmButton[] = new Button[2];
    // only enter weixin current need this.use this to config the webview.
    static public boolean s_bWeiXinWebView = false;


	public GTWebView(Context context) {  
        super(context);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webviewdialog);
        //  找到 webview
        webview = (WebView) findViewById(R.id.webview1);
        //!!!!  非常重要，固定页面大小宽度，使其不受webview大小的变化而影响页面的宽高。
        webview.getSettings().setUseWideViewPort(true);
		// With the wide viewport set above, the page is laid out at its own width and zoomed out
		// to fit the view.
		webview.getSettings().setLoadWithOverviewMode(true);  
		
      	// The cast requires GTActivity.context to be a GTActivity, since its WindowManager
      	// supplies the display size.
      	GTActivity activityTemp = (GTActivity)GTActivity.context;
		Display display = activityTemp.getWindowManager().getDefaultDisplay();
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    display.getMetrics(displayMetrics);
	    float width = displayMetrics.widthPixels;
	    float height = displayMetrics.heightPixels;
	    
	    // The cast assumes the WebView sits in a LinearLayout in the dialog layout.
	    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) webview.getLayoutParams();
	    
	    // For a 1280x720 display the view becomes 1180 wide and 540 high.
	    linearParams.width =(int)(width - 100);
	    linearParams.height =(int)(height - 180); 
	    webview.setLayoutParams(linearParams);
	    
        //  单列布局
        WebSettings webSettings = webview.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        
        // The static flag is read only here, so it must be set before the dialog is constructed.
        if(s_bWeiXinWebView)
        {
        	webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setBuiltInZoomControls(true);
        }

        // Only the first of the two slots is filled and wired to a listener.
        aConfirmButton[0] = (Button) findViewById(R.id.button1);

        //   打开一个网页
        try{
        	webview.loadUrl(GTActivity.s_sWebViewUrl);
      	}
		catch(Exception e){
			e.printStackTrace();
		}
        aConfirmButton[0].setOnClickListener(this); 
       
     // 防止打开新的链接还是打开之前的手机浏览器, 按功能设置
        webview.setWebViewClient(new WebViewClient() {

               @Override
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	   // Loading the link in this view and returning true keeps navigation inside the
            	   // dialog.
            	   view.loadUrl(url);
                   return true;
               }        
          });
    }  
      
 
	@Override  
	public void onClick(View v) {  
		GTActivity.bShowingDialog = false;
		// closedJni is queued onto the GL view's thread, not run on the UI thread.
		GTActivity.mGLView.queueEvent(new Runnable() { public void run(){ closedJni(); } }); 
		this.dismiss();
	} 
	
	/**
	 * Every touch returns true, so the dialog consumes all touch events.
	 */
	public boolean onTouchEvent(MotionEvent event){
		switch(event.getAction()&MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:      	
        		return true;
		}
		return true;
	}
	 
	 @Override 
    	public boolean onKeyDown(int keyCode, KeyEvent msg)  
    	{  
    		switch(keyCode)
    		{
	    		case KeyEvent.KEYCODE_BACK:  
	    			GTActivity.mGLView.queueEvent(new Runnable() { public void run(){ closedJni(); } }); 
	    			
	    			GTActivity.bShowingDialog = false;
	    			this.dismiss();
	    			break;
	    		
    		}
    		// The back key still reaches the base handler after the dialog is dismissed.
    		return super.onKeyDown(keyCode,msg);  
    	}
	 
	 static native void closedJni();
	}
