/*
 * Shows a purchase screen for the item at readerData.uId and drives one order through an HTTP
 * server and MobileSecurePayer. The constructor draws sprites through a LayerManager, lays
 * TextViews over MainActivity.mainview and fills a horizontal strip of amount tiles; tapping a
 * tile sets the chosen amount. Confirm in TouchesEnded posts an encrypted order request, and
 * onComplete either shows a configured alert or decrypts the reply and hands it to
 * MobileSecurePayer, whose result comes back to mHandler. Outcomes are reported by setting
 * nFadeing and uCurrentChooseMode on the shared ReaderData, and the static bOrderClick blocks a
 * second order while one is in flight.
 */
package gts8.shop.cn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gts8.engine.CDisplay;
import gts8.engine.CollideManager;
import gts8.engine.LayerManager;
import gts8.engine.SfxManager;
import gts8.engine.Sprite;
import gts8.shop.zfb.MobileSecurePayHelper;
import gts8.shop.zfb.MobileSecurePayer;

import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import lanlavia.com.xhttpAsync;

/**
 * Receives all four kinds of httpShop callback; onConnect and onDownload only log, while
 * onComplete and onError change state.
 */
public class ZfbReader implements xhttpAsync.OnConnectListener,xhttpAsync.OnCompleteListener,xhttpAsync.OnDownloadListener,xhttpAsync.OnErrorListener{
	
	/********************************************/
	//全局参数申明
	public static  boolean   		bOrderClick		=	false;//防止多次点击发送订单的开关
	/********************************************/
	//图片布局的申明
    int				aPBj[]				=	{R.drawable.bj};//文件ID
    /**
     * Each sprite gets one three-int animation entry per image, passed to Sprite together with its
     * image array.
     */
    int				aABj[][]			=	{new int[3]};//动画信息	
    
	int				aPBanner[]			=	{R.drawable.banner};//文件ID
	int				aABanner[][]		=	{new int[3]};//动画信息
	
    int				aPA[]				=	{R.drawable.bt_a};//文件ID
    int				aABt_a[][]			=	{new int[3]};//动画信息
    
    int				aPB[]				=	{R.drawable.bt_b};//文件ID
    int				aABt_b[][]			=	{new int[3]};//动画信息
    /*****************************************/
    //全局变量的申明
    String   		selectedAmount				="";    
    /*****************************************/
    CollideManager	cmCollideManager		= new CollideManager();

    /**
     * Defaults for a 320-wide layout; the constructor rescales both by content width / 320, e.g.
     * 130 becomes 260 at width 640, and uWidth2 sizes the buttons and their labels.
     */
    double  		uWidth1					=  190;	//水平按钮的长
    double  		uWidth2					=  130;
    /********************************************/
    //消息处理根据收到的消息进行相应的处理.
    /********************************************/
    /*****************************************/
    //全局参数申明
    ReaderData 		readerData;	//数据类
    SfxManager 		smSfxManager;
    static 	Context	context;
    /**
     * Comma-split prices and item counts for the item at readerData.uId; part i of both describes
     * amount tile i, so sCList needs at least as many parts as sPList.
     */
    final  String[]		sPList;
    final  String[]		sCList;
    /*****************************************/
    //图层申明
    LayerManager 	lm;
    /*****************************************/
    //精灵图层申明
    Sprite			sBj;
    Sprite			sBanner;
    Sprite			sBt_a;
    Sprite			sBt_b;
    
	//文字信息的申请
	TextView 		title_txt;
	static TextView 		tv_t;
    TextView 		banner_txt;
	TextView 		price_txt1;
	TextView 		price_txt2;
	TextView 		price_txt3;
	TextView 		card_txt;
	TextView 		no_txt;
	TextView 		ok_txt;
	
    /**
     * Amount tiles in creation order, so a tile's list index equals the view id set on it in
     * addScroll_H.
     */
    static ArrayList<ImageView> sBgList;
    static	ImageView		iv_bg;
	/**
	 * One Toast reused across instances; every display first rewrites the message view inside
	 * MainActivity.toastRoot, then shows it.
	 */
	private static Toast  			toastStart;
	
