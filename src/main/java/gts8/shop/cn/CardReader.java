/*
 * Builds the purchase screen. A background, banner and title are drawn on a canvas, and Android
 * views for price notes, a recharge-record link and a scrolling item list are added to
 * MainActivity.mainview. Tapping a list row stores its index and a mode in ReaderData. Tapping the
 * link fetches recent orders over HTTP, and onComplete fills ReaderData's order lists before
 * opening the record dialog. State is shared through MainActivity statics; releaseResource hides
 * the views and drops the layer manager.
 */
package gts8.shop.cn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gts8.data.OrderSearch;
import gts8.data.OrderSearchHandler;
import gts8.engine.CDisplay;
import gts8.engine.CollideManager;
import gts8.engine.LayerManager;
import gts8.engine.SfxManager;
import gts8.engine.Sprite;

import java.util.ArrayList;
import java.util.LinkedList;

import lanlavia.com.xhttpAsync;

public class CardReader implements xhttpAsync.OnConnectListener, 
									xhttpAsync.OnCompleteListener, 
									xhttpAsync.OnDownloadListener, 
									xhttpAsync.OnErrorListener{
	ReaderData readerData;
	
	/**
	 * This field is static, so every CardReader shares the context passed to the most recent
	 * constructor.
	 */
	static Context context;     //上下文环境   --SHOP MainActivity
	
	LayerManager layerManager;
	
	CollideManager cmCollideManager = new CollideManager(); //碰撞检测
	
	int[] bjResIds = {
		R.drawable.bj
	};
	
	int[][] bjFrames = {
			{0, 0, 0}
	};
	
	int[] bannerResIds = {
		R.drawable.banner
	};
		
	int[][] bannerFrames = {
			{0, 0, 0}
	};
	
	int[] titleResIds = {
			R.drawable.title
	};
		
	int[][] titleFrames= {
			{0, 0, 0}
	};
	
	Sprite sBj;
	Sprite sBanner;
	Sprite sTitle;
	
	//ScrollView 滚动显示背景控件
	static ArrayList<ImageView> sBgList;
	static ImageView iv_bg;
	
	//TextView 文字显示控件
	static TextView tv_t;
	
	TextView banner_txt;
	TextView price_txt1;
	TextView price_txt2;
	TextView price_txt3;
	TextView title_txt;
	
	SfxManager smSfxManager;	

	xhttpAsync httpShop;
	OrderSearchHandler orderSearchHandler;

	/**
	 * 构造函数
	 * @param context SHOP上下文环境
	 */

	public CardReader(Context context, ReaderData _data, SfxManager _smSfx){
		super();
		this.context = context;
		this.smSfxManager = _smSfx;
		
		this.readerData = _data;
		layerManager = new LayerManager();
				
		//初始化背景、横幅和标题精灵
		sBj = new Sprite(this.context, bjResIds, 0, 0, 5, bjFrames);
		sBj.setScale(CDisplay.getCurContentWid(), CDisplay.getCurContentHei());
		
		sBanner = new Sprite(this.context, bannerResIds, 0, 0, 5, bannerFrames);
		sBanner.setScale(CDisplay.getCurContentWid(), 1.0);
		
		// The title sprite's y equals the banner height, placing it directly below the banner. The
		// three sprites take layers 0 to 2 and are sorted before painting.
		sTitle = new Sprite(this.context, titleResIds, 0, sBanner.getHeight(), 5, titleFrames);
		sTitle.setScale(CDisplay.getCurContentWid(), 1.0);
		layerManager.append(sBj, 0);
		layerManager.append(sBanner, 1);
		layerManager.append(sTitle, 2);
		layerManager.sortLayer();
		
		//----------- ScrollView 初始化-------------
		sBgList = new ArrayList<ImageView>();

		//----------ScrollView 添加----------------
		MainActivity.mainview.removeView(MainActivity.svScroll);
		// The shared scroll view is removed and added again so it picks up new params. Its top
		// margin clears the banner and title plus 5; for example, a 60 px banner and a 40 px title
		// give 105.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = sBanner.getHeight() + sTitle.getHeight() + 5;
		MainActivity.mainview.addView(MainActivity.svScroll, params);
		addScroll_V();
		
		banner_txt = new TextView(context);
		banner_txt.setTextSize(22);
		banner_txt.setTextColor(Color.WHITE);
		banner_txt.setGravity(Gravity.CENTER);
		banner_txt.setText("购买内容");
		RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		banner_params.topMargin = 5;
		MainActivity.mainview.addView(banner_txt, banner_params);
		
		price_txt1 = new TextView(context);
		price_txt1.setTextSize(16);
		price_txt1.setTextColor(Color.WHITE);
		price_txt1.setGravity(Gravity.LEFT);
		price_txt1.setPadding(10, 0, 0, 0);
		// sPayNotice is the pay_notice text split on "&". Its first entry is read here without a
		// check, so it must be set before this screen is built.
		price_txt1.setText(MainActivity.sPayNotice[0]);
		RelativeLayout.LayoutParams price_params1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		price_params1.topMargin = sBanner.getHeight() / 2;
		MainActivity.mainview.addView(price_txt1, price_params1);
		
		price_txt2 = new TextView(context);
		price_txt2.setTextSize(16);
		price_txt2.setTextColor(Color.WHITE);
		price_txt2.setGravity(Gravity.LEFT);
		price_txt2.setPadding(10, 0, 0, 0);
		// The second note is set only when the split gave exactly two parts; otherwise this line
		// stays empty.
		if(MainActivity.sPayNotice.length == 2){
			price_txt2.setText(MainActivity.sPayNotice[1]);
		}
		RelativeLayout.LayoutParams price_params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// With integer division, a banner height of 80 gives 40 + 20 + 4 = 64, while the first
		// note sits at 40.
		price_params2.topMargin = sBanner.getHeight() / 2 + sBanner.getHeight() / 4 + 4;
		MainActivity.mainview.addView(price_txt2, price_params2);
		
		price_txt3 = new TextView(context);
		price_txt3.setTextSize(16);
		price_txt3.setTextColor(Color.RED);
		price_txt3.setGravity(Gravity.RIGHT);
		price_txt3.setPadding(10, 0, 10, 0);
		price_txt3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);            
		price_txt3.setText("充值记录");

		RelativeLayout.LayoutParams price_params3 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		price_params3.topMargin = sBanner.getHeight() / 2 + sBanner.getHeight() / 4 + 4;
		MainActivity.mainview.addView(price_txt3, price_params3);
		
		price_txt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The order list is fetched only while NUMSLIST equals "-1"; any other value opens
				// dialog 2 at once. The reply comes back to onComplete as request index 1.
				// httpShop is assigned later in this constructor, and that works because a click
				// is handled after the constructor has returned.
				if(MainActivity.NUMSLIST.equals("-1")){
					ReaderView.showSelfDialog(1);
					
					orderSearchHandler = new OrderSearchHandler();
					httpShop.get(1, MainActivity.cUrlPra + "interface.php?act=get_lastest_order_list&imei=" + MainActivity.cOrderPra +"&game_key=" + MainActivity.cGamePra, orderSearchHandler, "utf-8");
				}
				else
					ReaderView.showSelfDialog(2);
			}
			
		});
		
		title_txt = new TextView(context);
		title_txt.setTag(100);
		title_txt.setTextSize(16);
		title_txt.setTextColor(Color.GRAY);
		title_txt.setGravity(Gravity.CENTER);
		title_txt.setText("选择支付方式");
		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		title_params.topMargin = sBanner.getHeight() + 4;
		MainActivity.mainview.addView(title_txt, title_params);
		

		Log.i("test", "httpNotice");
		httpShop = new xhttpAsync(1, 10000);
		httpShop.setOnConnectListener(this);
		httpShop.setOnCompleteListener(this);
		httpShop.setOnErrorListener(this);
		httpShop.setOnDownloadListener(this);	
	
	}
	
	/*
	 * TouchEvent Handler
	 */
	void TouchesBegan(float x, float y){
		
	}
	
	void TouchesMoved(float x, float y){
		
	}
	
	void TouchesEnded(float x, float y){
		
	}

	void Update(){
		
	}
	
	/**
	 * 绘制图层
	 * @param canvas--Canvas画布
	 */
	void Render(Canvas canvas){

		// Layers are painted in their sorted order. This fails after releaseResource, because the
		// layer manager is then null.
		layerManager.paint(canvas);
	}
	
	/**
	 * 释放图层并隐藏控件
	 */
	void releaseResource(){
		// The text views are only hidden, not removed from mainview, so a later CardReader adds
		// its own views alongside them.
		layerManager.destory();
		layerManager = null;
		MainActivity.svScroll.setVisibility(View.GONE);

		title_txt.setVisibility(View.GONE);
		banner_txt.setVisibility(View.GONE);
		price_txt1.setVisibility(View.GONE);
		price_txt2.setVisibility(View.GONE);
		price_txt3.setVisibility(View.GONE);
		
		System.gc();
		System.gc();
	}
	
	//ScrollView 添加列表项
	public void addScroll_V(){
		
		MainActivity.svScroll.setVisibility(View.VISIBLE);
		
		// Earlier rows are cleared before the list is rebuilt. Each row gets an image and a text
		// view over the same rectangle, and both use the row index as their id.
		MainActivity.scroll.removeAllViews();
		
		for(int i = 0;i < readerData.sNameList.size();i++)
		{
			iv_bg = new ImageView(context);
			iv_bg.setId(i);
			iv_bg.setBackgroundResource(R.drawable.listbtn);
			sBgList.add(iv_bg);
			
			//文字显示控件
			tv_t = new TextView(context);
			tv_t.setId(i);
			tv_t.setTextSize(18);
			tv_t.setTextColor(Color.BLACK);
			tv_t.setGravity(Gravity.CENTER);
			tv_t.setPadding(0, 5, 0, 0);
			tv_t.setText(readerData.sNameList.get(i));
			
			// Sizes scale a 320 by 480 layout to the content area: 300 by 50 boxes at x 10 and y
			// i*55, truncated to int. For a 640 by 960 area, row 2 is 600 by 100 at x 20, y 220.
			double uW1 = 300.0 * (CDisplay.getCurContentWid() / 320.0);
			double uH1 = 50.0 * (CDisplay.getCurContentHei() / 480.0);
			double uW2 = 10.0 * (CDisplay.getCurContentWid() / 320.0);
			double uH2 = i * 55 * (CDisplay.getCurContentHei() / 480.0);
			
			MainActivity.scroll.addView(iv_bg,new AbsoluteLayout.LayoutParams((int)uW1, (int)uH1, (int)uW2, (int)uH2));
			MainActivity.scroll.addView(tv_t,new AbsoluteLayout.LayoutParams((int)uW1, (int)uH1, (int)uW2, (int)uH2));
		}
		// Listeners are attached to every entry in sBgList, which the constructor recreates before
		// the first call.
		for(int j = 0;j < sBgList.size();j++)
		{
			sBgList.get(j).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The view id is the row index, so it selects matching entries in the
					// ReaderData lists. Channel "1" sets mode 2, "2" sets 3 and "3" sets 1; any
					// other value keeps the previous mode.
					readerData.uId = v.getId(); 
					Log.i("test", "price = " + readerData.sPriceList.get(readerData.uId));
					readerData.nFadeing = 1;
					
					if(readerData.sChannelList.get(readerData.uId).equals("1"))
					{
						readerData.uCurrentChooseMode = 2;
					}
					else if(readerData.sChannelList.get(readerData.uId).equals("2"))
					{
						readerData.uCurrentChooseMode = 3;
					}
					else if(readerData.sChannelList.get(readerData.uId).equals("3"))
					{
						readerData.uCurrentChooseMode = 1;
					}
				}
			});
		}
	}

	public void onConnect(xhttpAsync manager, int index, int status)
	{
		Log.i("test", "onConnect" + index);
	}

	@SuppressWarnings("unchecked")
	public void onComplete(xhttpAsync manager, Object obj, int index, int status)
	{	
		Log.i("test", "onComplete" + index);
		switch (index)
		{
			case 1:
				// Index 1 matches the order-list request. obj is cast to the linked list from
				// OrderSearchHandler and emptied from its head.
				LinkedList list = (LinkedList) obj;
				Log.i("size", "list.size() = " + list.size());
				while(list.size() > 0)
				{
					OrderSearch orderSearch = (OrderSearch) list.remove(0);
					Log.i("list", "get_Order_sn()" + orderSearch.get_Order_sn());
					Log.i("list", "get_Trade_status()" + orderSearch.get_Trade_status());
					Log.i("list", "get_Create_time()" + orderSearch.get_Create_time());
					Log.i("list", "get_Is_return_order()" + orderSearch.get_Is_return_order());
					
					// Each serial must split on "_" into at least three parts. Parts 1 and 2 are
					// joined, so "a_12_34" is stored as "单号:1234".
					String []sOrderSn = orderSearch.get_Order_sn().split("_");
					
					Log.i("list", "sOrderSn[1]" + sOrderSn[1]);
					Log.i("list", "sOrderSn[2]" + sOrderSn[2]);
					Log.i("list", "get_Order_sn()" + sOrderSn[1] + sOrderSn[2]);
					
					// The four ReaderData lists grow together, so one index refers to the same
					// order in each.
					readerData.sOrderSn.add("单号:" + sOrderSn[1]+sOrderSn[2]);
					readerData.sTradeStatus.add(orderSearch.get_Trade_status());
					readerData.sCreateTime.add(orderSearch.get_Create_time());
					readerData.sIsReturn.add(orderSearch.get_Is_return_order());
				}
				// rechargeRecords becomes a new array of every serial now in sOrderSn.
				MainActivity.rechargeRecords = readerData.sOrderSn.toArray(new String[0]);
				
				ReaderView.removeSelfDialog(1);
				ReaderView.showSelfDialog(2);
				
				break;
		}
	}

	public void onDownload(xhttpAsync manager, int index, int recvSize)
	{
		Log.i("test", "onDownload" + index);
	}

	public void onError(xhttpAsync manager, Exception ex, int index, int status)
	{
		Log.i("test", "onError" + index + " Exception = " + ex);
		// On failure only dialog 1 is closed; dialog 2 is not opened and ReaderData stays
		// unchanged.
		ReaderView.removeSelfDialog(1);
	}
}
