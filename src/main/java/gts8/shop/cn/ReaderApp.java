/*
 * Runs a frame-driven state machine over five screens (logo movie, card, pay, Zfb and Mo9 readers)
 * that all share one static ReaderData and SfxManager. Each INIT state builds its screen object on
 * the next Update and switches to the matching running state. That screen object then receives the
 * Update, Render and touch calls. When nFadeing in the shared data becomes 1, Fade raises an
 * overlay to full alpha, releases the screen and picks the next INIT state from
 * uCurrentChooseMode.
 */
package gts8.shop.cn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;

import gts8.engine.CDisplay;
import gts8.engine.SfxManager;
import gts8.shop.cn.ReaderData.GAMESTATE;

public class ReaderApp  {
	Context context;
	LogoMovie logoMovie;
	CardReader cardReader;
	PayReader payReader;
	ZfbReader zfbReader;
	Mo9Reader mo9Reader;
	
	/**
	 * Handed to every screen through its constructor; its gsGameState, nFadeing and
	 * uCurrentChooseMode drive all switching in this class.
	 */
	public static ReaderData readerData;
	public static SfxManager sfSfxManager;
	
	BitmapDrawable bmdDial;
	Bitmap mBmpDial;
	/**
	 * bVisible decides whether the dial bitmap is drawn over the screen; uAlpha is its alpha,
	 * raised by Fade.
	 */
	boolean bVisible = false;
	int uAlpha = 0;
	
	//外部activity启动过程中的监听
	public static boolean bExitAboveActivity = false;
	
	public ReaderApp(Context ctx) {
		context = ctx;
		readerData = new ReaderData();
		readerData.gsGameState = GAMESTATE.INITLOGOMOVIE;
		
		sfSfxManager = new SfxManager(context);
		loadSfxSource();
		
		// -1 makes the first Fade hide the overlay and settle at 0, the idle value that lets move
		// and up touches through.
		readerData.nFadeing = -1;
		
		CDisplay.getDisplayInfo(context);
		mBmpDial = BitmapFactory.decodeResource(context.getResources(), R.drawable.point);
		bmdDial = new BitmapDrawable(mBmpDial);
	}
	
	/**
	 * An INIT state spends a whole frame only building its screen, so the new screen first updates
	 * on the following frame. Each INIT branch sets nFadeing to -1 so the overlay left visible by
	 * a finished fade is hidden after the new screen renders once.
	 */
	void Update(){
		switch(readerData.gsGameState){
			case INITLOGOMOVIE:
				logoMovie = new LogoMovie(context, readerData, sfSfxManager);
				readerData.gsGameState= GAMESTATE.LOGOMOVIE;
				readerData.nFadeing = -1;
				break;
			case LOGOMOVIE:
				logoMovie.Update();
				break;
				
			case INITCARDREADER:
				cardReader = new CardReader(context, readerData, sfSfxManager);
				readerData.gsGameState= GAMESTATE.CARDREADER;
				readerData.nFadeing = -1;
				break;
			case CARDREADER:
				cardReader.Update();
				break;
				
			case INITPAYREADER:
				payReader = new PayReader(context, readerData, sfSfxManager);
				readerData.gsGameState= GAMESTATE.PAYREADER;
				readerData.nFadeing = -1;
				break;
			case PAYREADER:
				payReader.Update();
				break;
				
			case INITZFBREADER:
				zfbReader = new ZfbReader(context, readerData, sfSfxManager);
				readerData.gsGameState= GAMESTATE.ZFBREADER;
				readerData.nFadeing = -1;
				break;
			case ZFBREADER:
				zfbReader.Update();
				break;
				
			case INITMO9READER:
				mo9Reader = new Mo9Reader(context, readerData, sfSfxManager);
				readerData.gsGameState= GAMESTATE.MO9READER;
				readerData.nFadeing = -1;
				break;
			case MO9READER:
				mo9Reader.Update();
				break;
			default:
        		break;
        }
	}
	
	/**
	 * Draws the current screen (nothing in INIT states), then the overlay stretched over the
	 * display, then runs Fade, so changes Fade makes to alpha or visibility show on the next
	 * frame.
	 */
	void Render(Canvas canvas){		
		switch(readerData.gsGameState){
			case LOGOMOVIE:
				logoMovie.Render(canvas);
				break;
			case CARDREADER:
				cardReader.Render(canvas);
				break;
			case PAYREADER:
				payReader.Render(canvas);
				break;
			case ZFBREADER:
				zfbReader.Render(canvas);
				break;
			case MO9READER:
				mo9Reader.Render(canvas);
				break;
			default:
				break;
		}
        
        if(bVisible){
			bmdDial.setBounds(0, 0, CDisplay.getCurScreenWid(), CDisplay.getCurScreenHei());
			bmdDial.draw(canvas);
		}
        Fade(canvas);
	}