	/**
	 * Requests are told apart by the hash passed to post; only hash 2, the create_order call, is
	 * acted on in onComplete.
	 */
	xhttpAsync		    httpShop;
    /****************************************/
    private Handler mHandler = new Handler()  
	{  
    	@Override  
		public void handleMessage(Message msg)
		{
			try {
	    		String strRet = (String) msg.obj;
                Log.e("test", strRet);
                
				switch (msg.what)
	    		{  		
					case 1: 
						
						  bOrderClick =	false;//再次开启点击确定的可能
						  ReaderView.removeSelfDialog(1);
					          
				          try
				          {
				            // The status starts after "resultStatus={" (indexOf finds
				            // "resultStatus=", and adding the 14-char marker length also skips the
				            // brace) and ends before "};memo="; e.g. resultStatus={9000};memo=...
				            // yields 9000. A missing marker gives -1, substring throws, and the
				            // catch below takes it.
				            String tradeStatus = "resultStatus={";
				            int imemoStart = strRet.indexOf("resultStatus=");
				            imemoStart += tradeStatus.length();
				            int imemoEnd = strRet.indexOf("};memo=");
				            tradeStatus = strRet.substring(imemoStart, imemoEnd);
		
				            // The order number lies between out_trade_no=" and "&subject= and
				            // replaces readerData.cOrder, so the value saved is the one echoed
				            // back in the payment result.
				            String out_trade_no = "out_trade_no=\"";
				            int out_trade_noStart = strRet.indexOf("out_trade_no=\"");
				            out_trade_noStart += out_trade_no.length();
				            int out_trade_noEnd = strRet.indexOf("\"&subject=");
				            out_trade_no = strRet.substring(out_trade_noStart, out_trade_noEnd);
				            
				            Log.i("test","readerData.cOrder = " + readerData.cOrder);
				            readerData.cOrder = out_trade_no;
				            Log.i("test","out_trade_no = " + readerData.cOrder);
				            
				            // Only 9000 counts as success: the order number is stored under
				            // ordersn and written out, then nFadeing 1 with mode 2 is set; any
				            // other status only logs, leaving the screen open with confirm already
				            // re-enabled above.
				            if(tradeStatus.equals("9000"))//操作成功
				            {
				            	MainActivity.saveManager.updateData("ordersn", readerData.cOrder);//订单号写入文件
				            	MainActivity.saveManager.writeDataToFile();
				            	readerData.nFadeing =	1;
				            	readerData.uCurrentChooseMode	=	2;
				            }
				            else
				            {
				            	Log.i("test","9000 no");
				            }
			    	 	  }
			    	 	  catch (Exception e1)
				          {
			    	 		 e1.printStackTrace();
				             Log.i("test","Exception");
				          }
				    
						break;
					default:
						break;
	    		}
	    			
	    		super.handleMessage(msg);
	    		}
			catch (Exception e) {
				e.printStackTrace();
			}
	    }
    };
	/************************************/

	/********************************************/
	
