/*
 * Builds a list of ShopSearch records from parser callbacks: startDocument creates the list,
 * startRow opens a record, onElement copies the known keys into it, and endRow appends it and
 * clears the slot for the next row.
 */
package gts8.data;

import java.util.LinkedList;
import java.util.List;

import lanlavia.com.jsnparseHandler;

public class ShopSearchHandler extends jsnparseHandler {

	public List<ShopSearch> mylist;
	public ShopSearch detail = null;
		
	@Override
	public void endArray(String name) throws Exception {
	}

	@Override
	public void endDocument() throws Exception {
	}

	@Override
	public void endRow(String name) throws Exception {
		// add detail
		mylist.add(detail);
		detail = null;
	}

	@Override
	public Object getObject(){
		return mylist;
	}
	
	@Override
	public void onElement(String key, String val) throws Exception {
		if (detail == null) {
			return;
		}

		// Keys are matched exactly and case-sensitively, unknown keys are ignored, and a repeated
		// key overwrites the earlier value.
		if (key.equals("order_sn")) {
			detail.set_Order_sn(val);
		} else if (key.equals("trade_status")) {
			detail.set_Trade_status(val);
		} else if (key.equals("order_amt")) {
			detail.set_Order_amt(val);
		} else if (key.equals("self_goods_id")) {
			detail.set_Self_goods_id(val);
		} else if (key.equals("sign")) {
			detail.set_Sign(val);
		}
	}

	@Override
	public void startArray() throws Exception {
	}

	@Override
	public void startDocument() throws Exception {
		mylist = new LinkedList<ShopSearch>();
	}

	@Override
	public void startRow() throws Exception {
		detail = new ShopSearch();
	}

	public ShopSearch get(int index) {
		// LinkedList walks to the index from the nearer end, so the cost grows with position; an
		// index out of range throws IndexOutOfBoundsException.
		return mylist.get(index);
	}
}
