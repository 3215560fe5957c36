/*
 * Runs a prepaid-card purchase screen for the item at readerData.uId. The constructor lays out
 * canvas sprites and Android views on MainActivity.mainview, sizing them against a 320x480
 * reference. addScroll_H fills a horizontal strip with one button per price, and tapping one sets
 * the chosen price and content. The host passes touches to TouchesBegan and TouchesEnded; a
 * release on the confirm button checks the input, builds an order id and a JSON body, encrypts it
 * and posts it through httpShop. onComplete and onError then clear the pending flag and the
 * dialog, and releaseResource hides everything.
 */
package gts8.shop.cn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gts8.engine.CDisplay;
import gts8.engine.CollideManager;
import gts8.engine.LayerManager;
import gts8.engine.SfxManager;
import gts8.engine.Sprite;

import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import lanlavia.com.xhttpAsync;

/**
 * Registers itself as all four xhttpAsync listeners on httpShop, so the reply to the order post
 * (hash 2) arrives in onComplete or onError.
 */
public class PayReader implements xhttpAsync.OnConnectListener,xhttpAsync.OnCompleteListener,xhttpAsync.OnDownloadListener,xhttpAsync.OnErrorListener
{
	/**
	 * Static, so it is shared by every instance and by the anonymous click listeners that create
	 * toastStart.
	 */
	static Context context;
	int[] bgImageIds={R.drawable.bj};
	int[][] bgAnimFrames={new int[3]};
	int[] bannerImageIds={R.drawable.banner};
	int[][] bannerAnimFrames={new int[3]};
	int[] inputImageIds={R.drawable.input};
	int[][] inputAnimFrames={new int[3]};
	int[] btnAImageIds={R.drawable.bt_a};
	int[][] btnAAnimFrames={new int[3]};
	int[] btnBImageIds={R.drawable.bt_b};
	int[][] btnBAnimFrames={new int[3]};
	/**
	 * Stays empty until a strip button is tapped; TouchesEnded refuses to build an order while it
	 * is empty.
	 */
	String selectedValue="";
	/**
	 * True from a confirm release until its outcome is known. While set, it blocks a second
	 * submission and the confirm press highlight. Validation failures, onComplete and onError
	 * reset it.
	 */
	boolean bOrderClick=false;
	CollideManager cmCollideManager=new CollideManager();
	int uCurWind=0;
	/**
	 * Widths in 320-wide reference units; the constructor rescales them. For example, a content
	 * width of 640 gives 490 and 260.
	 */
	double uWidth1=245;
	double uWidth2=130;
	static ArrayList<ImageView> sBgList;
	static TextView tv_t;
	static ImageView iv_bg;
	/**
	 * One toast shared by every show path; each path first rewrites the message TextView inside
	 * MainActivity.toastRoot, then sets that root as the view and shows it.
	 */
	private static Toast toastStart;
	String sResult="";
	SfxManager smSfxManager;
	ReaderData readerData;
	/**
	 * sPList and sCList are parallel arrays split from comma lists, so price i pairs with content
	 * i. The constructor reads only element 0, for the initial labels.
	 */
	final String[] sPList;
	final String[] sCList;
	LayerManager layerManager;
	Sprite bgSprite;
	Sprite bannerSprite;
	Sprite cardSprite;
	Sprite pwdSprite;
	Sprite btnASprite;
	Sprite btnBSprite;
	
