/*
 * Builds a list of OrderSearch rows from parser callbacks and stores the order count in
 * MainActivity.NUMSLIST. startDocument creates the list. startArray and endArray mark where rows
 * are collected, startRow opens a fresh row, onElement fills it by key, and endRow appends it.
 */
package gts8.data;

import gts8.shop.cn.MainActivity;

import java.util.LinkedList;
import java.util.List;

import lanlavia.com.jsnparseHandler;

public class OrderSearchHandler extends jsnparseHandler
{
	public List<OrderSearch>		mylist;
	public OrderSearch				detail = null;
	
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
		// Row keys apply only inside an array with an open row; any other key is ignored here.
		if(detail != null && bArray)
		{		
			if(key.equals("order_sn"))
				detail.set_Order_sn(val);
			
			else if(key.equals("create_time"))
				detail.set_Create_time(val);
			
			else if(key.equals("trade_status"))
			{
				detail.set_Trade_status(val);
			}
			else if(key.equals("is_return_order"))
				detail.set_Is_return_order(val);
		}
		// order_nums is read whatever the row state, so a top-level value is also picked up.
		if(key.equals("order_nums"))
		{
			MainActivity.NUMSLIST = val;
		}
	}

	public void startArray() throws Exception 
	{
		bArray = true;
	}

	public void startDocument() throws Exception 
	{
		mylist = new LinkedList<OrderSearch>();
	}

	public void startRow() throws Exception 
	{
		detail = new OrderSearch();		
	}
	
	public OrderSearch get(int i)
	{
		return mylist.get(i);
	}
}
