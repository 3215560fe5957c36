/*
 * Hosts ReaderApp in a focusable Android view and drives it continuously: each onDraw updates and
 * renders one frame, then invalidates itself to schedule the next. Touch and key events become
 * ReaderApp calls. Static helpers let other code open activities and dialogs through the hosting
 * MainActivity.
 */
package gts8.shop.cn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class ReaderView extends View {
static Context context;

	static Paint mPaint;

	static MainActivity mainActivity ;
	ReaderApp readerApp;
	
	public ReaderView(Context context) {
		super(context);
		ReaderView.context = context;
		// The cast requires a MainActivity context; any other context throws ClassCastException.
		// These fields are static, so the most recently constructed view sets them.
		ReaderView.mainActivity = (MainActivity) ReaderView.context;
		this.setFocusable(true);
		// 设置可以获得焦点，否则无法获得键盘事件
		this.setFocusableInTouchMode(true);
		// 设置可以接受触屏事件
		
		// 初始化数据
		// 设置背景颜色为白色
		ReaderView.this.setBackgroundColor(Color.WHITE);
		readerApp = new ReaderApp(ReaderView.context);
		ReaderView.mPaint = new Paint();
		ReaderView.mPaint.setAntiAlias(true);
		ReaderView.mPaint.setTextSize(15);
		ReaderView.mPaint.setTypeface(Typeface.SANS_SERIF);
		ReaderView.mPaint.setColor(Color.WHITE);
        ReaderView.mPaint.setTextAlign(Align.LEFT);
	}

	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ReaderView.context = context;
		ReaderView.mainActivity = (MainActivity) ReaderView.context;
		this.setFocusable(true);
		// 设置可以获得焦点，否则无法获得键盘事件
		this.setFocusableInTouchMode(true);
		// 设置可以接受触屏事件
		
		// 初始化数据
		// 设置背景颜色为白色
		ReaderView.this.setBackgroundColor(Color.WHITE);
		readerApp = new ReaderApp(ReaderView.context);
		ReaderView.mPaint = new Paint();
		ReaderView.mPaint.setAntiAlias(true);
		ReaderView.mPaint.setTextSize(15);
		ReaderView.mPaint.setTypeface(Typeface.SANS_SERIF);
		ReaderView.mPaint.setColor(Color.WHITE);
        ReaderView.mPaint.setTextAlign(Align.LEFT);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		// 由图像生成类绘制所有图像
		readerApp.Update();
		// Update runs first so Render draws the state this frame's Update produced.
		readerApp.Render(canvas);
			
		// 立刻重绘
		invalidate();
	}
	
	public static void startSelfActivity(int requestCode){
	}
	
	
	public static void startSelfActivityForResult(Intent intent, int requestCode){
		// Results arrive at MainActivity, not at this view.
		mainActivity.startActivityForResult(intent, requestCode);
	}
	
	public static void showSelfDialog(int id){
		ReaderView.mainActivity.showDialog(id);
	}
	
	public static void removeSelfDialog(int id){
		ReaderView.mainActivity.removeDialog(id);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		// 触屏事件
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			readerApp.TouchesBegan(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			readerApp.TouchesMoved(x, y);
			break;
		case MotionEvent.ACTION_UP:
			try {
				readerApp.TouchesEnded(x, y);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		}
		// Returning true claims the gesture, so Android keeps delivering the move and up events
		// that follow a down.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Left, right and up go to ReaderApp, whose return value is not used; down and center are
		// consumed with no action; other keys get the default View handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			readerApp.onKeyDown(keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			readerApp.onKeyDown(keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			readerApp.onKeyDown(keyCode);
			break;
		default:
			return super.onKeyDown(keyCode, msg);
		}
		
		return true;
	}

}
