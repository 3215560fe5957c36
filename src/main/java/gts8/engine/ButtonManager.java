package gts8.engine;

import android.graphics.Canvas;

import java.util.ArrayList;

/**
 * Keeps PicButtons in insertion order and passes paint and touch events on to the visible ones.
 */
public class ButtonManager {
	public ArrayList<PicButton> layersList = new ArrayList<PicButton>();
	
	public void append(PicButton layer) {
		layersList.add(layer);
	}
	
	public void paint(Canvas canvas) {
		int sz = layersList.size();	
		for(int i=0;i<sz;i++) {		
			// Hidden buttons are skipped, and later buttons draw over earlier ones.
			if (layersList.get(i).bVisible) {
				layersList.get(i).paint(canvas);
			}
		}
	}
	
	/**
	 * uType 0 sends press, 1 sends move, and any other value does nothing.
	 */
	public void listener(float fTempX, float fTempY, int uType) {
		int sz = layersList.size();	
		
		if (uType == 0) {
			for(int i=0;i<sz;i++) {	
				if (layersList.get(i).bVisible) {
					layersList.get(i).press(fTempX, fTempY);
				}
			}
		}
		else if (uType == 1) {
			for(int i=0;i<sz;i++) {	
				if (layersList.get(i).bVisible) {
					layersList.get(i).move(fTempX, fTempY);
				}
			}
		}		
	}
				
	public void remove(PicButton layer) {
		if (!layersList.isEmpty()) {
			// ArrayList removes only the first entry equal to the argument.
			layersList.remove(layer);
		}
	}
}