    /********************************************/
    //构造函数定义
    /********************************************/
    public ZfbReader(Context con, ReaderData gd, SfxManager smSfx)
    {
    	// Widths scale from a 320-wide design and heights from a 480-high one; e.g. uW2 = 140 at
    	// width 320 becomes 280 at width 640.
    	uWidth1					=  190*(CDisplay.getCurContentWid()/320.0);	//水平按钮的长
    	uWidth2					=  130*(CDisplay.getCurContentWid()/320.0);
    	context	=	con;
        smSfxManager = smSfx;
        readerData = gd;
        sPList = readerData.sPriceList.get(readerData.uId).split(",");
        sCList = readerData.sContentList.get(readerData.uId).split(",");
        //图层管件器定义
        lm	=	new LayerManager();
        /********************************************/
        //背景图层定义        
		sBj = 	new Sprite(context, aPBj, 0, 0, 5, aABj);
		sBj.setScale(CDisplay.getCurContentWid(), CDisplay.getCurContentHei());
		/********************************************/
        //标题栏图层定义        
		sBanner = 	new Sprite(context, aPBanner, 0, 0, 5, aABanner);
		sBanner.setScale(CDisplay.getCurContentWid(), 1);
		/********************************************/
		//按钮定义
		double uH1	=	50	*	(CDisplay.getCurContentHei()	/ 480.0);
        double uH2	=	-10	*	(CDisplay.getCurContentHei()	/ 480.0);
        double uW2	=	140	*	(CDisplay.getCurContentWid()	/ 320.0);
        double uW3	=	10	*	(CDisplay.getCurContentWid()	/ 320.0);
        double uH3	=	50	*	(CDisplay.getCurContentHei()	/ 480.0);
		
        /*******************************************/
		sBt_a = 	new Sprite(context, aPA, (CDisplay.getCurScreenWid() / 2) - (int)uW2, (CDisplay.getCurScreenHei() - (int)uH3), 5, aABt_a);//返回按钮
		sBt_a.setCenter((sBt_a.getWidth()/2), (sBt_a.getHeight()/2));
		sBt_a.setScale((int)uWidth2, 1);        
		/********************************************/
		sBt_b = 	new Sprite(context, aPB, (CDisplay.getCurScreenWid() / 2) + (int)uW3, (CDisplay.getCurScreenHei() - (int)uH3), 5, aABt_b);//确定按钮
		sBt_b.setCenter((sBt_b.getWidth()/2), (sBt_b.getHeight()/2));
		sBt_b.setScale((int)uWidth2, 1);
        /********************************************/
		lm.append(sBj, 0);
		lm.append(sBanner, 1);
		lm.append(sBt_a, 4);
		lm.append(sBt_b, 5);
		/********************************************/
		lm.sortLayer();
		
        //滚动条相关的数据结构
		sBgList	=	new ArrayList<ImageView> ();
		Log.i("test", "INITPAYREADER1");
		//初始化滚动条
        double 	uH4	=	20	*	(CDisplay.getCurContentHei()	/ 480.0);
		// The shared scroll view is removed and re-added so the new top margin takes effect;
		// Android refuses to add a view that still has a parent.
		MainActivity.mainview.removeView(MainActivity.svScroll_hh);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = CDisplay.getCurScreenHei()	/ 2 + (int)uH4;
		MainActivity.mainview.addView(MainActivity.svScroll_hh, params);
		// Runs after the scroll view is re-added and after sPList, sCList and sBgList are ready.
		addScroll_H();
        /********************************************/
		banner_txt =	new TextView(con);
		banner_txt.setTextSize(22);
		banner_txt.setTextColor(Color.WHITE);
		banner_txt.setGravity(Gravity.CENTER);
		banner_txt.setText("购买内容");
		
		RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		banner_params.topMargin = 5;
		MainActivity.mainview.addView(banner_txt, banner_params);
        /********************************************/
		price_txt1 =	new TextView(con);
		price_txt1.setTextSize(16);
		price_txt1.setTextColor(Color.WHITE);
		price_txt1.setGravity(Gravity.LEFT);
		price_txt1.setPadding(10, 0, 0, 0);//前、上、后、下
		// The labels start with entry 0, but selectedAmount stays empty until a tile is tapped, so
		// confirm still asks for a choice.
		price_txt1.setText("购买 "+sCList[0]+" "+MainActivity.cGoodPra[1]);
		
		RelativeLayout.LayoutParams price_params1 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		price_params1.topMargin = sBanner.getHeight()/2;
		MainActivity.mainview.addView(price_txt1, price_params1);
		/********************************************/
		price_txt2 =	new TextView(con);
		price_txt2.setTextSize(16);
		price_txt2.setTextColor(Color.WHITE);
		price_txt2.setGravity(Gravity.RIGHT);
		price_txt2.setPadding(0, 0, 10, 0);//前、上、后、下
		price_txt2.setText(sPList[0]+" 元");
		
		RelativeLayout.LayoutParams price_params2 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		price_params2.topMargin = sBanner.getHeight()/2;
		MainActivity.mainview.addView(price_txt2, price_params2);
		/********************************************/
		//充值说明
		price_txt3 =	new TextView(con);
		price_txt3.setTextSize(16);
		price_txt3.setTextColor(Color.RED);
		price_txt3.setGravity(Gravity.LEFT);
		price_txt3.setPadding(10, 0, 10, 0);//前、上、后、下
		price_txt3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		price_txt3.setText("充值说明");
		
		RelativeLayout.LayoutParams price_params3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		price_params3.topMargin = sBanner.getHeight()/2 + sBanner.getHeight()/4 + 4;
		MainActivity.mainview.addView(price_txt3, price_params3);
		
		// Tapping the notes label shows the item's disclaimer again through the shared toast.
		price_txt3.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				//闪现
				TextView message  =	(TextView) MainActivity.toastRoot.findViewById(R.id.message);
		        message.setText(readerData.sDisclaimerList.get(readerData.uId));		
				if (toastStart	!=	null) {
				    toastStart.setView(MainActivity.toastRoot);
				} else {
			        toastStart = new Toast(context);
			        toastStart.setGravity(Gravity.CENTER,0, 10);
					toastStart.setDuration(Toast.LENGTH_LONG);
					toastStart.setView(MainActivity.toastRoot);
				}
				toastStart.show();
		     
			} 
			
		});	
		
		/********************************************/
		title_txt =	new TextView(con);
		title_txt.setTextSize(20);
		title_txt.setTextColor(Color.BLACK);
		title_txt.setGravity(Gravity.CENTER);
		title_txt.setText(gd.sNameList.get(gd.uId));
		
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		title_params.topMargin = sBanner.getHeight();
		MainActivity.mainview.addView(title_txt, title_params);
        /********************************************/		
		card_txt =	new TextView(con);
		card_txt.setTextSize(18);
		card_txt.setTextColor(Color.BLACK);
		card_txt.setGravity(Gravity.CENTER);
		card_txt.setText("选择金额：");
		
		RelativeLayout.LayoutParams card_t_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		card_t_params.topMargin = CDisplay.getCurScreenHei()	/ 2 + (int)uH2;
		card_t_params.leftMargin = 10;
		MainActivity.mainview.addView(card_txt, card_t_params);
        /********************************************/
		no_txt =	new TextView(con);
		no_txt.setTextSize(18);
		no_txt.setTextColor(Color.WHITE);
		no_txt.setGravity(Gravity.CENTER);
		no_txt.setText("返回");
		
		RelativeLayout.LayoutParams no_params = new RelativeLayout.LayoutParams(
				(int)uWidth2, sBt_a.getHeight());
		// The margins subtract half the sprite size from getX/getY to reach its top-left corner,
		// so the label lies over the button set centered above.
		no_params.topMargin = sBt_a.getY() - sBt_a.getHeight()/2;
		no_params.leftMargin = sBt_a.getX() - sBt_a.getWidth()/2;
		MainActivity.mainview.addView(no_txt, no_params);
        /********************************************/		
		ok_txt =	new TextView(con);
		ok_txt.setTextSize(18);
		ok_txt.setTextColor(Color.WHITE);
		ok_txt.setGravity(Gravity.CENTER);
		ok_txt.setText("确定");
		
		RelativeLayout.LayoutParams ok_params = new RelativeLayout.LayoutParams(
				(int)uWidth2, sBt_b.getHeight());
		ok_params.topMargin = sBt_b.getY() - sBt_b.getHeight()/2;
		ok_params.leftMargin = sBt_b.getX() - sBt_b.getWidth()/2;
		MainActivity.mainview.addView(ok_txt, ok_params);
		
		/********************************************/
		Log.i("test", "httpNotice");
		// All four listeners are set on this object before any post from TouchesEnded.
		httpShop	=	new xhttpAsync(1,10000);
		httpShop.setOnConnectListener(this);
		httpShop.setOnCompleteListener(this);
		httpShop.setOnErrorListener(this);
		httpShop.setOnDownloadListener(this);
		
		//闪现
		TextView message  =	(TextView) MainActivity.toastRoot.findViewById(R.id.message);
        // The item's disclaimer is shown once on entry.
        message.setText(gd.sDisclaimerList.get(gd.uId));		
		if (toastStart != null) {
		    toastStart.setView(MainActivity.toastRoot);
		} else {
			toastStart = new Toast(con);
			toastStart.setGravity(Gravity.CENTER,0, 10);
			toastStart.setDuration(Toast.LENGTH_LONG);
			toastStart.setView(MainActivity.toastRoot);
		}
		toastStart.show();
		// Clears any lock left over from an earlier instance, since the flag is static.
		bOrderClick =	false;
    }
    
	/***************************************/
	//滚动条定义
	public void addScroll_H() {
		MainActivity.svScroll_hh.setVisibility(View.VISIBLE);
		// Old tiles are removed first so entering the screen again does not stack them.
		MainActivity.scroll_hh.removeAllViews();
	
		for (int i = 0; i < sPList.length; i++) {
			iv_bg = new ImageView(context);
			iv_bg.setId(i);
			iv_bg.setBackgroundResource(R.drawable.h_listbtn);//显示背景图
			
			sBgList.add(iv_bg);
		
			tv_t = new TextView(context);
			tv_t.setId(i);
			tv_t.setTextSize(18);
			tv_t.setTextColor(Color.BLACK);
			tv_t.setGravity(Gravity.CENTER);
			tv_t.setPadding(0, 5, 0, 0);//前、上、后、下
			tv_t.setText(sPList[i]+" 元");
	
	        double uW1	=	80		* 	(CDisplay.getCurContentWid()	/ 320.0);
	        double uH1	=	60		*	(CDisplay.getCurContentHei()	/ 480.0);
	        // Tile i starts at x = (i*85+10) scaled by width/320, 80 wide and 60 high when scaled;
	        // e.g. at width 320 tile 2 starts at x 180. The image and its text share id i.
	        double uW2	=	(i*85+10)	*	(CDisplay.getCurContentWid()	/ 320.0);
			MainActivity.scroll_hh.addView(iv_bg,	new AbsoluteLayout
					.LayoutParams((int)uW1, (int)uH1,(int)uW2, 0));
			
			MainActivity.scroll_hh.addView(tv_t,	new AbsoluteLayout
					.LayoutParams((int)uW1, (int)uH1,(int)uW2, 0));
			
		}
		
		for (int j = 0; j < sBgList.size(); j++){
			// Every listener resets all tiles to h_listbtn, highlights the tapped one, and uses
			// its view id as the index into sPList and sCList, which holds because ids equal list
			// positions.
			sBgList.get(j).setOnClickListener(new OnClickListener() {	
		    public void onClick(View v){
			    //选中金额后更新显示
		    	for (int i = 0; i < sBgList.size(); i++){
		    		
					sBgList.get(i).setBackgroundResource(R.drawable.h_listbtn);
		    	}
				
				sBgList.get(v.getId()).setBackgroundResource(R.drawable.mz_on);		    
			    selectedAmount	=	sPList[v.getId()];
			    readerData.cContent	=	sCList[v.getId()];
			    price_txt1.setText("购买 "+readerData.cContent+" "+MainActivity.cGoodPra[1]);
			    price_txt2.setText(selectedAmount+" 元");
		    }
			});
		}
	}
    
    /********************************************/
    //触屏事件定义
    /********************************************/
    void TouchesBegan(float x, float y)
    {
    	// Press feedback: the width grows by 5 px and the height scale to 1.05; confirm reacts
    	// only while no order is in flight.
    	if(CollideManager.judgeTouch(x, y,  sBt_a))
    	{
    		sBt_a.setScale((int)uWidth2+5, 1.05);
    	}
    	
    	if(CollideManager.judgeTouch(x, y,  sBt_b) && bOrderClick == false)
    	{
    		sBt_b.setScale((int)uWidth2+5, 1.05);
    	}
    }

    void TouchesMoved(float x, float y)
    {
    
    }
    
    void TouchesEnded(float x, float y) throws Exception{
    	// Scales are reset on every release, whether or not the touch ends on a button.
    	sBt_a.setScale((int)uWidth2, 1);
    	sBt_b.setScale((int)uWidth2, 1);
    	
    	
    	// Back records mode 1 on readerData, where a successful payment records 2.
    	if(CollideManager.judgeTouch(x, y,  sBt_a))
    	{
    		readerData.nFadeing	=	1;
    		readerData.uCurrentChooseMode	=	1;
    	}
    	
    	if(CollideManager.judgeTouch(x, y,  sBt_b) && bOrderClick == false)
    	{
    		bOrderClick =	true;//防止多次点击发送订单
    		
    		//如果现在金额为空则提示
    		if(selectedAmount	==	"")
    		{
				//闪现
				TextView message  =	(TextView) MainActivity.toastRoot.findViewById(R.id.message);
		        message.setText("请选择您的支付金额！");		
				
				if (toastStart	!=	null) {
				    toastStart.setView(MainActivity.toastRoot);
				} else {
			        toastStart = new Toast(context);
			        toastStart.setGravity(Gravity.CENTER,0, 10);
					toastStart.setDuration(Toast.LENGTH_LONG);
					toastStart.setView(MainActivity.toastRoot);
				}
				toastStart.show();
				bOrderClick =	false;
    		}
    		else
    		{
    			//提示等待
        		ReaderView.showSelfDialog(1);
    	        Date currentTime = new Date(System.currentTimeMillis());
    	    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
    	    	String dateString = formatter.format(currentTime); 
    	    	String cChannel	= readerData.sChannelList.get(readerData.uId);
    	    	
    	    	// Order id: game key, _, the yyyyMMddHHmmss time, b_, then order param, amount,
    	    	// goods param, channel and key param joined by underscores; e.g. amount 10 appears
    	    	// as ..._10_....
    	    	readerData.cOrder = MainActivity.cGamePra+"_"+dateString+"b_"+MainActivity.cOrderPra+"_"+selectedAmount+"_"+MainActivity.cGoodPra[0]+"_"+cChannel+"_"+MainActivity.cKeyPra;
				/***********************************/
				//订单号描述
    	    	String cType =readerData.sTypeList.get(readerData.uId);
    			// Card number and password go out empty for this payment path.
    			String cCard ="";
    			String cPwd ="";
    		    String  content =	"{" +
    		    					"\"game_key\":\""+MainActivity.cGamePra+
    		    					"\",\"publish_channel\":\""+MainActivity.cChannelPra+
    		    					"\",\"card_type\":\""+cType+
    		    					"\",\"card_value\":\""+selectedAmount+
    		    					"\",\"card_no\":\""+cCard+
    		    					"\",\"card_pwd\":\""+cPwd+
    		    					"\",\"goods_num\":\""+readerData.cContent+
    		    					"\",\"order_sn\":\""+readerData.cOrder+"\"}";
    		    Log.i("test", "content = "+content);	
    		    // The JSON is URL-encoded, then encrypted with the key from
    		    // MainActivity.DEFAULT_PUBLIC_KEY, Base64-encoded, and every + replaced by
    		    // goodteam before it is posted as req_data.
    		    content	=	URLEncoder.encode(content);//URL编码
    		    /***********************************/
    		    //加密
    			RSAEncrypt rsaEncrypt = new RSAEncrypt();
    		    try {
    		        rsaEncrypt.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);//加载公钥
    		    }
    		    catch (Exception e) {
		        }
    		    
    		    byte[] cipher = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), content.getBytes());
    		    
    		    //发送
    		    httpShop.post(2, MainActivity.cUrlPra+"interface.php?act=create_order", "req_data="+Base64.encodeToString(cipher, Base64.DEFAULT).replace("+", "goodteam"));//请求参数
    		}
    	}
    	
    }

    /********************************************/
    //游戏逻辑定义
    /********************************************/
    void Update()
    {

    }

    /********************************************/
    //绘图函数
    /********************************************/
    void Render(Canvas canvas)
    {
         // Draws only the sprite layers; the text and amount tiles are Android views drawn by the
         // view system.
         lm.paint(canvas);

    }
    
    /********************************************/
    //释放资源函数
    /********************************************/
    void releaseResource()
    {
    	// Destroys the layers and hides, rather than removes, the overlay views; lm is null
    	// afterwards, so Render must not run again on this instance.
    	lm.destory();
    	lm = null;
		
		//整个滚动条
		MainActivity.svScroll_hh.setVisibility(View.GONE);
		
		//标题文字
		title_txt.setVisibility(View.GONE);
		
		//图片说明文字
		banner_txt.setVisibility(View.GONE);
		
		//点卡面值说明文字
		price_txt1.setVisibility(View.GONE);
		price_txt2.setVisibility(View.GONE);
		
		//充值说明
		price_txt3.setVisibility(View.GONE);
		
		//选择金额说明
		card_txt.setVisibility(View.GONE);
		
		//确定文字
		ok_txt.setVisibility(View.GONE);
		
		//返回文字
		no_txt.setVisibility(View.GONE);
		
    	System.gc();
    	System.gc();
    }
    
    @Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
	
		Log.i("test", "onConnect" + hash);
		
	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash,
			int type) {
		Log.i("test", "onComplete" + hash);
		// Only the hash 2 reply is handled; any other hash is ignored.
		if(hash	==	2)
		{
			Log.i("test", "result = " + (String) result);
			String info = (String) result;

			// These six codes are plain-text failures: the lock and wait dialog are cleared and
			// the matching alert from getXMLDom is shown. Any other reply is treated as Base64
			// ciphertext.
			if(info.equals("ALIPAY_CLOSED") || info.equals("PAY_CLOSED") || info.equals("REPEAT_ORDER") || info.equals("PARAM_ERROR") || info.equals("SERVICE_ERROR") || info.equals("NO_PAY_CHANNEL"))
			{
				bOrderClick =	false;//再次开启点击确定的可能
				ReaderView.removeSelfDialog(1);
				
				//闪现
				TextView message  =	(TextView) MainActivity.toastRoot.findViewById(R.id.message);
		        message.setText(getXMLDom(info));		
				
				if (toastStart != null) {
				    toastStart.setView(MainActivity.toastRoot);
				} else {
					toastStart = new Toast(context);
					toastStart.setGravity(Gravity.CENTER,0, 10);
					toastStart.setDuration(Toast.LENGTH_LONG);
					toastStart.setView(MainActivity.toastRoot);
				}
				toastStart.show();
			}
			else
			{
				//解密
				RSAEncrypt rsaEncrypt = new RSAEncrypt();
			    try {
			        rsaEncrypt.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);//加载公钥
			    }
			    catch (Exception e) {
		        }
			    
			    byte[] plainText = null;
			    
				try {
					// Decrypts with the same public key; a failure goes to onError so the lock and
					// dialog are still cleared.
					plainText = rsaEncrypt.decrypt(rsaEncrypt.getPublicKey(), Base64.decode(info, Base64.DEFAULT));
				} catch (Exception e) {
					e.printStackTrace();
					onError(manager, e, hash, type);
					return;
				}
				
				String content =	new String(plainText);
				
				//启动支付宝进行支付
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
				//安装支付宝插件提示
				mspHelper.detectMobile_sp();
				
				MobileSecurePayer msp = new MobileSecurePayer();
				//传入订单描述
				msp.pay(content,mHandler,1, context);
			}
		}
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
	
		Log.i("test", "onDownload" + hash);
		
	}

	@Override
	public void onError(xhttpAsync manager, Exception e, int hash,
			int type) {
		// Clears the lock and wait dialog so the user can retry; no message is shown.
		Log.i("test", "onError" + hash + " Exception = " + e);
		bOrderClick =	false;//再次开启点击确定的可能
		ReaderView.removeSelfDialog(1);
	}
	
	//****************************************************
	//根据错误ID查找提示信息
	//****************************************************
	String getXMLDom(String tag)
	{	
		// Matches tag in sAlertNameList and returns the entry at the same index in
		// sAlertValueList, so the two lists must stay parallel; the first match wins, and an
		// unknown tag gets the default text below.
		for(int i=0; i<readerData.sAlertNameList.size(); i++)
		{
			if(readerData.sAlertNameList.get(i).equals(tag))
			{
				return readerData.sAlertValueList.get(i);
			}
		}
		
		return "没有配置错误信息！";
	}
}
