package gts8.engine;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Holds screen metrics as static state: getDisplayInfo reads the device size and locale, fits the
 * 640 by 1139 design size to it, and stores the scale factors and offsets that the getters return.
 * Until it runs, the getters return the initial defaults.
 */
public class CDisplay {
	
	public static final int CURRENT_WID = 640;
	public static final int CURRENT_HEI = 1139;
	public static float scalex = 1.0f;
	public static float scaley = 1.0f;
	public static int topleftx = 0;
	public static int toplefty = 0;
	public static String curLanguage = "";
	public static int currentScreenWid = 320;
	public static int currentScreenHei = 480;
	public static int contentWid = 320;
	public static int contentHei = 480;
	
	/**
	 * Builds a readable report of width, height, density and dpi, and sets none of the static
	 * fields.
	 */
	public static String getDisplayMetrics(Context cx) {
		String str = "";
		
		{
			DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			float density = dm.density;
			float xdpi = dm.xdpi;
			float ydpi = dm.ydpi;
			        	
			str += "The absolute width:"+String.valueOf(screenWidth)+"pixels\n";
			str += "The absolute heightin:" +String.valueOf(screenHeight)+"pixels\n";
			str += "The logical density of the display.:" +String.valueOf(density)+"\n";
			str += "X dimension :" +String.valueOf(xdpi)+"pixels per inch\n";
			str += "Y dimension :" +String.valueOf(ydpi)+"pixels per inch\n";			
		}		
		return str;
	}
	
	public static void getDisplayInfo(Context ct) {		 
		 {
			DisplayMetrics dm = ct.getApplicationContext().getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			
			// The shorter side is always taken as the width, so landscape and portrait give the
			// same values.
			currentScreenWid = screenWidth < screenHeight ? screenWidth : screenHeight;
			currentScreenHei = screenWidth > screenHeight ? screenWidth : screenHeight;
			
			// For example, a 720 by 1280 screen gives scalex 1.125 and scaley about 1.1238.
			scalex = currentScreenWid / (float)CURRENT_WID;
			scaley = currentScreenHei / (float)CURRENT_HEI;
			
			contentHei = (int)(scaley * CURRENT_HEI);
			contentWid = (int)(scalex * CURRENT_WID);
			
			// scaley comes from this same height, so contentHei equals currentScreenHei up to
			// float truncation; for realistic sizes tmp is 0 or 1 and toplefty ends at 0.
			int tmp = currentScreenHei - contentHei;
			topleftx = 0;
			toplefty = tmp / 2;
			
			Resources res = ct.getResources(); 
	        Configuration conf = res.getConfiguration(); 
	        curLanguage = conf.locale.getISO3Language(); 
		}
	}
	
	public static int getTopLeftX() {
		return topleftx;
	}
 
	public static int getTopLeftY() {
		return toplefty;
	}
		
	public static int getCurScreenWid() {
		return currentScreenWid;
	}
	
	public static int getCurScreenHei() {
		return currentScreenHei;
	}
	
	public static int getCurContentWid() {
		return contentWid;
	}
	
	public static int getCurContentHei() {
		return contentHei;
	}
	
	public static float getScaleX() {
		return scalex;
	}
	
	public static float getScaleY() {
		return scaley;
	}
	
	/**
	 * Maps the ISO 639-2 code to 0 for "zho", 1 for "eng" and 2 for anything else, including the
	 * empty default before getDisplayInfo has run.
	 */
	public static int getCurLanguage() {
		int language = 0;
		if (curLanguage.compareTo("eng") == 0) {
			language = 1;
		}
		else if (curLanguage.compareTo("zho") == 0) {
			language = 0;
		}
		else {
			language = 2;
		}		
		return language;
	}
}
