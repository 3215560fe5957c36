/*
 * Builds a purchase screen for the item at readerData.uId. Background, banner and two button
 * sprites are drawn through a LayerManager, while TextViews and a horizontal row of price buttons
 * are added to MainActivity's views. Tapping a price records its amount and content. Releasing on
 * button B builds an order string and a JSON request, URL-encodes it, RSA-encrypts it with
 * MainActivity's public key and posts it through xhttpAsync with hash 2. onComplete either shows a
 * configured alert for a known error code, or decrypts the reply and starts the MktPayment
 * activity. The static bOrderClick flag blocks repeat orders until an error path clears it, and
 * releaseResource hides the views this class added.
 */
package gts8.shop.cn;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;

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
 * The class registers itself as all four xhttpAsync listeners, so one instance both sends the
 * order request and handles its reply.
 */
public class Mo9Reader implements xhttpAsync.OnConnectListener, xhttpAsync.OnCompleteListener, xhttpAsync.OnDownloadListener,
                                  xhttpAsync.OnErrorListener
{
    /**
     * Static, so each new instance overwrites it. The toast and the payment intent in onComplete
     * both use whichever context was stored last.
     */
    static Context	    context;
   
    /**
     * Shared toast for every message on this screen. It is created on first use with centre
     * gravity and long duration; later uses only re-attach MainActivity.toastRoot before showing.
     */
    private static Toast        toastStart;
    //单击订单按钮标志
    static  boolean         bOrderClick= false;
    //初始化图片序列
    int[]                   bjPics                      = {R.drawable.bj};
    /**
     * Single-entry animation tables, passed to Sprite together with the matching picture arrays.
     */
    int[][]                 bjAnims                     = { {0,0,0}};
    int[]                   bannerPics                      = {R.drawable.banner};
    int[][]                 bannerAnims                     = { {0,0,0}};
    int[]                   btAPics                         = {R.drawable.bt_a};
    int[][]                 btAAnims                         = { {0,0,0}};
    int[]                   btBPics                         = {R.drawable.bt_b};
    int[][]                 btBAnims                         = { {0,0,0}};
    /**
     * Stays empty until a price button is tapped, and TouchesEnded treats the empty value as "no
     * amount chosen". The price labels show entry 0 from the start, but that alone does not count
     * as a selection.
     */
    String                  selectedAmount                  ="";                            //选中的充值金额

    /**
     * These widths are in a 320-unit design width and are rescaled in the constructor. For
     * example, with a content width of 640, uWidth2 becomes 130 * 2 = 260.
     */
    double                  uWidth1                 =  190.0;
    double                  uWidth2                 =  130.0;
    
    CollideManager          collideManager              = new CollideManager();                  // 碰撞检测
    SfxManager              smSfxManager;
    ReaderData              readerData;

    //充值金额部分
    final String[]          sPList ;
    /**
     * sPList and sCList are parallel arrays split from the same item's lists. Index i of each
     * belongs to the same price button, whose view id is also i.
     */
    final String[]          sCList;

    LayerManager            layerManager;
    Sprite                  bjSprite;
    Sprite                  bannerSprite;
    Sprite                  btASprite;
    Sprite                  btBSprite;

    TextView                title_txt;
    TextView                banner_txt;
    TextView                price_txt2;
    TextView                price_txt1;
    TextView                price_txt3;

    TextView                card_txt;
    TextView                ok_txt;
    TextView                no_txt;
    
    /**
     * The single HTTP client for order creation. Its post uses hash 2, which is the only hash
     * onComplete acts on.
     */
    xhttpAsync              httpShop;
 
    /**
     * Static and reassigned on every pass of the addScroll_H loop, so afterwards they hold only
     * the last price button's views.
     */
    static ImageView        iv_bg;
    static TextView         tv_t;
    //价格按钮背景列表
    static ArrayList<ImageView> sBgList;
    
    /**
     * Order matters here: sPList and sCList must be split, and sBgList created, before addScroll_H
     * runs, because it loops over sPList and fills sBgList. readerData.uId must be a valid index
     * into every readerData list used below.
     */
    public Mo9Reader(Context ctx,ReaderData rd,SfxManager sfx)
    {
    	// Scales both design widths by content width / 320. A 480-wide content area gives uWidth2
    	// = 130 * 1.5 = 195.
    	uWidth1                 *= (      CDisplay.getCurContentWid()/320.0);
    	uWidth2                 *= (     CDisplay.getCurContentWid()/320.0);
        // 上下文、声音管理器和数据
        context                 = ctx;
        smSfxManager            = sfx;
        readerData              = rd;
        // An entry with no commas yields a one-element array, which means a single price button.
        sPList                  = readerData.sPriceList.get(readerData.uId).split(",");
        sCList                  = readerData.sContentList.get(readerData.uId).split(",");
        //初始化layer manager.
        layerManager            = new LayerManager();
        
        // 初始化背景
        bjSprite                = new Sprite(context, bjPics,0,0,5,bjAnims);
        // The background is stretched to the full content size; the banner only to the content
        // width.
        bjSprite.setScale(CDisplay.getCurContentWid(), CDisplay.getCurContentHei());
        // 初始化标题栏
        bannerSprite            = new Sprite(context, bannerPics,0,0,5,bannerAnims);
        bannerSprite.setScale(CDisplay.getCurContentWid(), 1.0);
        //定位按钮初始位置
        double              uW0               = 50.0 * (      CDisplay.getCurContentWid()/320.0);
        double              uH1             = (   CDisplay.getCurContentHei()/480.0);
        double              uW2             = (      CDisplay.getCurContentWid()/320.0);
        double              uW3             = (      CDisplay.getCurContentWid()/320.0);
        double              uH3             = (   CDisplay.getCurContentHei()/480.0);
        // 初始化选项a按钮
        btASprite               = new Sprite(context, btAPics,CDisplay.getCurScreenWid()/2-((int)(uW2*140)),CDisplay.getCurScreenHei()-((int)(uH3*50)),5,btAAnims);
        btASprite.setCenter(btASprite.getWidth()/2, btASprite.getHeight()/2);
        btASprite.setScale((int)uWidth2, 1.0);
        // 初始化选项b按钮
        btBSprite               = new Sprite(context, btBPics,CDisplay.getCurScreenWid()/2+((int)(uW3*10)),CDisplay.getCurScreenHei()-((int)(uH3*50)),5,btBAnims);
        btBSprite.setCenter(btBSprite.getWidth()/2, btBSprite.getHeight()/2);
        btBSprite.setScale((int)uWidth2, 1.0);
        //设置层，依次为：背景(0)，标题栏(1)，选项A(4)，选项B(5)
        layerManager.append(bjSprite,            0);
        
        // Layer numbers fix the draw order: background 0, banner 1, button A 4, button B 5.
        layerManager.append(bannerSprite,            1);
        layerManager.append(btASprite,            4);
        layerManager.append(btBSprite,            5);
        //排序层
        layerManager.sortLayer();
        //初始化价格按钮
        sBgList = new ArrayList<ImageView>();
        //初始化
        Log.i("test", "INITPAYREADER1");
        double              uH4             = (   CDisplay.getCurContentHei()/480.0);
       
	    // The scroll view is removed and re-added so the new params take effect. Its top margin is
	    // half the screen height plus 20 design units; on a 480-high screen that is 240 + 20 =
	    // 260.
	    MainActivity.mainview.removeView(MainActivity.svScroll_hh);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
	    params.topMargin            = CDisplay.getCurScreenHei()/2+((int)(uH4*20));
	    MainActivity.mainview.addView(MainActivity.svScroll_hh, params);

	    addScroll_H();
        
        banner_txt                   = new TextView(context);
        banner_txt.setTextSize(22);
        banner_txt.setTextColor(Color.WHITE);
        banner_txt.setGravity(Gravity.CENTER);
        banner_txt.setText("购买内容");
	    RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
	    banner_params.topMargin      = 5;
	    MainActivity.mainview.addView(banner_txt, banner_params);
	    
        price_txt1                   = new TextView(context);
        price_txt1.setTextSize(16);
        price_txt1.setTextColor(Color.WHITE);
        price_txt1.setGravity(Gravity.LEFT);
        price_txt1.setPadding(10, 0, 0, 0);
        // The initial labels show the first content and price entries (index 0) until a price
        // button is tapped.
        price_txt1.setText("购买 "+sCList[0]+" "+MainActivity.cGoodPra[1]);
	    RelativeLayout.LayoutParams price_params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // Text rows are positioned relative to the banner sprite's height rather than in design
	    // units.
	    price_params1.topMargin      = bannerSprite.getHeight()/2;
	    MainActivity.mainview.addView(price_txt1, price_params1);
	    
        price_txt2                   = new TextView(context);
        price_txt2.setTextSize(16);
        price_txt2.setTextColor(Color.WHITE);
        price_txt2.setGravity(Gravity.RIGHT);
        price_txt2.setPadding(0, 0, 10, 0);
        price_txt2.setText(sPList[0]+" 元");
        RelativeLayout.LayoutParams price_params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
	    price_params2.topMargin      = bannerSprite.getHeight()/2;
	    MainActivity.mainview.addView(price_txt2, price_params2);
	    
	    price_txt3                   = new TextView(context);
	    price_txt3.setTextSize(16);
	    price_txt3.setTextColor(Color.RED);
	    price_txt3.setGravity(Gravity.LEFT);
	    price_txt3.setPadding(10, 0, 10, 0);
	    price_txt3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	    price_txt3.setText("充值说明");
	    RelativeLayout.LayoutParams price_params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
	                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // The note link sits a quarter banner height below the price row, plus 4 pixels.
	    price_params3.topMargin      = bannerSprite.getHeight()/2+(bannerSprite.getHeight()/4)+4;
	    MainActivity.mainview.addView(price_txt3, price_params3);
	    
	    //注册点击事件
	    price_txt3.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				//显示充值说明
		        TextView    message                 = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
		    	message.setText(readerData.sDisclaimerList.get(readerData.uId));
		    	if(toastStart != null)
		    	{
		    		toastStart.setView(MainActivity.toastRoot);
		    	}
		    	else
		    	{
		    		toastStart          = new Toast(context);
		    		toastStart.setGravity(Gravity.CENTER, 0, 10);
		    		toastStart.setDuration(Toast.LENGTH_LONG);
		    		toastStart.setView(MainActivity.toastRoot);
		    	}
		    	toastStart.show();
			}
		});
        
        title_txt                    = new TextView(context);
        title_txt.setTextSize(20);
        title_txt.setTextColor(Color.BLACK);
        title_txt.setGravity(Gravity.CENTER);
        title_txt.setText(rd.sNameList.get(rd.uId));
	    RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
		                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
	    title_params.topMargin       = bannerSprite.getHeight();
	    MainActivity.mainview.addView(title_txt, title_params);
	    
	    card_txt                    = new TextView(context);
	    card_txt.setTextSize(18);
	    card_txt.setTextColor(Color.BLACK);
	    card_txt.setGravity(Gravity.CENTER);
	    card_txt.setText("选择金额：");
	    RelativeLayout.LayoutParams card_t_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
		                                                                     RelativeLayout.LayoutParams.WRAP_CONTENT);
	    // A factor of -10 places this label 10 design units above the screen's vertical middle.
	    card_t_params.topMargin      = CDisplay.getCurScreenHei()/2+((int)(uH1*-10));
	    card_t_params.leftMargin     = 10;
	    MainActivity.mainview.addView(card_txt, card_t_params);
	    
	    no_txt                    = new TextView(context);
	    no_txt.setTextSize(18);
	    no_txt.setTextColor(Color.WHITE);
	    no_txt.setGravity(Gravity.CENTER);
	    no_txt.setText("返回");
	    // The Back and Confirm labels are sized to uWidth2 and to the button height. Each is
	    // placed at its sprite's position minus half the sprite size, so it lies over the sprite.
	    // Taps are detected on the sprites through collideManager, not on these labels.
	    RelativeLayout.LayoutParams no_params = new RelativeLayout.LayoutParams((int)uWidth2,
		                                                                     btASprite.getHeight());
	    no_params.topMargin          = btASprite.getY()-btASprite.getHeight()/2;
	    no_params.leftMargin         = btASprite.getX()-btASprite.getWidth()/2;
	    MainActivity.mainview.addView(no_txt, no_params);
	    
	    ok_txt                    = new TextView(context);
	    ok_txt.setTextSize(18);
	    ok_txt.setTextColor(Color.WHITE);
	    ok_txt.setGravity(Gravity.CENTER);
	    ok_txt.setText("确定");
	    RelativeLayout.LayoutParams ok_params = new RelativeLayout.LayoutParams((int)uWidth2,
		                                                                     btBSprite.getHeight());
	    ok_params.topMargin          = btBSprite.getY()-btBSprite.getHeight()/2;
	    ok_params.leftMargin         = btBSprite.getX()-btBSprite.getWidth()/2;
	    MainActivity.mainview.addView(ok_txt, ok_params);
	    //httpShop server
        Log.i("test", "httpNotice");
        // The client is wired to this object for connect, complete, error and download callbacks.
        httpShop            = new xhttpAsync(1,10000);
        httpShop.setOnConnectListener(Mo9Reader.this);
        httpShop.setOnCompleteListener(Mo9Reader.this);
        httpShop.setOnErrorListener(Mo9Reader.this);
        httpShop.setOnDownloadListener(Mo9Reader.this);
        //显示免责声明窗口
        TextView    message                 = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
    	message.setText(rd.sDisclaimerList.get(rd.uId));
    	
    	if(toastStart != null)
    	{
    		toastStart.setView(MainActivity.toastRoot);
    	}
    	else
    	{
    		toastStart          = new Toast(context);
    		toastStart.setGravity(Gravity.CENTER, 0, 10);
    		toastStart.setDuration(Toast.LENGTH_LONG);
    		toastStart.setView(MainActivity.toastRoot);
    	}
    	toastStart.show();
        //初始化
        bOrderClick          = false;
    }
    /*
     * 初始化金额按钮，显示ScrollView
     */
    public void addScroll_H(){
	    // Clears scroll_hh, then adds one background and one label per price. Both views for price
	    // i are placed at x = 85 * i + 10 design units and are 80 units wide, leaving a 5-unit
	    // gap. For example, i = 2 gives x = 180.
	    MainActivity.svScroll_hh.setVisibility(RelativeLayout.VISIBLE);
		MainActivity.scroll_hh.removeAllViews();
		for (int i = 0; i < sPList.length; i++)
		{
			iv_bg          = new ImageView(context);
			// The id equals the loop index. The click handler uses v.getId() as the index into
			// sBgList, sPList and sCList.
			iv_bg.setId(i);
			iv_bg.setBackgroundResource(R.drawable.h_listbtn);
			sBgList.add(iv_bg);
			
			tv_t        = new TextView(context);
			tv_t.setId(i);
			tv_t.setTextSize(18);
			tv_t.setTextColor(Color.BLACK);
			tv_t.setGravity(Gravity.CENTER);
			tv_t.setPadding(0,5,0,0);
			tv_t.setText(sPList[i]+" 元");
			//设置位置大小			       
            double              uW1               = (      CDisplay.getCurContentWid()/320.0);
            double              uH1             = (   CDisplay.getCurContentHei()/480.0);
            double              uW2             = (      CDisplay.getCurContentWid()/320.0);
            
			iv_bg.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(uW1*80),(int)(uH1*60),(int)(uW2*(85*i+10)),0));
			tv_t.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(uW1*80),(int)(uH1*60),(int)(uW2*(85*i+10)),0));
			MainActivity.scroll_hh.addView(iv_bg);
			MainActivity.scroll_hh.addView(tv_t);
		}
		for(int j = 0;j < sBgList.size();j++)
		{
			//设置点击事件
			sBgList.get(j).setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v)
				{
					// Single selection: every background is reset before the tapped one is
					// highlighted.
					for(int i = 0;i < sBgList.size();i++)
					{
						sBgList.get(i).setBackgroundResource(R.drawable.h_listbtn);
					}
					sBgList.get(v.getId()).setBackgroundResource(R.drawable.mz_on);
		            //价格id   
		            selectedAmount     = sPList[v.getId()];
		            // cContent is later sent as goods_num in the order request.
		            readerData.cContent  = sCList[v.getId()];
		            price_txt1.setText("购买 "+readerData.cContent+" "+MainActivity.cGoodPra[1]);
		            price_txt2.setText(selectedAmount+" 元");
				}
			});
		}
	}
	/*
	 * 点击touch事件
	 */
	void TouchesBegan(float x, float y)
	{  
		//判断是否点击购买按钮
		if(collideManager.judgeTouch(x, y, btASprite))
		{
			// Press feedback enlarges the button slightly. TouchesEnded restores the normal scale.
			btASprite.setScale((int)uWidth2+5, 1.05);
		}
		if(collideManager.judgeTouch(x, y, btBSprite))
		{
			// Button B only shows press feedback while no order is pending.
			if(!bOrderClick)
			{
				btBSprite.setScale((int)uWidth2+5, 1.05);
			}
		}
    }

    void TouchesMoved(float x, float y)
    {
    }

    /**
     * Both scales are restored first, so releasing anywhere clears the press effect.
     */
    void TouchesEnded(float x, float y)throws Exception
    {
		//判断是否点击购买按钮
		btASprite.setScale((int)uWidth2, 1.0);
		btBSprite.setScale((int)uWidth2, 1.0);
		if(collideManager.judgeTouch(x, y, btASprite))
		{
			// Button A writes 1 into these two readerData fields and does nothing else here.
			readerData.nFadeing  = 1;
			readerData.uCurrentChooseMode = 1;
		}
		if(collideManager.judgeTouch(x, y, btBSprite))
		{
			//防止多次点击bug的产生，增加判断
			if(!bOrderClick)
			{
				// Set before any other check. It is cleared again at once for an empty selection.
				// Once a request is posted, it is cleared only by onError or by onComplete's
				// error-code branch.
				bOrderClick      = true;
				// When no price has been tapped, a prompt is shown and the flag is released so the
				// user can try again.
				if(selectedAmount=="")
				{
					//提示选择金额
			        TextView    message                 = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
			    	message.setText("请选择您的支付金额！");
			    	
			    	if(toastStart != null)
			    	{
			    		toastStart.setView(MainActivity.toastRoot);
			    	}
			    	else
			    	{
			    		toastStart          = new Toast(context);
			    		toastStart.setGravity(Gravity.CENTER, 0, 10);
			    		toastStart.setDuration(Toast.LENGTH_LONG);
			    		toastStart.setView(MainActivity.toastRoot);
			    	}
			    	toastStart.show();
			    	bOrderClick      = false;
				}
				else
				{
					// Shows wait dialog 1. It is removed in onError or in onComplete's error-code
					// branch.
					ReaderView.showSelfDialog(1);
					//获得当前日期与时间
					Date    currentTime   = new Date(System.currentTimeMillis());//获取当前时间
				    // The pattern yields a 14-digit timestamp that becomes part of the order
				    // string.
				    SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
				    String dateString = formatter.format(currentTime);
					String cChannel    = readerData.sChannelList.get(readerData.uId);
					// The order id joins the game, order, goods, channel and key parameters with
					// the selected amount, separated by underscores, with "b" after the timestamp.
					// It is stored in readerData.cOrder and sent as order_sn.
					readerData.cOrder     = MainActivity.cGamePra+"_"+dateString+"b_"+MainActivity.cOrderPra+"_"+selectedAmount+"_"
							              +MainActivity.cGoodPra[0]+"_"+cChannel+"_"+MainActivity.cKeyPra;
				    
					String            cType                   = readerData.sTypeList.get(readerData.uId);
			    	// Card number and password are always sent as empty strings.
			    	String            cCard                   = "";
			    	String            cPwd                    = "";
			    	String            content                 = "{\"game_key\":\""+MainActivity.cGamePra+"\",\"publish_channel\":\""+MainActivity.cChannelPra+"\""
            		                                           +",\"card_type\":\""+cType +"\",\"card_value\":\""+selectedAmount
            		                                           +"\",\"card_no\":\""+cCard+"\",\"card_pwd\":\""+cPwd+"\""
            		                                           +",\"goods_num\":\""+readerData.cContent+"\",\"order_sn\":\""+readerData.cOrder+"\"}";
				    Log.i("test", "content = "+content);
			        // The JSON is URL-encoded before encryption; the one-argument
			        // URLEncoder.encode uses the platform default charset.
			        content    = URLEncoder.encode(content);
			        //加密
			        RSAEncrypt      rsaEncrypt				    = new RSAEncrypt();
					/***************************RSA加密*********************/
					try{
			            // Any exception while loading the key is ignored, and encryption proceeds
			            // with whatever getPublicKey returns.
			            rsaEncrypt.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);
			        }catch(Exception e){}
			        byte[]    cipher    = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), content.getBytes());
			        // The ciphertext is Base64-encoded, each '+' is replaced by a fixed token, and
			        // the result is posted as req_data to the create_order endpoint under hash 2.
			        httpShop.post(2,MainActivity.cUrlPra+"interface.php?act=create_order","req_data="+Base64.encodeToString(cipher, Base64.DEFAULT).replace("+", "goodteam"));
				}
			}
		}
    }

    void Update()
    {
    }
     
    void Render(Canvas canvas)
    {
        // Only sprite layers are drawn here. The TextViews and the price row are Android views
        // drawn by the view system.
        layerManager.paint(canvas);
    }
     /**
      * 释放资源
      */
     @SuppressWarnings("static-access")
	void releaseResource()
     {
    	//销毁所有层
    	layerManager.destory();
    	// Render must not be called after this, because layerManager is left null.
    	layerManager		= null;

        // The views are hidden, not removed from mainview.
        MainActivity.svScroll_hh.setVisibility(RelativeLayout.GONE);
        title_txt.setVisibility(RelativeLayout.GONE);
        banner_txt.setVisibility(RelativeLayout.GONE);
        price_txt1.setVisibility(RelativeLayout.GONE);
        price_txt2.setVisibility(RelativeLayout.GONE);
    	price_txt3.setVisibility(RelativeLayout.GONE);
    	card_txt.setVisibility(RelativeLayout.GONE);
    	ok_txt.setVisibility(RelativeLayout.GONE);
    	no_txt.setVisibility(RelativeLayout.GONE);
		//释放资源
    	System.gc();
    	System.gc();
     }
     /**
	 * 从服务器得到的消息
	 */
	public void onConnect(xhttpAsync manager, int hash, int type) 
	{
		Log.i("test", "onConnect"+hash);
	}
	/*
	 * 从服务器得到的消息，创建订单后启动支付
	 */
	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash,int type) 
	{
		Log.i("test", "onComplete"+hash);
		// Only the order request (hash 2) is handled; other hashes are only logged.
		if(hash == 2)
		{
			Log.i("test", "result = "+(String)result);
			String        info                              = (String)result;
	    	//解析传回来的信息
	    	if(info.equals("MO9_CLOSED")
	    			||info.equals("PAY_CLOSED")
	    			||info.equals("REPEAT_ORDER")
	    			||info.equals("PARAM_ERROR")
	    			||info.equals("SERVICE_ERROR")
	    			||info.equals("NO_PAY_CHANNEL")
	    			)
	    	{
        		// Clearing the flag and removing the wait dialog lets the user submit again.
        		bOrderClick      = false;
        		//删除等待框
				ReaderView.removeSelfDialog(1);
		        //显示警告窗口
        		TextView    message                 = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
		    	message.setText(getXMLDom(info));
		    	
		    	if(toastStart != null)
		    	{
		    		toastStart.setView(MainActivity.toastRoot);
		    	}
		    	else
		    	{
		    		toastStart          = new Toast(context);
		    		toastStart.setGravity(Gravity.CENTER, 0, 10);
		    		toastStart.setDuration(Toast.LENGTH_LONG);
		    		toastStart.setView(MainActivity.toastRoot);
		    	}
		    	toastStart.show();
	    	}
	    	else
	    	{
	    		//解密返回的信息
	            RSAEncrypt        rsaEncrypt   = new RSAEncrypt();
	            try{
	                rsaEncrypt.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);
	            }catch(Exception e){}
	            byte[]          plainText        = null;
	            try {
	                plainText = rsaEncrypt.decrypt(rsaEncrypt.getPublicKey(), Base64.decode(info, Base64.DEFAULT));
	            } catch (Exception e) {
	            	e.printStackTrace();
	            	onError(manager, e, hash, type);
	            	return;
	            }
	            String          content          = new String(plainText);
	            Log.i("test", "content = "+content);
			    // The decrypted text configures the payment plugin, which is attached to the
			    // intent and started with request code 100.
			    MktPluginSetting setting = new MktPluginSetting(content);
			    Intent          intent   = new Intent();
			    intent.setClass(Mo9Reader.context, MktPayment.class);
			    intent.putExtra("mokredit_android", setting);
			    //启动支付
			    ReaderView.startSelfActivityForResult(intent, 100);
	    	}
		}
	}

	/**
	 * 从服务器得到的消息
	 */
	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) 
	{
		Log.i("test", "onDownload"+hash);
	}

	/**
	 * 从服务器得到的错误消息
	 */
	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) 
	{
		Log.i("test", "onError"+hash + " Exception = " + e);
		// Resets the order flag and removes the wait dialog, without showing any message.
		bOrderClick      = false;
		ReaderView.removeSelfDialog(1);
	}
	/*
	 * 根据错误标识查找对应的提示信息
	 */
	String getXMLDom(String tag)
	{
		// Linear search over the parallel name and value lists; the first matching name wins. If
		// no name matches, a fixed fallback message is returned.
		for(int        i    = 0; i < readerData.sAlertNameList.size();i++)
		{		
			if(readerData.sAlertNameList.get(i).equals(tag))
			{
				return readerData.sAlertValueList.get(i);
			}
		}
		return "没有配置错误信息！";
	}
}