	/**
	 * With nFadeing 1, alpha climbs by 10 per call: 10, 20, ... 250, 260, so the 26th call reaches
	 * the limit and makes the switch. A screen is released and nulled only when a transition is
	 * taken, and the choice is reset to 0 so the next screen does not inherit it. With -1 the
	 * overlay is hidden and the value settles at 0; with 0 nothing happens.
	 */
	void Fade(Canvas canvas){
		int uFadeSpeed = 10;
		if (readerData.nFadeing == 1){
			bVisible = true;
			bmdDial.setAlpha(uAlpha+=uFadeSpeed);

			if(uAlpha >= 255)
			{
				// Set before the switch, so with choice 0 the fade stops while the overlay stays
				// visible and the screen keeps running. The next fade starts again from 0.
				readerData.nFadeing = 0;
				uAlpha = 0;
				
				// The logo movie always moves on to the card reader; other screens move only for
				// the choice codes listed and keep running on any other code.
				switch(readerData.gsGameState){
					case LOGOMOVIE:
						logoMovie.releaseResource();
						logoMovie = null;
						System.gc();
						System.gc();
						readerData.gsGameState= GAMESTATE.INITCARDREADER;
						break;
					case CARDREADER:
				        	// Choices 1, 2 and 3 lead to the pay, Zfb and Mo9 screens. Example:
				        	// choice 2 releases the card reader, resets the choice to 0 and sets
				        	// INITZFBREADER, so the next Update builds a ZfbReader.
				        	switch(readerData.uCurrentChooseMode){
				        		case 0:
				        			break;
				        		case 1:
				        			/*刷卡业务*/
				        			cardReader.releaseResource();
				        			cardReader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITPAYREADER;
				        			break;
				        		case 2:
				        			/*支付宝名片收款*/
				        			cardReader.releaseResource();
				        			cardReader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITZFBREADER;
				        			break;
				        		case 3:
				        			/*MO9名片扫描*/
				        			cardReader.releaseResource();
				        			cardReader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITMO9READER;
				        			break;
								default:
									break;
				        	}
						break;
					case PAYREADER:
				        	// Choice 1 returns to the card reader and choice 2 restarts from the
				        	// logo movie; the Zfb and Mo9 cases below use the same mapping.
				        	switch(readerData.uCurrentChooseMode){
				        		case 0:
				        			break;
				        		case 1:
				        			payReader.releaseResource();
				        			payReader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITCARDREADER;
				        			break;
				        		case 2:
				        			payReader.releaseResource();
				        			payReader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITLOGOMOVIE;
				        			break;
								default:
									break;
				        	}
						break;
					case ZFBREADER:
				        	switch(readerData.uCurrentChooseMode){
				        		case 0:
				        			break;
				        		case 1:
				        			zfbReader.releaseResource();
				        			zfbReader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITCARDREADER;
				        			break;
				        		case 2:
				        			zfbReader.releaseResource();
				        			zfbReader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITLOGOMOVIE;
				        			break;
								default:
									break;
				        	}
						
						break;
					case MO9READER:
				        	switch(readerData.uCurrentChooseMode){
				        		case 0:
				        			break;
				        		case 1:
				        			mo9Reader.releaseResource();
				        			mo9Reader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITCARDREADER;
				        			break;
				        		case 2:
				        			mo9Reader.releaseResource();
				        			mo9Reader = null;
				        			readerData.uCurrentChooseMode = 0;
				        			System.gc();
									System.gc();
				        			readerData.gsGameState= GAMESTATE.INITLOGOMOVIE;
				        			break;
								default:
									break;
				        	}
						break;
					default:
						break;
				}
			}
		}
		else if(readerData.nFadeing == -1)
		{
			// Reached after an INIT state's Update, once the new screen has been drawn under the
			// overlay.
			readerData.nFadeing = 0;
			bVisible = false;
		}
	}
	
	void TouchesBegan(float x, float y){
        // Touch-downs are dropped while bExitAboveActivity is set; unlike move and up, they still
        // pass during a fade.
        if(bExitAboveActivity) return;
        switch(readerData.gsGameState){
			case CARDREADER:
				cardReader.TouchesBegan(x, y);
				break;
			case PAYREADER:
				payReader.TouchesBegan(x, y);
				break;
			case ZFBREADER:
				zfbReader.TouchesBegan(x, y);
				break;
			case MO9READER:
				mo9Reader.TouchesBegan(x, y);
				break;
			default:
				break;
		}
	}
	
	void TouchesMoved(float x, float y){
		// Forwarded only while no fade runs (nFadeing 0), so a screen being faded out stops
		// reacting to drags.
		if (readerData.nFadeing == 0){
			switch(readerData.gsGameState){
				case CARDREADER:
					cardReader.TouchesMoved(x, y);
					break;
				case PAYREADER:
					payReader.TouchesMoved(x, y);
					break;
				case ZFBREADER:
					zfbReader.TouchesMoved(x, y);
					break;
				case MO9READER:
					mo9Reader.TouchesMoved(x, y);
					break;
				default:
					break;
			}
		}
	}
	
	void TouchesEnded(float x, float y) throws Exception{
		// Same fade gate as TouchesMoved; exceptions from a screen propagate to ReaderView, which
		// catches them.
		if (readerData.nFadeing == 0){
			switch(readerData.gsGameState){
				case CARDREADER:
					cardReader.TouchesEnded(x, y);
					break;
				case PAYREADER:
					payReader.TouchesEnded(x, y);
					break;
				case ZFBREADER:
					zfbReader.TouchesEnded(x, y);
					break;
				case MO9READER:
					mo9Reader.TouchesEnded(x, y);
					break;
				default:
					break;
			}
		}
	}

	public void releaseResource(){
	}
	
	/**
	 * Takes no action; reports back, down, left and center as handled and all other keys as not
	 * handled.
	 */
	public boolean onKeyDown(int keyCode) {
        switch (keyCode)
        {
	        case KeyEvent.KEYCODE_BACK:
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        case KeyEvent.KEYCODE_DPAD_LEFT:
	        case KeyEvent.KEYCODE_DPAD_CENTER:
	        	break;
	        default:
	        	return false;
        }
        return true;
	}
	
    /**
     * Assigns a new SfxManager to the static field; screens built after this call receive this
     * instance.
     */
    public void loadSfxSource(){
    	sfSfxManager = new SfxManager(context);
    	
    	System.gc();
    	System.gc();
    	System.gc();
    }
}
