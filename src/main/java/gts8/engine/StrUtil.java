/*
 * Static helpers for the UI and for text. They include listeners that tint a view's background
 * while it is pressed or focused, the current time as a string, a bitmap downsampling factor, a
 * center-crop-then-scale, the first non-loopback IP address, a seconds-to-minutes formatter, and
 * tag stripping that pulls plain text out of an HTML body. The helpers share no state. The two
 * listeners both use BT_NOT_SELECTED to undo their tint, and the two HTML methods run the same
 * steps except that getBodyTEXT cuts its result at the first blank line.
 */
package gts8.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {

	/**
	 * A 4x5 ColorMatrix: the rows give red, green, blue and alpha, and the fifth column adds a
	 * constant to that channel.
	 */
	public static final float[] BT_SELECTED = new float[]   //选中时的颜色矩阵（各通道加亮）
	{
		1,  0,  0,		0,  4,
		0,  1,  0,		0,  4,
		0,  0,  1, 		0,  4,
		0,  0,  0, 		1,  4
	};
	/**
	 * The identity matrix, so applying it leaves the colors unchanged and replaces an earlier
	 * filter.
	 */
	public static final float[] BT_NOT_SELECTED = new float[] //颜色还原
	{
		1,  0,  0,		0,  0,
		0,  1,  0,		0,  0,
		0,  0,  1, 		0,  0,
		0,  0,  0, 		1,  0
	};
	public static final View.OnFocusChangeListener buttonOnFocusChangeListener = new View.OnFocusChangeListener()   //回调函数：监听视图的获得焦点和丧失焦点事件
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			 if (hasFocus)
			 {
			  // The view must have a background, or getBackground returns null and this line
			  // throws.
			  v.getBackground().setColorFilter(new LightingColorFilter(0xFF999999, 0xFF000000));   //获取背景并设置颜色滤镜
			  v.setBackgroundDrawable(v.getBackground());								       //设置新的背景
					
			 } else {
					
			  v.getBackground().setColorFilter(new ColorMatrixColorFilter(StrUtil.BT_NOT_SELECTED));
			  v.setBackgroundDrawable(v.getBackground());
					
			 }
			  
		}
	};
	
	public static final View.OnTouchListener buttonOnTouchListener = new View.OnTouchListener()
	{								
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only DOWN and UP change the tint; other actions, including a cancelled gesture,
			// leave it as it is.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
						
				v.getBackground().setColorFilter(new LightingColorFilter(0xFF999999, 0xFF000000));
				v.setBackgroundDrawable(v.getBackground());
						
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
						
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(StrUtil.BT_NOT_SELECTED));
				v.setBackgroundDrawable(v.getBackground());
						
			}						
			// Returning false leaves the event unconsumed, so the view's own touch handling, such
			// as its click listener, still runs.
			return false;
		}
	};
	
	//设置触摸效果
	public static final void setButtonFocusChanged(View inView)  //inView是按钮的引用
	{
		    // Replaces any touch or focus listener set earlier on the view.
		    inView.setOnTouchListener(buttonOnTouchListener);    //设置触摸监听器，触摸时调用buttonOnTouchListener的onTouch方法
		    inView.setOnFocusChangeListener(buttonOnFocusChangeListener); //监听该view(button)的焦点变化
	}
	
	  public static String getDate()
	  {
		  Date date=new Date(System.currentTimeMillis()); 
		  // HH is the 24-hour clock, so afternoon times differ from morning ones.
		  SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式 
		  // Formats in the device's default time zone and locale.
		  return sdf.format(date);
	  }
	  
	   public static int computeSampleSize(BitmapFactory.Options options, int width,int hight) 
	   {
	       int w = options.outWidth;
	       int h = options.outHeight;
	       // Integer division: a 2000x1000 image with a 500x500 target gives 4 and 2, so 4 is
	       // used. A zero target size throws ArithmeticException, and options must already hold
	       // the decoded outWidth and outHeight.
	       int candidateW = w / width;
	       int candidateH = h / hight;
	       int candidate = Math.max(candidateW, candidateH);

	       // Ratios of 0 and 1 both become 1, the smallest valid sample size.
	       if (candidate < 2)
	       {
	           candidate = 1;
	       } 
	       
	       return candidate;
	     }
	   
	   //将图片居中裁剪为目标宽高比，再缩放到指定尺寸
	   public static Bitmap suofang(Bitmap image,int changedWidth,int changedHeight)
	   {           
	      float uTempWidth=image.getWidth();
	      float uTempHeight=image.getHeight();
	      float uchangedWidth=changedWidth;
	      float uchangedHeight=changedHeight;
	      Bitmap bitmap=image;
	      int uTempWidthInt;
	      int uTempHeightInt;
	          
	      // Trims whichever side is too long for the target ratio. A 400x300 image with a 200x200
	      // target has ratio 1, below 1.33, so the width becomes 300*1 = 300.
	      if(uchangedWidth/uchangedHeight>uTempWidth/uTempHeight)
	      {
	       uTempHeight=uTempWidth*(uchangedHeight/uchangedWidth);     //全部显示原图之后的原图新的高度
	      }
	      else if(uchangedWidth/uchangedHeight<uTempWidth/uTempHeight)
	      {
	       uTempWidth=uTempHeight*(uchangedWidth/uchangedHeight);     //全部显示原图之后的原图新的宽度
	      }
	      
	      uTempWidthInt=(int)uTempWidth;
	      uTempHeightInt=(int)uTempHeight;

	     // Crops only when the trim above changed the source's size, that is when the aspect ratios differ.
	     if(uTempWidthInt!=image.getWidth()||uTempHeightInt!=image.getHeight())
	     {
	    	 // In that 400x300 case the crop starts at x 200-150=50 and y 150-150=0 and is
	    	 // 300x300, and it is then scaled to 200x200.
	    	 bitmap=Bitmap.createBitmap(image,image.getWidth()/2-uTempWidthInt/2,
	          image.getHeight()/2-uTempHeightInt/2,uTempWidthInt,uTempHeightInt);    //从图片的中央位置截取目标宽高比的区域
	      }   
	     
	       // 得到新的图片
	       return Bitmap.createScaledBitmap(bitmap, changedWidth, changedHeight, true);   
	   }	
	   
	   public static String getLocalIpAddress() 
	   {   
	        try 
	        {   
	        	//返回网络接口的枚举，每一个成员是一个网卡的信息
	            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	            
	            //遍历硬件上的所有网络接口，如PPP、WLAN、GPRS
	            for (; en.hasMoreElements();) 
	            {   
	                NetworkInterface intf = en.nextElement(); 

	                //返回绑定到此接口的internetaddress的枚举，一个接口可能设置多个IP地址
	                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();  

	                //只取硬件上的网络接口，而忽略回送设备
	                for (; enumIpAddr.hasMoreElements();)      
	                {   	
	                    InetAddress inetAddress = enumIpAddr.nextElement();    //遍历该接口的所有地址

	                    // Returns the first non-loopback address in enumeration order, which may
	                    // be IPv4 or IPv6.
	                    if (!inetAddress.isLoopbackAddress())          //如果不是回送地址
	                    {   
	                        return inetAddress.getHostAddress().toString();   //则返回ip地址
	                    }   
	                }   
	            }   
	        } 
	        catch (SocketException ex) 
	        {   
	        	
	        }   	       
	        // Reached when no such address exists or when listing the interfaces throws
	        // SocketException.
	        return null;   
	    }   
	   
	   /**
	     * 
	     * @param strTime 传入的时间比如90
	     * @return 返回1:30
	     */
	    public static  String  getTime(String strTime){
	      if("".equals(strTime))  
	      {
	    	  // An empty string reads as zero, giving "0:00".
	    	  strTime="0";
	      }
	      int uTime;
	      // Non-numeric input throws NumberFormatException. Seconds are zero-padded: 65 gives
	      // "1:05".
	      uTime=Integer.valueOf(strTime);
	      
	      strTime=String.valueOf(uTime/60)+":";
	      strTime = strTime+(uTime%60<10?"0":"")+String.valueOf(uTime%60);
	      
	      return strTime;
	       
	    }

	    /**
	     * 获取HTML中的文本
	     * 
	     */ 
	    public static String getHtmlTEXT(String html)
	    { 
	     String source = html; 
	          
	     // Only an all-lowercase or all-uppercase body tag is found; a mixed-case tag means the
	     // whole string gets stripped.
	     int body1 = source.indexOf("<body");
	     int body2 = source.indexOf("</body>");
	     
	     if(body1 < 0)
	    	 body1 = source.indexOf("<BODY") ; 
	     if(body2 < 0)
	    	 body2 = source.indexOf("</BODY>");
	     
	     if(body1 >= 0)
	     {
	    	 // Moves to the end of the opening body tag; the substring starts after its ">".
	    	 body1 = source.indexOf(">", (body1+4));
	     }
	     
	     // If either tag is missing, or the closing tag does not come after the opening one, the
	     // whole input is kept and stripped.
	     if(body1 > 0 && body1 < body2){
	    	 source=source.substring(body1+1, body2);
	     }
	     
	           
	     // Matches a letter name with an optional digit 1 to 9 and any attributes free of angle
	     // brackets, so comments and doctype lines that start with ! are left in place.
	     String regEx_script="<[a-zA-Z]+[1-9]?[^><]*>"; //定义HTML开始标签的正则表达式 
	          Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE); 
	          Matcher m_script=p_script.matcher(source);  //创建匹配给定输入序列模式的匹配器
	          source=m_script.replaceAll(""); //过滤开始标签 
	           
	          regEx_script="</[a-zA-Z]+[1-9]?>"; //定义HTML结束标签的正则表达式 
	          p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE); 
	          m_script=p_script.matcher(source); 
	          source=m_script.replaceAll(""); //过滤结束标签 
	          
	          // The entity is removed, not turned into a space: "<p>Hi&nbsp;there</p>" becomes
	          // "Hithere". Other entities stay as written.
	          source=source.replace("&nbsp;",""); 
	          // Only CRLF pairs are removed; a lone newline remains.
	          source = source.replace("\r\n", "");
	          return source; 
	    } 
	    
	    public static String getBodyTEXT(String html){
	    	 String source = html; 
	          
		     int body1 = source.indexOf("<body");
		     int body2 = source.indexOf("</body>");
		     
		     if(body1 < 0)
		    	 body1 = source.indexOf("<BODY") ; 
		     if(body2 < 0)
		    	 body2 = source.indexOf("</BODY>");
		     
		     if(body1 >= 0)
		     {
		    	 body1 = source.indexOf(">", (body1+4));
		     }
		     
		     if(body1 > 0 && body1 < body2){
		    	 source=source.substring(body1+1, body2);
		     }
		     
		           
		     String regEx_script="<[a-zA-Z]+[1-9]?[^><]*>"; //定义HTML开始标签的正则表达式 
		          Pattern p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE); 
		          Matcher m_script=p_script.matcher(source);  //创建匹配给定输入序列模式的匹配器
		          source=m_script.replaceAll(""); //过滤开始标签 
		           
		          regEx_script="</[a-zA-Z]+[1-9]?>"; //定义HTML结束标签的正则表达式 
		          p_script=Pattern.compile(regEx_script,Pattern.CASE_INSENSITIVE); 
		          m_script=p_script.matcher(source); 
		          source=m_script.replaceAll(""); //过滤结束标签 

		          // After &nbsp; is removed, text from the first blank line onward is dropped when
		          // such a line exists, so "a\r\n\r\nb" becomes "a".
		          source=source.replace("&nbsp;","");
		          //只保留第一个空行之前的内容
		          if(source.length() > source.indexOf("\r\n\r\n") && source.indexOf("\r\n\r\n") != -1)
		          source=source.substring(0,source.indexOf("\r\n\r\n")); 
		          source = source.replace("\r\n", "");

		          return source; 
	    }
	       //去掉秒
	   public static String NoSecond(String strDate)
	   {
		   // Drops the last three characters, so "12:30:45" becomes "12:30"; input shorter than
		   // three characters throws StringIndexOutOfBoundsException.
		   return strDate.substring(0,strDate.length()-3);
	   }
	   //日期去掉秒
	   public static String YMDNoSecond(String strDate){
		   
		   // Reads fixed positions 0-3, 5-6, 8-9 and 11 up to the last three characters, which
		   // fits a yyyy-MM-dd HH:mm:ss layout, and joins the parts with fixed separators. Shorter
		   // input throws StringIndexOutOfBoundsException.
		   return strDate.substring(0,4)+"\ufffd\ufffd"+strDate.substring(5,7)+"\ufffd\ufffd"+strDate.substring(8,10)+"\ufffd\ufffd"+strDate.substring(11,strDate.length()-3);
	   }
}
