/*
 * Runs a two-step server check around an in-app payment: it posts a signed request to get a server
 * order id, starts the payment, then posts the returned purchase data and signature for checking
 * before crediting the purchase. startPay, endPay and waitSignedData set shared static state (url,
 * imei, signedData, signature, checkState) and send a message to a Handler. The Handler builds a
 * form body and posts it through xhttpAsync, tagged with the message id, and onComplete branches
 * on that tag. init must run first so that ctx and httpAsync exist. A spinner dialog shows while a
 * request runs and is cancelled on completion or error.
 */
package cn.brivalio.middleware.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.brivalio.middleware.PurchaseActivity;

import gts.td2.am.full.R;
import gts.td2.am.full.ttt;
import gts.third.Tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import lanlavia.com.xhttpAsync;

public class GTSBillingCheck
    implements xhttpAsync.OnConnectListener, xhttpAsync.OnCompleteListener, xhttpAsync.OnDownloadListener, xhttpAsync.OnErrorListener
{
    public final static String TAG = "GTSBillingCheck";

    public static final int MSG_ID_START_PAY = 0;
    public static final int MSG_ID_END_PAY = 1;
    public static final int MSG_ID_END_PAY_WAITSIGNED = 2;
    /**
     * One static client shared by every instance; init replaces it and re-registers the listeners.
     */
    static xhttpAsync httpAsync;
    public static Context ctx;

    public static String url = "";
    public static String sImei = "billingtest";
    public static String signedData = "";
    public static String signature = ""; 
    public static int checkState = 0;
    /**
     * Filled from the start-pay response and sent back as gtsorderid in the end-pay request, so
     * the two requests are tied to one order.
     */
    public static int server_orderid = 0;
    public static int retryTimes = 0;
    public final static int BILLING_CHECK_STATE_GETORDER = 1;
    public final static int BILLING_CHECK_STATE_WAITDATA = 2;
    public final static int BILLING_CHECK_STATE_CHECKORDER = 3;
    /**
     * Set by endPay and read in onComplete when the end-pay check succeeds; it must be non-null by
     * then.
     */
    Purchase nowPurchase;
    public ProgressDialog pBar = null;
    boolean bLoudan = false;
    Inventory nowInv = null;

    /**
     * The client gets this object as all four of its listeners, so every response and error comes
     * back to the methods below.
     */
    public void init(Context context)
    {
    	ctx = context;

		
        httpAsync = new xhttpAsync(1, 10000);
        httpAsync.setOnConnectListener(this);
        httpAsync.setOnCompleteListener(this);
        httpAsync.setOnErrorListener(this);
        httpAsync.setOnDownloadListener(this);        
    }
    
    /**
     * Clears signed data left from an earlier purchase; the request itself is built and posted
     * later, on the handler's thread.
     */
    public void startPay(String purl, String imei)
    {
        signedData = "";
        signature = "";
        checkState = BILLING_CHECK_STATE_GETORDER;
		url = purl;
		sImei = imei;
		Message msg = new Message();
		msg.what = MSG_ID_START_PAY;
        handler.sendMessage(msg);
        
        Tools.e("GTSBillingCheck", "startPay url:" + url +  " sImei:" + sImei);
    }
    
    public void endPay(String purl, String imei, String psignedData, String psignature, Purchase pc, int loudan, Inventory inv)
    {
        nowPurchase = pc;
        // Any nonzero loudan counts as true.
        bLoudan = loudan != 0;
        nowInv = inv;
        checkState = BILLING_CHECK_STATE_CHECKORDER;
		url = purl;
		sImei = imei;
		Tools.e("GTSBillingCheck", "endPay0 psignedData:" + psignedData + " psignature:" + psignature);
		// '+' is replaced so it is not lost in the form-encoded post body
		signedData = psignedData.replace("+", "$$$");
		signature = psignature.replace("+", "$$$");
		Tools.e("GTSBillingCheck", "endPay1 signedData:" + signedData + " signature:" + signature);
		Tools.e("GTSBillingCheck", "endPay2 psignedData:" + psignedData + " psignature:" + psignature);
		Message msg = new Message();
		msg.what = MSG_ID_END_PAY;
        handler.sendMessage(msg);
        
        Tools.e("GTSBillingCheck", "endPay url:" + url +  " sImei:" + sImei
        		 + " signedData:" + signedData + " signature:" + signature);
    }
    
    /**
     * Only shows the waiting dialog; nothing is posted until endPay is called.
     */
    public void waitSignedData()
    {
        Tools.e("GTSBillingCheck", "waitSignedData");
        checkState = BILLING_CHECK_STATE_WAITDATA;        
		Message msg = new Message();
		msg.what = MSG_ID_END_PAY_WAITSIGNED;
        handler.sendMessage(msg);
    }
    
    /**
     * Data arriving in any state other than WAITDATA is dropped, and storing it does not trigger a
     * request.
     */
    public static void getSignedData(String psignedData, String psignature)
    {
        Tools.e("GTSBillingCheck", "getSignedData:" + psignedData + " psignature:" + psignature);
        if(checkState == BILLING_CHECK_STATE_WAITDATA)
        {
    		signedData = psignedData.replace("+", "$$$");
    		signature = psignature.replace("+", "$$$");
            
        }
    }
    
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so the
	 * dialogs and posts run there.
	 */
	private Handler handler = new Handler(){ 
        public void handleMessage(Message msg)
        { 
        	if(msg.what == MSG_ID_END_PAY_WAITSIGNED)
        	{
        		showProgressBar(ctx.getString(R.string.billing_waitdata), ctx.getString(R.string.billing_waitdatacontent), true);
        		
        	}
        	else
        	{
	        	// These fields are common to both requests; the MSG_ID_END_PAY branch appends the
	        	// verification fields after them.
	        	String postData = "";
	        	Long time = System.currentTimeMillis();
	        	String stime = String.valueOf(time);
	        	// The sign is the lowercase hex MD5 of "imei#time#salt", and ptime carries the
	        	// same time, so the server can recompute it. If hashing throws, sign stays empty
	        	// and the request is still sent.
	        	String text = sImei + "#" + stime + "#" + "SIGN_SALT_PLACEHOLDER";
	        	String sign = "";
	        	try {
					sign = hashAlgorithm("MD5", text);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				postData += "&psign=" + sign;
				postData += "&pimei=" + sImei;
				postData += "&ptime=" + stime;
				postData += "&plang=";
				postData += "&pqudao=";
				postData += "&pcloud=";
				postData += "&package=" + ttt.packageName;
				// Ids of 10 and up map to gift names offset by nine, so myId 12 gives "gift3";
				// lower ids keep their number, so 5 gives "td5".
				if(PurchaseActivity.myId >= 10)
				{
					postData += "&product=gift" + ((PurchaseActivity.myId - 10) + 1);
				}
				else
				{
					postData += "&product=td" + (PurchaseActivity.myId);
				}
				postData += "&pdtvalue=" + PurchaseActivity.getPdtValue();
                postData += "&pstyle=" + PurchaseActivity.payStle;
                // Only START and END post a request; any other id goes to the base Handler.
                switch(msg.what)
	            {
	            case MSG_ID_START_PAY:
	            	showProgressBar(ctx.getString(R.string.billing_getorder), ctx.getString(R.string.billing_getordercontent), true);
	                Tools.e("GTSBillingCheck", "msg start pay postData:" + postData);
	                httpAsync.post( MSG_ID_START_PAY, url, postData);         
	            	break;
	            case MSG_ID_END_PAY:
	            	showProgressBar(ctx.getString(R.string.billing_checkorder), ctx.getString(R.string.billing_checkordercontent), true);
					
					postData += "&signedData=" + signedData;
					postData += "&signature=" + signature;
					postData += "&gtsorderid=" + server_orderid;
					postData += "&currency=" + "USD";
					postData += "&iapway=" + "GP";
					postData += "&token=";
					postData += "&amount=" + PurchaseActivity.getPdtPrice();
					postData += "&pstyle=" + PurchaseActivity.payStle;
	            	Tools.e("GTSBillingCheck", "msg end pay postData:" + postData);
	                httpAsync.post( MSG_ID_END_PAY, url, postData); 
	            	break;
	            default:  
	            	super.handleMessage(msg);  
	            }  
        	}
       }
    };
    
    /**
     * ISO-8859-1 gives one byte per char, so text.length() covers the whole byte array. With "MD5"
     * the result is 32 hex chars.
     */
    public static String hashAlgorithm(String hash, String text) 
    		throws NoSuchAlgorithmException, UnsupportedEncodingException 
    {	
    	MessageDigest md = MessageDigest.getInstance(hash);
    	md.update(text.getBytes("iso-8859-1"), 0, text.length());
    	byte[] sha1hash = md.digest();
    	return convertToHex(sha1hash);
    }

    // Lowercase hex, high nibble first
    private static String convertToHex(byte[] data) 
    { 
    	StringBuffer buf = new StringBuffer();
    	for (int i = 0; i < data.length; i++) 
    	{ 
    		// The byte is sign-extended when shifted, but the mask keeps only the high nibble:
    		// 0xF0 (-16) gives 15, which prints 'f'.
    		int halfbyte = (data[i] >>> 4) & 0x0F;
    		int two_halfs = 0;
    		do 
    		{
    			if ((0 <= halfbyte) && (halfbyte <= 9))
    			{
    				buf.append((char) ('0' + halfbyte));
    			}
    			else
    			{
    				buf.append((char) ('a' + (halfbyte - 10)));
    			}
    			// The do-while runs twice per byte, first with the high nibble and then with the
    			// low one, so 0x3A becomes "3a".
    			halfbyte = data[i] & 0x0F;
    		} while(two_halfs++ < 1);
    	} 
    	return buf.toString();
    }

    
    @Override
    public void onConnect(xhttpAsync manager, int hash, int type) 
    {
        Tools.GTLOGE(TAG, "onConnect: " + hash);
    }

    /**
     * hash is the id that was passed to post, which tells the two responses apart.
     */
    @Override
    public void onComplete(xhttpAsync manager, Object result, int hash, int type) 
    {
        Tools.e(TAG, "onComplete: " + hash + " content = " + result);
        int nSuccess = 0;
        showProgressBar("", "", false);
        switch(hash)
        {
        case MSG_ID_START_PAY:
            try
            {
                // If parsing fails, nSuccess stays 0 and the network-error toast is shown. If
                // "orderid" is absent, getInt throws and server_orderid keeps its previous value.
                JSONObject jObject = new JSONObject(String.valueOf(result));
                nSuccess = jObject.optInt("success");  
                server_orderid = jObject.getInt("orderid");
                }
            catch (JSONException e)
            {
            }
            Tools.e(TAG, "start pay success:" + nSuccess + " orderid:" + server_orderid);               
            // Starting the payment needs both success 1 and a nonzero order id. A server answer of
            // -1 is reported as a billing failure and anything else as a network error.
            if(nSuccess == 1 && server_orderid != 0)
            {
            	ttt.lauchPay(PurchaseActivity.myId);
            }
            else if(nSuccess == -1)
            {
            	Tools.showToast(ctx, ctx.getString(R.string.billing_fail));
            }
            else
            {
            	Tools.showToast(ctx, ctx.getString(R.string.billing_neterror));
            }
        	break;
        case MSG_ID_END_PAY:
            
        	nSuccess = 0;
        	String productid = "";
            try
            {
            	JSONObject jObject = new JSONObject(String.valueOf(result));
                nSuccess = jObject.optInt("success");  
                // For payStle 0 the product id is read as a string. For 1 the "yuxi" int is stored
                // in arenaValue. For any other style productid stays empty, and it is only logged.
                if(PurchaseActivity.payStle == 0)
                {
					productid = jObject.getString("productid");
				}
                else if(PurchaseActivity.payStle == 1)
                {
                	PurchaseActivity.arenaValue = jObject.getInt("yuxi");
					productid = "" + jObject.getInt("yuxi");
				}
            }
            catch (JSONException e)
            {
            }
            Tools.e(TAG, "end pay success:" + nSuccess + " productid:" + productid);            
            if(nSuccess == 1)
            {
            	// Crediting casts PurchaseActivity.mCtx, so that field must hold a
            	// PurchaseActivity at this point.
            	ttt.callBillingSuccessFunction(nowPurchase.getItemType());
            	PurchaseActivity instance=(PurchaseActivity)PurchaseActivity.mCtx;
                instance.addCoins(nowPurchase);
            }
            else if(nSuccess == -1)
            {
            	Tools.showToast(ctx, ctx.getString(R.string.billing_fail));
            }
            else
            {
            	Tools.showToast(ctx, ctx.getString(R.string.billing_neterror));
            }
        	break;
        }
    }

    /**
     * Strips one leading U+FEFF byte-order mark and otherwise returns the input unchanged, null
     * included.
     */
    public static Object JSONTokener(String in) 
    {
        if (in != null && in.startsWith("\ufeff")) 
        {
            in = in.substring(1);
        }
        return in;
    }
    
    @Override
    public void onError(xhttpAsync manager, Exception error, int hash, int type) 
    {
        // Any failed request, start or end, closes the dialog and shows the same network-error
        // toast.
        Tools.e(TAG, "onError arg0:" + manager + " arg1:" + error + " arg2:" + hash + " arg3:" + type);
        showProgressBar("", "", false);

    	Tools.showToast(ctx, ctx.getString(R.string.billing_neterror));
    }

    @Override
    public void onDownload(xhttpAsync manager, int hash, int progress) 
    {
        Tools.e(TAG, "onDownload arg0:" + manager + " arg1:" + hash + " arg2:" + progress);
    	
    }
    
    /**
     * One dialog is created lazily and then reused. Hiding uses cancel but keeps the object, so
     * the next show only swaps its title and message. It cannot be dismissed by the user.
     */
    public void showProgressBar(String title, String content, boolean bshow)
    {
    	if(bshow)
    	{
    		if(null == pBar)
            {
    	        pBar = new ProgressDialog(ctx); 
                pBar.setTitle(title); 
                pBar.setMessage(content);
                pBar.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
                pBar.setCancelable(false);
                pBar.show();
    		}
    		else
    		{
    	        pBar.setTitle(title); 
                pBar.setMessage(content);
                pBar.show();
    	        
    		}
    	}
    	else
    	{
    		if(null != pBar)
            {
                pBar.cancel();
            }
    	}
    }
}
