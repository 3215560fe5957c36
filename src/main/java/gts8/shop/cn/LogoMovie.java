/*
 * Drives a loading screen that shows one scaled sprite and a centered progress bar while it
 * fetches shop data over HTTP and checks payment orders. The constructor starts one of two request
 * chains, and onComplete dispatches on the request hash. Hash 3 loads alert texts and then asks
 * for 4; 4 settles unconfirmed orders or asks for 1; 1 fills readerData's shop lists; 2 handles
 * one order's status. Update polls the order status while bCheck is set, and Render counts frames
 * before switching readerData to fading once the shop list is loaded. Results leave through
 * MainActivity.onBack, a shared toast and SaveManager keys.
 */
package gts8.shop.cn;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import gts8.data.Alert;
import gts8.data.AlertHandler;
import gts8.data.Shop;
import gts8.data.ShopHandler;
import gts8.data.ShopSearch;
import gts8.data.ShopSearchHandler;
import gts8.data.UnConfirm;
import gts8.data.UnConfirmHandler;
import gts8.engine.CDisplay;
import gts8.engine.LayerManager;
import gts8.engine.SfxManager;
import gts8.engine.Sprite;

import java.util.LinkedList;
import java.util.List;

import lanlavia.com.xhttpAsync;

public class LogoMovie implements 
xhttpAsync.OnConnectListener,
xhttpAsync.OnCompleteListener,
xhttpAsync.OnDownloadListener,
xhttpAsync.OnErrorListener {

	Context context;
	public static boolean bServerListener = false;
	ReaderData readerData;
	ShopHandler shopHandler;
	ShopSearchHandler shopSearchHandler;
	AlertHandler alertHandler;
	UnConfirmHandler unConfirmHandler;
	/**
	 * Static, so one Toast is shared by every LogoMovie: it is built once with center gravity and
	 * long duration, and later shows only reattach MainActivity.toastRoot.
	 */
	private static Toast toastStart;
		
	/**
	 * One frame using the point drawable; aALogo's single row of zeros is passed as the sprite's
	 * animation table.
	 */
	int[] aPLogo = {R.drawable.point};
	int[][] aALogo = {
			{0,0,0},
	};
	
	Sprite sLogo;
	LayerManager lm;
	SfxManager smSfxManager;
		
	/**
	 * uTimeCount and uTime are shared by Update's polling timer and Render's fade timer, so both
	 * methods advance and reset the same counters.
	 */
	int uTimeCount = 0;
	int uTime = 0;

	/**
	 * Set once the hash 1 shop list has been copied into readerData; Render waits for it before
	 * fading.
	 */
	boolean bShopListLoaded = false;
	/**
	 * Set when a status reply says ORDER_WAIT_RESULT; Update runs the retry timer only while it
	 * holds.
	 */
	boolean bCheck = false;
	
	xhttpAsync httpShop;
	
	public LogoMovie(Context context, ReaderData readerData, SfxManager sfxManager)
	{
		this.context = context;
		smSfxManager = sfxManager;
		this.readerData = readerData;

		lm = new LayerManager();
		sLogo = new Sprite(context, aPLogo, 0, 0, 5, aALogo);
		sLogo.setScale(CDisplay.getCurContentWid(), CDisplay.getCurContentHei());
		lm.append(sLogo, 0);
		
		// The progress bar is removed and added again so that it can get margins that center it,
		// using its current width and height.
		MainActivity.mainview.removeView(MainActivity.progressBar);
		RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
	            RelativeLayout.LayoutParams.WRAP_CONTENT,
	            RelativeLayout.LayoutParams.WRAP_CONTENT);
		controlParams.topMargin = CDisplay.getCurScreenHei()/2 - MainActivity.progressBar.getHeight()/2;
		controlParams.leftMargin = CDisplay.getCurScreenWid()/2 - MainActivity.progressBar.getWidth()/2;
		MainActivity.mainview.addView(MainActivity.progressBar, controlParams);
		MainActivity.progressBar.setVisibility(View.VISIBLE);
		
		
		Log.i("test", "httpNotice");
		httpShop = new xhttpAsync(1, 10000);
		httpShop.setOnConnectListener(this);
		httpShop.setOnCompleteListener(this);
		httpShop.setOnErrorListener(this);
		httpShop.setOnDownloadListener(this);
		
		// A non-empty name list means the shop list is already loaded, so only the pending order
		// stored under "ordersn" is queried, as hash 2.
		if(readerData.sNameList.size() > 0){
			shopSearchHandler = new ShopSearchHandler();
			httpShop.get(2, MainActivity.cUrlPra+"interface.php?act=get_order_status_new&order_sn=" + MainActivity.saveManager.getData("ordersn", ""), shopSearchHandler, "utf-8"); 
		}
		else if(readerData.sAlertNameList.size() <= 0){
			readerData.sAlertNameList.clear();
			readerData.sAlertValueList.clear();
			alertHandler = new AlertHandler();
			httpShop.get(3, MainActivity.cUrlPra+"xml/alert.xml", alertHandler);
		}
	}

	/**
	 * Linear search over the parallel alert name and value lists, returning the value at the first
	 * matching index, or a fixed fallback message when the name is absent.
	 */
	String getXMLDom(String cName){
		for(int i = 0; i < readerData.sAlertNameList.size(); i++){
			if(readerData.sAlertNameList.get(i).equals(cName)){
				return readerData.sAlertValueList.get(i);
			}
		}
		
		return "没有配置错误信息！";
	}
	
	
	/**
	 * Retry timer for an order still waiting on a result. Each call adds one to uTimeCount, and at
	 * 200 it sends another status request, adds one to uTime and clears bCheck until the reply
	 * sets it again. If a reply still says waiting after uTime has reached 10, the next call shows
	 * the timeout toast and returns "0" through onBack.
	 */
	void Update()
	{
		if(bCheck){
			uTimeCount++;
			// Tested before the count, so after ten retries a timeout happens instead of an
			// eleventh request.
			if(uTime >= 10){
				uTime = 0;
				uTimeCount = 0;
				bCheck = false;
				
			    TextView tv = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
		        tv.setText("超时，请重试！");
		        if (toastStart != null)
		        {
		        	toastStart.setView(MainActivity.toastRoot);
		        } 
		        else
		        {
		        	toastStart = new Toast(context);
		        	toastStart.setGravity(Gravity.CENTER, 0, 10);
		        	toastStart.setDuration(Toast.LENGTH_LONG);
		        	toastStart.setView(MainActivity.toastRoot);
		        }
		        toastStart.show();

				MainActivity.onBack("0");
			}
			if(uTimeCount >= 200){
				uTime++;
				uTimeCount = 0;
				bCheck = false;
				Log.i("test", "order_url = " + MainActivity.cUrlPra+"interface.php?act=get_order_status&order_sn=" + MainActivity.saveManager.getData("ordersn", ""));
				// Retries use act=get_order_status, while the constructor's first query uses
				// get_order_status_new.
				httpShop.get(2, MainActivity.cUrlPra+"interface.php?act=get_order_status&order_sn=" + MainActivity.saveManager.getData("ordersn", ""), shopSearchHandler, "utf-8"); 
			}
		}
	}
	
	/**
	 * While readerData.nFadeing is 0, each frame adds to uTimeCount; once that reaches 100 and the
	 * shop list is loaded, each frame also adds to uTime. Fading starts when uTime reaches 20, so
	 * if the list loaded early, the switch comes on frame 119.
	 */
	void Render(Canvas canvas)
	{
		lm.paint(canvas);
		
		if(readerData.nFadeing == 0){
			uTimeCount++;
			if(uTimeCount >= 100 && bShopListLoaded){
				uTime++;
				if(uTime >= 20){
					uTimeCount = 0;
					uTime = 0;
					// Setting nFadeing to 1 stops this counter and resets the choose mode to 0.
					readerData.nFadeing = 1;
					readerData.uCurrentChooseMode = 0;
				}
			}
		}
	}
	
	void releaseResource()
	{
		lm.destory();
		// After this lm is null, so Render must not run again on this object.
		lm = null;

		MainActivity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
	    Log.i("test", "onConnect" + hash);
	    
	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type) {
	    Log.i("test", "onComplete" + hash);
	    if(hash == 4){
	        // When MainActivity.NUMS is "0", the unconfirmed orders are skipped and the pay-card
	        // list is requested instead, as hash 1.
	        if(!MainActivity.NUMS.equals("0")){
                LinkedList<UnConfirm> list = (LinkedList<UnConfirm>)result;
                Log.i("size", "list.size() = " + list.size());
                String uSum_Ordersn = "";
                int uSum_amt = 0;
                // Only TRADE_SUCCESS orders count. A valid signature appends the order number plus
                // "&" and adds its goods_num. A failed check resets the sum to zero, but later
                // valid orders still add to it, and every valid number stays in uSum_Ordersn.
                // Goods counts 2 and 3 give 5, while 2, then a bad order, then 3 gives 3.
                while(list.size()>0){
                    UnConfirm temp = list.remove(0);
                    Log.i("list", "get_Order_sn()"+temp.get_Order_sn());
                    Log.i("list", "get_Create_time()"+temp.get_Create_time());
                    Log.i("list", "get_Trade_status()"+temp.get_Trade_status());
                    Log.i("list", "get_Order_amt()"+temp.get_Order_amt());
                    Log.i("list", "get_Self_goods_id()"+temp.get_Self_goods_id());
                    Log.i("list", "get_Goods_num()"+temp.get_Goods_num());
                    Log.i("list", "get_Sign()"+temp.get_Sign());
    
                    if(temp.get_Trade_status().equals("TRADE_SUCCESS")){
                        if(!mySignUnConfirm(temp)){
                            uSum_Ordersn += temp.get_Order_sn() + "&";
                            uSum_amt += Integer.valueOf(temp.get_Goods_num());
                        }
                        else{
                            uSum_amt = 0;
                        }
                    }
                }
                // A positive total shows the success toast, clears "ordersn", stores the collected
                // numbers under "unconfirm" for ConfirmService to confirm, and returns the total
                // through onBack.
                if(uSum_amt > 0){
                    TextView tv = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
                    tv.setText("补发成功！");
                    if (toastStart != null)
                    {
                        toastStart.setView(MainActivity.toastRoot);
                    } 
                    else
                    {
                        toastStart = new Toast(context);
                        toastStart.setGravity(Gravity.CENTER, 0, 10);
                        toastStart.setDuration(Toast.LENGTH_LONG);
                        toastStart.setView(MainActivity.toastRoot);
                    }
                    toastStart.show();
                    MainActivity.saveManager.updateData("ordersn", "");
                    MainActivity.saveManager.writeDataToFile();
                    MainActivity.saveManager.updateData("unconfirm", uSum_Ordersn);
                    MainActivity.saveManager.writeDataToFile();
                    MainActivity.onBack(String.valueOf(uSum_amt));
                }
                else{
                    // Zero total: a failure toast, onBack("0"), then "ordersn" is cleared;
                    // "unconfirm" keeps its old value.
                    TextView tv = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
                    tv.setText("补发失败！");
                    if (toastStart != null)
                    {
                        toastStart.setView(MainActivity.toastRoot);
                    } 
                    else
                    {
                        toastStart = new Toast(context);
                        toastStart.setGravity(Gravity.CENTER, 0, 10);
                        toastStart.setDuration(Toast.LENGTH_LONG);
                        toastStart.setView(MainActivity.toastRoot);
                    }
                    toastStart.show();
                    MainActivity.onBack("0");
                    MainActivity.saveManager.updateData("ordersn", "");
                    MainActivity.saveManager.writeDataToFile();
                }
            }
            else{
                shopHandler = new ShopHandler();
                // The pay-card query combines the game key, a fixed list of pay types, the stored
                // version and the first goods id.
                httpShop.get(1, MainActivity.cUrlPra+"interface.php?act=get_pay_card&game_key=" + MainActivity.cGamePra + "&pay_type=1,2,3,4,5" + "&version=" + MainActivity.saveManager.getData("version", "") + "&goods_id=" + MainActivity.cGoodPra[0], shopHandler, "utf-8");
            }
        }
        // Alert names and values are appended in the same order, which keeps the two lists
        // index-aligned for getXMLDom.
        if(hash == 3){
            List<Alert> list = (List<Alert>)result;
            Log.i("test", "list.size() = " + list.size());
            while(list.size()>0){
                Alert temp = list.remove(0);
                readerData.sAlertNameList.add(temp.get_name());
                readerData.sAlertValueList.add(temp.get_value());
            }
            if(MainActivity.saveManager.getData("version", "") == ""){
                MainActivity.saveManager.updateData("version", "1");
                MainActivity.saveManager.writeDataToFile();
            }
	        unConfirmHandler = new UnConfirmHandler();
            Log.i("test", "unconfirmurl = " + MainActivity.cUrlPra + "interface.php?act=get_unconfirm_order_list&imei=" + MainActivity.cOrderPra + "&game_key=" + MainActivity.cGamePra + "&version=" + MainActivity.saveManager.getData("version", ""));
            // The unconfirmed-order query passes MainActivity.cOrderPra as imei, with the game key
            // and the stored version.
            httpShop.get(4, MainActivity.cUrlPra + "interface.php?act=get_unconfirm_order_list&imei=" + MainActivity.cOrderPra + "&game_key=" + MainActivity.cGamePra + "&version=" + MainActivity.saveManager.getData("version", ""), unConfirmHandler, "utf-8");
        }

        // Each Shop appends to seven parallel readerData lists in the same order, so index i
        // always describes one product. Price and goods ratio arrive RSA-encoded and go through
        // myCheck first.
        if(hash == 1){
    	    LinkedList<Shop> list = (LinkedList<Shop>)result;
    	    int count = 0;
    	    while(list.size()>0){
    	        
    	        Shop temp = list.remove(0);
                readerData.sIdList.add(temp.get_Id());
    	        readerData.sNameList.add(temp.get_Name());
                readerData.sDisclaimerList.add(temp.get_Disclaimer());
                readerData.sPriceList.add(myCheck(temp.get_Price()));
                readerData.sContentList.add(myCheck(temp.get_Goods_ratio()));
                readerData.sTypeList.add(temp.get_Order_type());
                readerData.sChannelList.add(temp.get_Channel_id());
                count++;
            }    
            bShopListLoaded = true;
		}
        if(hash == 2){
            LinkedList<ShopSearch> list = (LinkedList<ShopSearch>)result;
            Log.i("size", "list.size() = " + list.size());
            
            // Only the first entry is used; an empty list changes nothing and leaves bCheck false,
            // so polling stops.
            if(list.size()>0){
                ShopSearch temp = list.remove(0);
                Log.i("list", "get_Order_sn()="+temp.get_Order_sn());
                Log.i("list", "get_Trade_status()"+temp.get_Trade_status());
                Log.i("list", "get_Order_amt()"+temp.get_Order_amt());
                Log.i("list", "get_Self_goods_id()"+temp.get_Self_goods_id());
                Log.i("list", "get_Sign()"+temp.get_Sign());

                if(temp.get_Trade_status().equals("ORDER_WAIT_RESULT")){
                    bCheck = true;
                }
                else if(temp.get_Trade_status().equals("TRADE_SUCCESS")){
                    
                    // mySign returns true when the check fails, hence the negation for the success
                    // branch.
                    if(!mySign(temp)){
                        TextView tv = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
                        tv.setText("购买成功！");
                        if (toastStart != null)
                        {
                            toastStart.setView(MainActivity.toastRoot);
                        } 
                        else
                        {
                            toastStart = new Toast(context);
                            toastStart.setGravity(Gravity.CENTER, 0, 10);
                            toastStart.setDuration(Toast.LENGTH_LONG);
                            toastStart.setView(MainActivity.toastRoot);
                        }
                        toastStart.show();
                        // On success this order number becomes the only "unconfirm" entry,
                        // replacing any earlier list, and readerData.cContent is passed to onBack.
                        MainActivity.saveManager.updateData("unconfirm", temp.get_Order_sn());
                        MainActivity.saveManager.writeDataToFile();
                        MainActivity.saveManager.updateData("ordersn", "");
                        MainActivity.saveManager.writeDataToFile();
                        MainActivity.onBack(readerData.cContent);
                    }
                    else{
                        TextView tv = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
                        tv.setText("购买失败！");
                        if (toastStart != null)
                        {
                            toastStart.setView(MainActivity.toastRoot);
                        } 
                        else
                        {
                            toastStart = new Toast(context);
                            toastStart.setGravity(Gravity.CENTER, 0, 10);
                            toastStart.setDuration(Toast.LENGTH_LONG);
                            toastStart.setView(MainActivity.toastRoot);
                        }
                        toastStart.show();
    
                        MainActivity.onBack("0");
                        MainActivity.saveManager.updateData("ordersn", "");
                        MainActivity.saveManager.writeDataToFile();
                    }
                    
                }
                else{
                    TextView tv = (TextView)MainActivity.toastRoot.findViewById(R.id.message);
                    // Any other status shows the failure toast followed by the alert text whose
                    // name equals that status, through getXMLDom.
                    tv.setText("购买失败！"+getXMLDom(temp.get_Trade_status()));
                    if (toastStart != null)
                    {
                        toastStart.setView(MainActivity.toastRoot);
                    } 
                    else
                    {
                        toastStart = new Toast(context);
                        toastStart.setGravity(Gravity.CENTER, 0, 10);
                        toastStart.setDuration(Toast.LENGTH_LONG);
                        toastStart.setView(MainActivity.toastRoot);
                    }
                    toastStart.show();

                    MainActivity.onBack("0");
                    MainActivity.saveManager.updateData("ordersn", "");
                    MainActivity.saveManager.writeDataToFile();
                }
            }
    	}
	}
	
	/**
	 * Decodes a Base64 field and decrypts it with the RSA public key from
	 * MainActivity.DEFAULT_PUBLIC_KEY, returning the plaintext in the platform charset. A key-load
	 * failure is swallowed, and a decrypt failure only prints its trace, leaving getStr null.
	 */
	private String myCheck(String content){
	    RSAEncrypt rsa = new RSAEncrypt();
        try {
            rsa.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);
        } catch (Exception e) {
        }
        
        byte[] getStr = null;
        try {    
            getStr = rsa.decrypt(rsa.getPublicKey(), Base64.decode(content, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String(getStr);
	}
	
    /**
     * Returns true when the order fails verification. The Base64 sign field is decrypted with the
     * public key and parsed as "&"-separated key=value pairs. order_sn, order_amt, trade_status
     * and self_goods_id must each appear and equal the order's own fields. For a matching order,
     * "order_sn=A&order_amt=6&trade_status=TRADE_SUCCESS&self_goods_id=9" passes, and dropping any
     * key or a decrypt failure fails it. Unknown keys are ignored.
     */
    private boolean mySign(ShopSearch temp){
        boolean bUnCheck = false;
        boolean bHaveOrderSn = false;
        boolean bHaveOrderAmt = false;
        boolean bHaveTradeStatus = false;
        boolean bHaveGoodsId = false;
        RSAEncrypt rsa = new RSAEncrypt();
        try {
            rsa.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);
        } catch (Exception e) {
        }
        
        byte[] getStr = null;
        try {    
            getStr = rsa.decrypt(rsa.getPublicKey(), Base64.decode(temp.get_Sign(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(getStr != null){
            String cBig[] = new String(getStr).split("&");
            for(int i = 0; i < cBig.length; i++){
                // The value is the text between the first and second "=", and a pair with no "="
                // gets an empty value.
                String cSmall[] = cBig[i].split("=");
                String cKey = cSmall.length > 0 ? cSmall[0] : "";
                String cValue = cSmall.length > 1 ? cSmall[1] : "";
                if(cKey.equals("order_sn")){
                    bHaveOrderSn = true;
                    if(cValue.equals(temp.get_Order_sn())){
                        Log.i("test", "get_Order_sn true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
                else if(cKey.equals("order_amt")){
                    bHaveOrderAmt = true;
                    if(cValue.equals(temp.get_Order_amt())){
                        Log.i("test", "get_Order_amt true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
                else if(cKey.equals("trade_status")){
                    bHaveTradeStatus = true;
                    if(cValue.equals(temp.get_Trade_status())){
                        Log.i("test", "get_Trade_status true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
                else if(cKey.equals("self_goods_id")){
                    bHaveGoodsId = true;
                    if(cValue.equals(temp.get_Self_goods_id())){
                        Log.i("test", "get_Self_goods_id true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
            }
            if(!bHaveOrderSn || !bHaveOrderAmt || !bHaveTradeStatus || !bHaveGoodsId){
                bUnCheck = true;
            }
        }
        else{
            bUnCheck = true;
        }
        
        return bUnCheck;
    }
    
    /**
     * The same check for unconfirmed-order entries, except that the goods id is read from the
     * "goods_id" key instead of "self_goods_id".
     */
    private boolean mySignUnConfirm(UnConfirm temp){
        boolean bUnCheck = false;
        boolean bHaveOrderSn = false;
        boolean bHaveOrderAmt = false;
        boolean bHaveTradeStatus = false;
        boolean bHaveGoodsId = false;
        RSAEncrypt rsa = new RSAEncrypt();
        try {
            rsa.loadPublicKey(MainActivity.DEFAULT_PUBLIC_KEY);
        } catch (Exception e) {
        }
        
        byte[] getStr = null;
        try {    
            getStr = rsa.decrypt(rsa.getPublicKey(), Base64.decode(temp.get_Sign(), Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if(getStr != null){
            String cBig[] = new String(getStr).split("&");
            for(int i = 0; i < cBig.length; i++){
                String cSmall[] = cBig[i].split("=");
                String cKey = cSmall.length > 0 ? cSmall[0] : "";
                String cValue = cSmall.length > 1 ? cSmall[1] : "";
                if(cKey.equals("order_sn")){
                    bHaveOrderSn = true;
                    if(cValue.equals(temp.get_Order_sn())){
                        Log.i("test", "get_Order_sn true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
                else if(cKey.equals("order_amt")){
                    bHaveOrderAmt = true;
                    if(cValue.equals(temp.get_Order_amt())){
                        Log.i("test", "get_Order_amt true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
                else if(cKey.equals("trade_status")){
                    bHaveTradeStatus = true;
                    if(cValue.equals(temp.get_Trade_status())){
                        Log.i("test", "get_Trade_status true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
                else if(cKey.equals("goods_id")){
                    bHaveGoodsId = true;
                    if(cValue.equals(temp.get_Self_goods_id())){
                        Log.i("test", "get_Self_goods_id true");
                    }
                    else{
                        bUnCheck = true;
                    }
                }
            }
            if(!bHaveOrderSn || !bHaveOrderAmt || !bHaveTradeStatus || !bHaveGoodsId){
                bUnCheck = true;
            }
        }
        else{
            bUnCheck = true;
        }
        
        return bUnCheck;
    }
	
	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
	    Log.i("test", "onDownload" + hash);
	}

	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
	    // Errors are only logged. A failed status retry leaves bCheck false, so polling stops, and
	    // a failed request in the load chain ends the chain, since each next request is sent only
	    // from onComplete.
	    Log.i("test", "onError" + hash + " Exception = " + e);
	}
	
}
