/*
 * Collects UnConfirm rows from parser callbacks, using the same start, row and end order as the
 * other handlers. It also applies top-level values: the order count goes into MainActivity.NUMS,
 * and a newer version number and a non-empty public key are written to the saved store.
 */
package gts8.data;

import android.util.Log;

import gts8.shop.cn.MainActivity;

import java.util.LinkedList;
import java.util.List;

import lanlavia.com.jsnparseHandler;

public class UnConfirmHandler extends jsnparseHandler
{
	public List<UnConfirm>		mylist;
	public UnConfirm				detail = null;
	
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
		// Logs every key and value as it arrives, including keys outside any row.
		Log.i("GolfTravelDetailHandler", "onElement");
		Log.i("GolfTravelDetailHandler", "key = " + key);
		Log.i("GolfTravelDetailHandler", "val = " + val);
		if(detail != null && bArray)
		{		
			if(key.equals("order_sn"))
				detail.set_Order_sn(val);
			
			else if(key.equals("create_time"))
				detail.set_Create_time(val);
			
			else if(key.equals("trade_status"))
				detail.set_Trade_status(val);
			
			else if(key.equals("order_amt"))
				detail.set_Order_amt(val);
			
			else if(key.equals("goods_id"))
				detail.set_Self_goods_id(val);
			
			else if(key.equals("goods_num"))
				detail.set_Goods_num(val);
			
			else if(key.equals("sign"))
				detail.set_Sign(val);
		}
		if(key.equals("order_nums"))
		{
			MainActivity.NUMS = val;
		}
		else if(key.equals("new_version"))
		{
			Log.i("test", "new_version = " + val );
			// Both the received version and the stored one are parsed as integers, so both must be
			// decimal text. Only a strictly larger value is saved: with 3 stored, receiving 5
			// writes 5, while receiving 3 leaves it unchanged.
			if(Integer.parseInt(val) > Integer.parseInt(MainActivity.saveManager.getData("version", "")))
			{
				MainActivity.saveManager.updateData("version", val);
				MainActivity.saveManager.writeDataToFile();
			}
		}
		else if(key.equals("new_yek"))
		{
			Log.i("test", "new_yek = " + val);
			// An empty key leaves the stored one unchanged. In either case DEFAULT_PUBLIC_KEY is
			// reloaded from the store, so it matches the saved value afterwards.
			if(!val.equals(""))
			{
				MainActivity.saveManager.updateData("publickey", val);
				MainActivity.saveManager.writeDataToFile();
			}
			MainActivity.DEFAULT_PUBLIC_KEY = MainActivity.saveManager.getData("publickey", "");
		}
	}

	public void startArray() throws Exception 
	{
		bArray = true;
	}

	public void startDocument() throws Exception 
	{
		mylist = new LinkedList<UnConfirm>();
	}

	public void startRow() throws Exception 
	{
		detail = new UnConfirm();		
	}
	
	public UnConfirm get(int i)
	{
		return mylist.get(i);
	}
}
