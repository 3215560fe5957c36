/*
 * A draggable floating ImageView. Touch events go to down, move and up handlers that enlarge the
 * view while it is held, move it with the finger, and on release tell a static listener whether
 * the gesture counts as a click. Down records the raw screen point and the finger's offset inside
 * the view. Each move places the view at the last stored raw point minus that offset, then stores
 * the new raw point. The listener and the click flag are static and shared by all instances, and
 * setPutlisenner must run before the first release.
 */
package com.evdevel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 可拖动的悬浮按钮
 * 
 */
@SuppressLint("NewApi")
public class MyClickView extends ImageView {
	public static WindowManager.LayoutParams params = new WindowManager.LayoutParams(); // 设置窗口参数
	WindowManager wm = (WindowManager) getContext().getApplicationContext()
			.getSystemService(Context.WINDOW_SERVICE);// 获取窗口服务
	private int current_x; // 移动過程中x坐标值
	private int current_y; // 移动過程中y坐标值
	private int start_x;// 按下控件x的坐标位置
	private int start_y;// 按下控件y的坐标位置
	private int allwidth;// 屏幕宽度
	private int allheight;// 屏幕高度
	private int put_x;// 按下时的x坐标
	private int put_y;// 按下时的y坐标
	/**
	 * Static, so the latest click result is shared across every instance.
	 */
	private static boolean isput;// 是否视为点击，控制点击事件的触发
	/**
	 * One listener for all instances, replaced on each setPutlisenner call.
	 */
	private static PutUp putUp;// 接口监听器
	private boolean isMove;
	private int TOOL_BAR_HIGH;
	
	@SuppressLint("ServiceCast")
	public MyClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Screen size is captured once at construction and read only by eventMove's position
		// check.
		allwidth =wm.getDefaultDisplay().getWidth();
		allheight =wm.getDefaultDisplay().getHeight();
	}

	 
	public MyClickView(Context context) {
		super(context);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		allwidth =wm.getDefaultDisplay().getWidth();
		allheight =wm.getDefaultDisplay().getHeight();
	}
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("WrongCall")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer index so the switch compares action types only. Returning
		// true consumes every event, so this view keeps receiving the move and up events of the
		// gesture.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: // 按下事件0
			eventDown(event);
			break;

		case MotionEvent.ACTION_UP:// 抬起事件1
			eventUp(event);
			break;

		case MotionEvent.ACTION_MOVE: // 触屏移动事件2
				eventMove(event);
			
			break;
		}
		
		return true;
	}

	private void eventDown(MotionEvent event) {
		// Enlarged to 1.8 times while pressed; eventUp restores 1.0.
		this.setScaleX(1.8f);
		this.setScaleY(1.8f);
		current_x = (int) event.getRawX();
		current_y = (int) (event.getRawY() - TOOL_BAR_HIGH);
		// getX/getY are relative to the view and give the grab offset inside it, which eventMove
		// subtracts so the grabbed point stays under the finger.
		start_x = (int) event.getX();
		start_y = (int) event.getY();
		// The press point is kept apart from current_x/current_y, which moves overwrite, for
		// eventUp's click test.
		put_x = current_x;
		put_y = current_y;
	}
	@SuppressLint("WrongCall")
	private void eventMove(MotionEvent event) {
		
		// On the first move current still holds the press point, so raw (300, 500) with offset
		// (20, 30) gives (280, 470).
		int dx = current_x - start_x;
		int dy = current_y - start_y ;
		if (event.getX() != 0.0f || event.getX() != allwidth - getWidth() || event.getY() != 0.0f
				|| event.getY() != allheight - getHeight()) {
			this.setX( dx);
			this.setY( dy);
		}
		// Stored after placing, so the next move uses this event's position.
		current_x = (int) event.getRawX();
		current_y = (int) event.getRawY();
	}
	/**
	 * 设置抬起事件的监听器
	 * @param put  监听器
	 */
	public static void setPutlisenner(PutUp put) {
		putUp = put;
	}
	/**
	 * 触摸抬起处理事件，位移不大时视为点击
	 * @param event   touch event
	 */
	private void eventUp(MotionEvent event) {
		this.setScaleX(1.0f);
		this.setScaleY(1.0f);
		current_x = (int) event.getRawX();
		current_y = (int) event.getRawY();
		// Counts as a drag when either axis moved more than 5 pixels; moving 20 pixels on x but
		// 3 on y is a drag, not a click.
		if (Math.abs(current_x - put_x) > 5 || Math.abs(current_y - put_y) > 5) {
			isput = false;
		} else {
			isput = true;
		}
		// Called on every release without a check, so a listener must already be set.
		putUp.setisPut(isput);
	}

	/**
	 * 抬起时回调是否视为点击的接口
	 * 
	 */
	public interface PutUp {
		void setisPut(Boolean putup);
	}

}
