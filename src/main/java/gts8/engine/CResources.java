package gts8.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import gts8.shop.cn.LogoMovie;

import java.io.InputStream;

/**
 * Loads bitmaps from app resources or assets, optionally resized by separate x and y factors; the
 * remaining methods are empty hooks, a flag setter and a garbage-collection request.
 */
public class CResources {
	Context context;
	Resources res;
	
	public CResources(Context context) {
		this.context = context;
		res = this.context.getResources();
	}
	
	public Bitmap loadBitmap(int id) {
		return BitmapFactory.decodeResource(res, id);
	}
	
	/**
	 * decodeResource already applies density scaling, so the factors multiply the decoded size.
	 */
	public Bitmap loadBitmap(int id, float scalex, float scaley) {		
		Bitmap bmp = BitmapFactory.decodeResource(res, id);
		
		int wid = (int)(bmp.getWidth() * scalex);
		int hei = (int)(bmp.getHeight() * scaley);	
		// Sizes are clamped to at least 1 pixel because createScaledBitmap rejects a zero width or
		// height; a 3-pixel image at 0.2 gives 0, then 1.
		if (wid <= 0) {
			wid = 1;			
		}
		if (hei <= 0) {
			hei = 1;			
		}
		
		return Bitmap.createScaledBitmap(bmp, wid, hei, true);
	}
	
	public static Bitmap loadBitmap(Context context, String path, float sx, float sy) {
		Bitmap img = null;
		try {
			AssetManager am = context.getAssets();
	        InputStream is = am.open(path);
	        
	        img = BitmapFactory.decodeStream(is);
	        is.close();
	        
	        int wid = (int)(img.getWidth() * sx);
	        int hei = (int)(img.getHeight() * sy);
	        if (wid <= 0) {
	        	wid = 1;			
	        }
	        if (hei <= 0) {
	        	hei = 1;			
	        }
	        
	        img = Bitmap.createScaledBitmap(img, wid, hei, true);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return img;
	}

	public void loadLogo() {
	}
	
	public void loadResources() {
		
	}
	
	public void loadScaleResources() {
		LogoMovie.bServerListener = true;

	}
	

	public void release() {
		System.gc();
	}
}
