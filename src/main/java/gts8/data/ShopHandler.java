/*
 * Builds a list of Shop rows from parser callbacks, following the same order as the other
 * handlers. startDocument creates the list, startRow opens a row, onElement fills it by key while
 * inside an array, and endRow appends it.
 */
package gts8.data;

import gts8.shop.cn.MainActivity;

import java.util.LinkedList;
import java.util.List;

import lanlavia.com.jsnparseHandler;

public class ShopHandler extends jsnparseHandler
{
	public List<Shop>		mylist;
	public Shop				detail = null;
	
	boolean bArray = false;
	
	public void endArray(String name) throws Exception 
	{
		bArray = false;
	}

	public void endDocument() throws Exception 
	{
	}

	public void endRow(String name) throws Exception 
	{
		if(bArray)
		{
			mylist.add(detail);
			detail = null;
		}
	}

	public Object getObject() 
	{
		return mylist;
	}

	public void onElement(String key, String val) throws Exception 
	{
		if(detail != null && bArray)
		{		
			if(key.equals("id"))
				detail.set_Id(val);
			
			else if(key.equals("name"))
				detail.set_Name(val);
			
			else if(key.equals("disclaimer"))
				detail.set_Disclaimer(val);
			
			else if(key.equals("price"))
				detail.set_Price(val);
			
			else if(key.equals("goods_ratio"))
				detail.set_Goods_ratio(val);
			
			else if(key.equals("order_type"))
				detail.set_Order_type(val);
			
			else if(key.equals("channel_id"))
				detail.set_Channel_id(val);
		}
		// pay_notice is handled whatever the row state and split on "&" into
		// MainActivity.sPayNotice. For "a&b" this gives two entries; text without "&" gives one.
		if(key.equals("pay_notice"))
		{
			MainActivity.sPayNotice = val.split("&"); 
		}
	}

	public void startArray() throws Exception 
	{
		bArray = true;
	}

	public void startDocument() throws Exception 
	{
		mylist = new LinkedList<Shop>();
	}

	public void startRow() throws Exception 
	{
		detail = new Shop();		
	}
	
	public Shop get(int i)
	{
		return mylist.get(i);
	}
}
