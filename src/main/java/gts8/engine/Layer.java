/*
 * Holds one or more animation frames as Drawables, taken from resource ids or from bitmaps, with
 * position, scale, visibility, a stop flag and a depth. Each constructor loads the frames first,
 * then sets the position and takes the next number from a counter that every Layer shares, so
 * layers created later get higher depths.
 */
package gts8.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class Layer {

	public Drawable[] dSprite;

	protected int nX = 0;			//obviously,X_Axis
	protected int nY = 0;			//obviously,Y_Axis
	
	protected int uFrameID = 0;			
	protected int uTotalFrameNum = 0;		
	
	protected double fScaleX = 1;
	protected double fScaleY = 1;
	         
	protected boolean bVisible = true;	
	protected boolean bStop = false;	
	protected int uDepths = 0;
	
	int uCenterX = 0;
	int uCenterY = 0;
	
	/**
	 * Static and starting at -1, so the first Layer gets depth 0, the next gets 1, and so on for
	 * the life of the process.
	 */
	private static int nLastDepths = -1;	
	/**
	 * One {width, height} pair per frame, taken from the drawable's intrinsic size when it is
	 * loaded.
	 */
	int[][] auSize;
	
	public Layer(Context context, Bitmap bmp, int nInitX, int nInitY) {			
		this.loadResources(context,bmp);

		nX = nInitX;	
		nY = nInitY;	
		
		nLastDepths += 1;
		uDepths = nLastDepths;
	}

	public Layer(Context context, int auIndex[], int nInitX, int nInitY) {
		this.loadResources(context,auIndex);
		
		nX = nInitX; 
		nY = nInitY;

		nLastDepths += 1;
		uDepths = nLastDepths;
	}	
	
	public Layer(Context context, Bitmap[] bmp, int nInitX, int nInitY) {
		this.loadResources(context,bmp);
		
		nX = nInitX; 
		nY = nInitY;
		
		nLastDepths += 1;
		uDepths = nLastDepths;
	}

	public void loadResources(Context context, int[] auIndex) {
		uTotalFrameNum = auIndex.length;
		
		dSprite = new Drawable[uTotalFrameNum];
		
		auSize = new int[uTotalFrameNum][2];

		for (int i = 0; i < uTotalFrameNum; i++) {
			// An id that is not a drawable resource makes getDrawable throw
			// Resources.NotFoundException.
			dSprite[i] = context.getResources().getDrawable(auIndex[i]);
			auSize[i][0] = dSprite[i].getIntrinsicWidth();
			auSize[i][1] = dSprite[i].getIntrinsicHeight();
		}
	}
	
	public void loadResources(Context context, Bitmap bmp) {
		uTotalFrameNum = 1;
		
		dSprite = new Drawable[uTotalFrameNum];
		
		auSize = new int[uTotalFrameNum][2];
		for (int i = 0; i < uTotalFrameNum; i++) {
			// A single bitmap becomes a one-frame layer.
			dSprite[i] = new BitmapDrawable(bmp);
			auSize[i][0] = dSprite[i].getIntrinsicWidth();
			auSize[i][1] = dSprite[i].getIntrinsicHeight();
		}
	}	
	
	public void loadResources(Context context, Bitmap[] bmp) {
		uTotalFrameNum = bmp.length;
		
		dSprite = new Drawable[uTotalFrameNum];
		
		auSize = new int[uTotalFrameNum][2];
		for (int i = 0; i < uTotalFrameNum; i++) {
			dSprite[i] = new BitmapDrawable(bmp[i]);
			auSize[i][0] = dSprite[i].getIntrinsicWidth();
			auSize[i][1] = dSprite[i].getIntrinsicHeight();
		}
	}
	
	/**
	 * Draws nothing at this level.
	 */
	public void paint(Canvas canvas) {

	}

	public int getX() {
		return nX;
	}	

	public void setX(int value) {
		nX = value;
	}	

	public int getY() {
		return nY;
	}	

	public void setY(int value) {
		nY = value;
	}
	
	public void setAddX(int value) {
		nX += value;
	}	

	public void setAddY(int value) {
		nY += value;
	}
	
	public boolean isStop() {
		return bStop;
	}	
	
	public void play() {
		bStop = false;
	}
	
	public void stop() {
		bStop = true;
	}
	
	public boolean isVisible() {
		return bVisible;
	}
	
	public int getDepths() {
		return uDepths;
	}
	
	/**
	 * Overwrites this layer's depth without touching the shared counter, so later layers keep
	 * counting from where the counter stood.
	 */
	public void changeDepths(int value) {
		uDepths = value;
	}
	
	public void setCenter(int x, int y) {
		uCenterX = x;
		uCenterY = y;
	}
	
	public void destroy() {
		// Clears the frame slots but leaves uTotalFrameNum and auSize unchanged.
		for (int i=0;i<uTotalFrameNum;i++) {
			dSprite[i] = null;
		}
	}
}