	TextView banner_txt;
	TextView price_txt1;
	TextView price_txt2;
	TextView price_txt3;
	TextView title_txt;
	TextView card_info;
	TextView card_txt;
	TextView pwd_txt;
	EditText ed_card;
	EditText ed_pwd;
	TextView no_txt;
	TextView ok_txt;
	xhttpAsync httpShop;
	public PayReader(Context ctx,ReaderData rData,SfxManager sSfxManager)
	{
		// Every horizontal size below scales by uCurWind/320 and every vertical size by content
		// height/480.
		uCurWind=CDisplay.getCurContentWid();
		uWidth1=245*((double)uCurWind/320);
	    uWidth2=130*((double)uCurWind/320);
		context=ctx;
		smSfxManager=sSfxManager;
		readerData = rData;
		sPList=readerData.sPriceList.get(readerData.uId).split(",");
		sCList=readerData.sContentList.get(readerData.uId).split(",");
		layerManager = new LayerManager();
		bgSprite=new Sprite(context,bgImageIds,0,0,5,bgAnimFrames);
		bgSprite.setScale(uCurWind,CDisplay.getCurContentHei());
		bannerSprite=new Sprite(context,bannerImageIds,0,0,5,bannerAnimFrames);
		bannerSprite.setScale(uCurWind,1);
		// Both input images sit 100 reference units left of the screen centre. With a content
		// width of 480 that is 150 px; the card box sits 40 scaled units below the vertical
		// centre.
		cardSprite=new Sprite(context,inputImageIds,CDisplay.getCurScreenWid()/2-(int)(100*((double)uCurWind/320)),CDisplay.getCurScreenHei()/2+(int)(40*((double)CDisplay.getCurContentHei()/480)),5,inputAnimFrames);
		cardSprite.setScale((int)uWidth1,1);
		// The password box is placed one card-sprite height plus 60 scaled units below the centre,
		// so it always clears the card box.
		pwdSprite=new Sprite(context,inputImageIds,CDisplay.getCurScreenWid()/2-(int)(100*((double)uCurWind/320)),CDisplay.getCurScreenHei()/2+cardSprite.getHeight()+(int)(60*((double)CDisplay.getCurContentHei()/480)),5,inputAnimFrames);
		pwdSprite.setScale((int)uWidth1,1);
		btnASprite=new Sprite(context,btnAImageIds,CDisplay.getCurScreenWid()/2-(int)(140*((double)uCurWind/320)),CDisplay.getCurScreenHei()-(int)(50*((double)CDisplay.getCurContentHei()/480)),5,btnAAnimFrames);
		// The button sprites are anchored at their centre, so the text overlays further down
		// subtract half the width and height to find the top-left corner.
		btnASprite.setCenter(btnASprite.getWidth()/2, btnASprite.getHeight()/2);  
		btnASprite.setScale((int)uWidth2,1);
		btnBSprite=new Sprite(context,btnBImageIds,CDisplay.getCurScreenWid()/2+(int)(10*((double)uCurWind/320)),CDisplay.getCurScreenHei()-(int)(50*((double)CDisplay.getCurContentHei()/480)),5,btnBAnimFrames);
		btnBSprite.setCenter(btnBSprite.getWidth()/2, btnBSprite.getHeight()/2);  
		btnBSprite.setScale((int)uWidth2,1);
		layerManager.append(bgSprite,0);
		layerManager.append(bannerSprite,1);
		layerManager.append(cardSprite,2);
		layerManager.append(pwdSprite,3);
		layerManager.append(btnASprite,4);
		layerManager.append(btnBSprite,5);
		// Sorting after all appends fixes the draw order used by Render.
		layerManager.sortLayer();
		
		// Must exist before addScroll_H, which adds to it.
		sBgList= new ArrayList<ImageView>();
		
		Log.i("test", "INITPAYREADER1");
		// Removing the scroll view first lets it be re-added with new params; adding a view that
		// still has a parent throws IllegalStateException.
		MainActivity.mainview.removeView(MainActivity.svScroll_hh);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the price strip 80 scaled units below the banner.
		params.topMargin = bannerSprite.getHeight()+(int)(80*((double)CDisplay.getCurContentHei()/480));
		MainActivity.mainview.addView(MainActivity.svScroll_hh, params);
	   		
		addScroll_H();
		
		banner_txt=new TextView(context);
		banner_txt.setTextSize(22);
		banner_txt.setTextColor(Color.WHITE);
		banner_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); 
		banner_txt.setText("购买内容");
		RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		banner_params.topMargin = 5;
		MainActivity.mainview.addView(banner_txt, banner_params);
		   
