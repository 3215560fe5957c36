/*
 * Shows a title-less input dialog, picking a single- or multi-line layout from
 * GTActivity.s_bInputTextSingleLine, and hands the typed text to native code when the confirm
 * button is pressed. Confirm and the back key both clear GTActivity.bShowingDialog before
 * dismissing.
 */
package peldelin.AddOn;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import gts.td2.am.full.R;
import gts.third.Tools;

public class GTInputTextField extends Dialog
                              implements  View.OnClickListener
{
	EditText editText;
	Button[] aConfirmButton = new Button[2];
	
	public GTInputTextField(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(GTActivity.s_bInputTextSingleLine)
		{
			Tools.GTLOGE("trace","single line");
			setContentView(R.layout.inputtextdialog_single);
		}else
		{
			Tools.GTLOGE("trace","not single line");
			setContentView(R.layout.inputtextdialog);
		}
		editText = (EditText)findViewById(R.id.edittext1);
		aConfirmButton[0] = (Button)findViewById(R.id.button1);
		// Focus goes to the field so typing can start as soon as the dialog shows.
		editText.requestFocus();
		aConfirmButton[0].setOnClickListener(this);
	}

	public void onClick(View v)
	{
		if(v == aConfirmButton[0]) 
		{
			// The native call is queued onto the GL view's thread instead of running on the UI
			// thread; the text is read when that runnable executes.
			GTActivity.mGLView.queueEvent(new Runnable() {
	    		public void run() {
	    			uploadEditTextToJni(editText.getText().toString());
	    		}
	    	});
			GTActivity.bShowingDialog = false;
			this.dismiss();
		}else		if(v == aConfirmButton[1]) 
		{
			GTActivity.bShowingDialog = false;
			this.dismiss();
		}
	 }
	
	static native void uploadEditTextToJni(String info);
	
    /**
     * Every touch action is consumed by returning true, so no touch reaches the default Dialog
     * handling.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	switch( event.getAction() & MotionEvent.ACTION_MASK )
    	{
    		case MotionEvent.ACTION_DOWN:
    			break;
	    	case MotionEvent.ACTION_POINTER_DOWN: 
	    		break;  
	    	case MotionEvent.ACTION_UP:   
	    		break;  
	    	case MotionEvent.ACTION_POINTER_UP:   
	    		break;  
	    	case MotionEvent.ACTION_MOVE:
	    		break;
    	}
		return true;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	
    	switch(keyCode) {
    	 
    	   	case KeyEvent.KEYCODE_BACK:
    	   		GTActivity.bShowingDialog = false;
    	   		this.dismiss();
    	   	break;
    	}
    	 
    	// Back still falls through to the Dialog's own handling after the flag is cleared.
    	return super.onKeyDown(keyCode,msg);
    };

}