		price_txt1=new TextView(context);
		price_txt1.setTextSize(16);
		price_txt1.setTextColor(Color.WHITE);
		price_txt1.setGravity(Gravity.LEFT);
		price_txt1.setPadding(10, 0, 0, 0); 
		// The initial labels show the first entry, but selectedValue stays empty, so confirm still
		// asks for a choice.
		price_txt1.setText("购买 "+sCList[0]+" "+MainActivity.cGoodPra[1]); 
		RelativeLayout.LayoutParams price_params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		price_params1.topMargin = bannerSprite.getHeight()/2;
		MainActivity.mainview.addView(price_txt1, price_params1);
		
		price_txt2=new TextView(context);
		price_txt2.setTextSize(16);
		price_txt2.setTextColor(Color.WHITE);
		price_txt2.setGravity(Gravity.RIGHT);
		price_txt2.setPadding(0, 0, 10, 0); 
		price_txt2.setText(sPList[0]+" 元");
		RelativeLayout.LayoutParams price_params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		price_params2.topMargin = bannerSprite.getHeight()/2;
		MainActivity.mainview.addView(price_txt2, price_params2);
		
		//点击显示说明内容
		price_txt3=new TextView(context);
		price_txt3.setTextSize(16);
		price_txt3.setTextColor(Color.RED);
		price_txt3.setGravity(Gravity.LEFT);
		price_txt3.setPadding(10, 0, 10, 0); 
		price_txt3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线  
		price_txt3.setText("充值说明"); 
		RelativeLayout.LayoutParams price_params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Puts the underlined link three quarters of the way down the banner, 4 px lower, below
		// the two price labels.
		price_params3.topMargin = bannerSprite.getHeight()/2+bannerSprite.getHeight()/4+4;
		MainActivity.mainview.addView(price_txt3, price_params3);
		price_txt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView message = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
				// Shows this item's disclaimer text in the shared toast each time the link is
				// tapped.
				message.setText(readerData.sDisclaimerList.get(readerData.uId));
				if (toastStart != null) {
					toastStart.setView(MainActivity.toastRoot);
				}else {
					toastStart = new Toast(context);
					toastStart.setGravity(Gravity.CENTER, 0, 10);
					toastStart.setDuration(Toast.LENGTH_LONG);
					toastStart.setView(MainActivity.toastRoot);
				}
				toastStart.show();
			}
		});
		
		title_txt=new TextView(context);
		title_txt.setTextSize(20);
		title_txt.setTextColor(Color.BLACK);
		title_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); 
		title_txt.setText(readerData.sNameList.get(readerData.uId)); 
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		title_params.topMargin = bannerSprite.getHeight();
		MainActivity.mainview.addView(title_txt, title_params);
		
		card_info=new TextView(context);
		card_info.setTextSize(16);
		card_info.setTextColor(Color.RED);
		card_info.setGravity(Gravity.LEFT);
		card_info.setText("充值说明"); 
		RelativeLayout.LayoutParams card_i_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		card_i_params.topMargin = bannerSprite.getHeight()+(int)(30*((double)CDisplay.getCurContentHei()/480));
		card_i_params.leftMargin = 10;
		MainActivity.mainview.addView(card_info, card_i_params);
		
		card_txt=new TextView(context);
		card_txt.setTextSize(18);
		card_txt.setTextColor(Color.BLACK);
		card_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); 
		card_txt.setText("卡号"); 
		// The label height equals the input sprite height, so the centred text lines up vertically
		// with the input image.
		RelativeLayout.LayoutParams card_t_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, cardSprite.getHeight());
		card_t_params.topMargin = cardSprite.getY();
		card_t_params.leftMargin = 10;
		MainActivity.mainview.addView(card_txt, card_t_params);
		
		pwd_txt=new TextView(context);
		pwd_txt.setTextSize(18);
		pwd_txt.setTextColor(Color.BLACK);
		pwd_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); 
		pwd_txt.setText("密码"); 
		RelativeLayout.LayoutParams pwd_t_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, cardSprite.getHeight());
		pwd_t_params.topMargin = pwdSprite.getY();
		pwd_t_params.leftMargin = 10;
		MainActivity.mainview.addView(pwd_txt, pwd_t_params);
		
	    ed_card=new EditText(context);
	    ed_card.setTextSize(16);
	    // Color.alpha(0) is 0, a fully transparent background, so the input sprite drawn on the
	    // canvas shows through behind the text.
	    ed_card.setBackgroundColor(Color.alpha(0));
	    ed_card.setTextColor(Color.WHITE);
	    // Limits typed input to 24 characters; the password field below uses the same limit.
	    ed_card.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
	    ed_card.setSingleLine();
	    RelativeLayout.LayoutParams card_params = new RelativeLayout.LayoutParams((int)uWidth1, cardSprite.getHeight()); 
	    card_params.topMargin = cardSprite.getY();
	    card_params.leftMargin = cardSprite.getX();
	    MainActivity.mainview.addView(ed_card, card_params);
		  
	    ed_pwd=new EditText(context);
		ed_pwd.setTextSize(16);
		ed_pwd.setBackgroundColor(Color.alpha(0));
		ed_pwd.setTextColor(Color.WHITE);
		ed_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
		ed_pwd.setSingleLine();
		RelativeLayout.LayoutParams pwd_params = new RelativeLayout.LayoutParams((int)uWidth1, pwdSprite.getHeight()); 
		pwd_params.topMargin = pwdSprite.getY();
		pwd_params.leftMargin = pwdSprite.getX();
		MainActivity.mainview.addView(ed_pwd, pwd_params);
		   
		no_txt=new TextView(context);
		no_txt.setTextSize(18);
		no_txt.setTextColor(Color.WHITE);
		no_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); 
		no_txt.setText("返回"); 
		RelativeLayout.LayoutParams no_params = new RelativeLayout.LayoutParams((int)uWidth2, btnASprite.getHeight());
		// Converts the centre-anchored sprite position to a top-left margin so the label covers
		// the button image.
		no_params.topMargin = btnASprite.getY()-btnASprite.getHeight()/2;
		no_params.leftMargin = btnASprite.getX()-btnASprite.getWidth()/2;
		MainActivity.mainview.addView(no_txt, no_params);
		
		ok_txt=new TextView(context);
		ok_txt.setTextSize(18);
		ok_txt.setTextColor(Color.WHITE);
		ok_txt.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); 
		ok_txt.setText("确定"); 
		RelativeLayout.LayoutParams ok_params = new RelativeLayout.LayoutParams((int)uWidth2, btnBSprite.getHeight());
		ok_params.topMargin = btnBSprite.getY()-btnBSprite.getHeight()/2;
		ok_params.leftMargin = btnBSprite.getX()-btnBSprite.getWidth()/2;
		MainActivity.mainview.addView(ok_txt, ok_params);
		
		httpShop = new xhttpAsync(1, 10000);
		httpShop.setOnConnectListener(this);
		httpShop.setOnCompleteListener(this);
		httpShop.setOnErrorListener(this);
		httpShop.setOnDownloadListener(this);
		// On opening, the disclaimer is both shown as a toast and written into card_info.
		TextView message =(TextView)MainActivity.toastRoot.findViewById(R.id.message);
		message.setText(readerData.sDisclaimerList.get(readerData.uId));
		card_info.setText(readerData.sDisclaimerList.get(readerData.uId)); 
		if (toastStart != null) {
			toastStart.setView(MainActivity.toastRoot);
		}else {
			toastStart = new Toast(context);
			toastStart.setGravity(Gravity.CENTER, 0, 10);
			toastStart.setDuration(Toast.LENGTH_LONG);
			toastStart.setView(MainActivity.toastRoot);
		}
		toastStart.show();
		
		bOrderClick=false;
	}
	
	
	/**
	 * Rebuilds the horizontal price strip from this item's comma lists. Each entry is an ImageView
	 * background plus a TextView at the same spot, x = (85*i+10) reference units. At width 320 the
	 * entries land at 10, 95, 180, each 80 wide with a 5 px gap.
	 */
	public void addScroll_H()
	{
		MainActivity.svScroll_hh.setVisibility(View.VISIBLE);
		MainActivity.scroll_hh.removeAllViews();
		// These locals shadow the fields and are captured by the click listeners below.
		final String[] sPList=readerData.sPriceList.get(readerData.uId).split(",");
		final String[] sCList=readerData.sContentList.get(readerData.uId).split(",");
		for(int i =0; i < sPList.length; i++)
		{
			iv_bg = new ImageView(context);
			// The id is later used as an index into sBgList and the two arrays.
			iv_bg.setId(i);
			iv_bg.setBackgroundResource(R.drawable.h_listbtn); 
			sBgList.add(iv_bg);
			tv_t = new TextView(context);
			tv_t.setId(i);
			tv_t.setTextSize(18);
		    tv_t.setTextColor(Color.BLACK);
			tv_t.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL); 
			tv_t.setPadding(0, 5, 0, 0);
			tv_t .setText(sPList[i]+" 元"); 
		    
			MainActivity.scroll_hh.addView(iv_bg, new AbsoluteLayout.LayoutParams((int)(80*((double)uCurWind/320)), (int)(60*((double)CDisplay.getCurContentHei()/480)), (int)((85*i+10)*((double)uCurWind/320)), 0));
			MainActivity.scroll_hh.addView(tv_t, new AbsoluteLayout.LayoutParams((int)(80*((double)uCurWind/320)), (int)(60*((double)CDisplay.getCurContentHei()/480)), (int)((85*i+10)*((double)uCurWind/320)), 0));
		}
		for (int i = 0; i < sBgList.size(); i++) {
			
			// On a tap, every background is reset to normal and only the tapped one gets the
			// highlighted image. The tapped price and content are copied into selectedValue and
			// readerData.cContent, and both labels are refreshed.
			sBgList.get(i).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					for (int i = 0; i < sBgList.size(); i++) {
						sBgList.get(i).setBackgroundResource(R.drawable.h_listbtn); 
					}
					sBgList.get(v.getId()).setBackgroundResource(R.drawable.mz_on);
					
					selectedValue=sPList[v.getId()];
					readerData.cContent=sCList[v.getId()];
					price_txt1.setText("购买 "+readerData.cContent+" "+MainActivity.cGoodPra[1]); 
					price_txt2.setText(selectedValue+" 元");
				}});
		}
	}
	

	/*触屏按下事件*/
	void TouchesBegan(float x,float y)
	{
		
		// Enlarges a pressed button by 5 px in width and by 1.05 in height. The confirm button is
		// not enlarged while an order is pending.
		if(cmCollideManager.judgeTouch(x, y, btnASprite))
		{	
			btnASprite.setScale((int)uWidth2+5, 1.05);
		}
		if(cmCollideManager.judgeTouch(x, y, btnBSprite)&&!bOrderClick)
		{
			btnBSprite.setScale((int)uWidth2+5, 1.05);
		}
	}
	
	/*触屏滑动事件*/
	void TouchesMoved(float x,float y)
	{
		
	}
	
	/*触屏抬起事件*/
	void TouchesEnded(float x,float y) throws Exception
	{
		// Both buttons return to normal size on every release, whether or not the release hits
		// them.
		btnASprite.setScale((int)uWidth2, 1);
		btnBSprite.setScale((int)uWidth2, 1);
		//判断“返回”按钮是否响应了触屏
		if(cmCollideManager.judgeTouch(x, y, btnASprite))
		{	
			// The back button only sets state on readerData: fade on, and mode 1.
			readerData.nFadeing=1;
			readerData.uCurrentChooseMode=1;
		}
        if(cmCollideManager.judgeTouch(x, y, btnBSprite)&&!bOrderClick)
		{
        	// Set before validation so repeated releases are ignored. Each early-failure branch
        	// below clears it again.
        	bOrderClick=true;
        	
			if(selectedValue=="")
			{	
				TextView message =(TextView)MainActivity.toastRoot.findViewById(R.id.message);
				message.setText("请选择您的充值卡面额！");
				if (toastStart != null) {
					toastStart.setView(MainActivity.toastRoot);
				}else {
					toastStart = new Toast(context);
					toastStart.setGravity(Gravity.CENTER, 0, 10);
					toastStart.setDuration(Toast.LENGTH_LONG);
					toastStart.setView(MainActivity.toastRoot);
				}
				toastStart.show();
				bOrderClick=false;
			}
			else
			{ 	
				//获得输入的卡号
		    	String cCard=ed_card.getText().toString();
		    	//获得输入的密码
		    	String cPwd=ed_pwd.getText().toString();		    	
		    	// Inputs made only of whitespace count as empty.
		    	if (cCard.trim().equals("") || cPwd.trim().equals(""))
		    	{		    		
		    		TextView message =(TextView)MainActivity.toastRoot.findViewById(R.id.message);
					message.setText("卡号或密码不能为空！");
					if (toastStart != null) {
						toastStart.setView(MainActivity.toastRoot);
					}else {
						toastStart = new Toast(context);
						toastStart.setGravity(Gravity.CENTER, 0, 10);
						toastStart.setDuration(Toast.LENGTH_LONG);
						toastStart.setView(MainActivity.toastRoot);
					}
					toastStart.show();
					bOrderClick=false;
		    	} 
		    	else
		    	{		    		
		    		// The dialog stays up until onComplete or onError removes it.
		    		ReaderView.showSelfDialog(1);
		    		
		    		//通过Date的Api把获得的当前时间格式化成指定格式字符串
		    		Date currentTime = new Date(System.currentTimeMillis());
		    		// Produces a 14-digit local timestamp, which makes each order id differ by the
		    		// second.
		    		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); 
		    		String dateString = formatter.format(currentTime);
		    		String cChannel=readerData.sChannelList.get(readerData.uId);
		    		// The order id joins game, timestamp plus "b", order parameter, price, good,
		    		// channel and key, separated by underscores. It is stored on readerData so
		    		// onComplete can save it.
		    		readerData.cOrder=MainActivity.cGamePra+"_"+dateString+"b"+"_"+MainActivity.cOrderPra+"_"+selectedValue+"_"+MainActivity.cGoodPra[0]+"_"+cChannel+"_"+MainActivity.cKeyPra;
		    		String cType=readerData.sTypeList.get(readerData.uId);
		    		//向服务器提交参数
		    		String content="{\"game_key\":\""+MainActivity.cGamePra+"\",\"publish_channel\":\""+MainActivity.cChannelPra+"\",\"card_type\":\""+cType+"\",\"card_value\":\""+selectedValue+"\",\"card_no\":\""+cCard+"\",\"card_pwd\":\""+cPwd+"\",\"goods_num\":\""+readerData.cContent+"\",\"order_sn\":\""+readerData.cOrder+"\"}";
		    		Log.i("test", "order_sn = "+readerData.cOrder);
		    		// The single-argument URLEncoder.encode uses the platform default charset.
		    		content = URLEncoder.encode(content);
		    		
		    		RSAEncrypt rsaEncrypt=new RSAEncrypt();
		    		try {	    			
		    			rsaEncrypt.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);
					} catch (Exception e) {
					}		            
					// Encrypts the URL-encoded bytes with the public key loaded from
					// MainActivity.DEFAULT_PUBLIC_KEY.
					byte[] cipher = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), content.getBytes());
					
		    		// The Base64 DEFAULT flag inserts line breaks, and every '+' is replaced with
		    		// the literal text "goodteam" before the value is sent as the req_data form
		    		// field. The first argument, 2, is the hash that onComplete checks.
		    		httpShop.post(2, MainActivity.cUrlPra+"interface.php?act=create_order","req_data="+Base64.encodeToString(cipher, Base64.DEFAULT).replace("+","goodteam"));
		    	}		    	
			}				
		}        
	}
	
	//物理刷新
 	void Update()
 	{
 	
 	}
	
 	//屏幕重绘
	void Render(Canvas canvas)
	{
		// Draws only the sprites, in sorted layer order; the Android views draw themselves above
		// the canvas.
		layerManager.paint(canvas);
	}
	
	/*资源释放*/
	void releaseResource()
	{
		// Render must not run after this, since layerManager becomes null.
		layerManager.destory();
		layerManager=null;
		
		// The views are hidden, not removed, so they remain children of mainview.
		MainActivity.svScroll_hh.setVisibility(View.GONE);
		title_txt.setVisibility(View.GONE);
		banner_txt.setVisibility(View.GONE);
		price_txt1.setVisibility(View.GONE);
		price_txt2.setVisibility(View.GONE);
		price_txt3.setVisibility(View.GONE);
		card_txt.setVisibility(View.GONE);
		pwd_txt.setVisibility(View.GONE);
		card_info.setVisibility(View.GONE);
		ok_txt.setVisibility(View.GONE);
		no_txt.setVisibility(View.GONE);
		ed_card.setVisibility(View.GONE);
		ed_pwd.setVisibility(View.GONE);
		
		System.gc();
		System.gc();
	}

	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
		Log.i("test", "onConnect"+hash);
	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type) {
		Log.i("test", "onComplete"+hash);
		// Only the order request (hash 2) is examined. Any other hash skips straight to the reset
		// below.
		if(hash==2){
			Log.i("test", "result = "+(String)result);
			// Only the exact reply "P_200" counts as success.
			if(((String)result).equals("P_200"))
			{	
				//保存订单号					
				MainActivity.saveManager.updateData("ordersn", readerData.cOrder);	
				MainActivity.saveManager.writeDataToFile();
				
				//返回
				readerData.nFadeing=1;
				readerData.uCurrentChooseMode=2;        			
			}
			else
			{					
				TextView message =(TextView)MainActivity.toastRoot.findViewById(R.id.message);
				
				// Maps the reply to a configured message through getXMLDom; if no alert table is
				// configured, the toast text is empty.
				if (readerData.sAlertNameList.size()>0) {
					message.setText(getXMLDom((String)result));
				} else {
					message.setText("");
				}							
				if (toastStart != null) {
					toastStart.setView(MainActivity.toastRoot);
				}else {
					toastStart = new Toast(context);
					toastStart.setGravity(Gravity.CENTER, 0, 10);
					toastStart.setDuration(Toast.LENGTH_LONG);
					toastStart.setView(MainActivity.toastRoot);
				}
				toastStart.show();
			}								
		}						
		// Runs for every completed request, so confirm works again and the dialog shown in
		// TouchesEnded is dismissed.
		bOrderClick=false;
		ReaderView.removeSelfDialog(1);
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
		Log.i("test", "onDownload"+hash);
	}

	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
		Log.i("test", "onError"+hash+" Exception = "+e);
		// A failed request also releases the confirm button and the dialog, but shows no message.
		bOrderClick=false;
		ReaderView.removeSelfDialog(1);
	}

	/**
	 * Searches the parallel lists sAlertNameList and sAlertValueList linearly and returns the
	 * value of the first name equal to tag. If nothing matches, it returns the fixed "no error
	 * message configured" text.
	 */
	String getXMLDom(String tag)
	{	
		for (int i = 0; i < readerData.sAlertNameList.size(); i++) {
			if (readerData.sAlertNameList.get(i).equals(tag)) {
				return readerData.sAlertValueList.get(i);
			}
		}	    
	    return "没有配置错误信息！";
	} 
}
