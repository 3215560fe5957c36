/*
 * Collects disclaimer records from parser callbacks into a list: startDocument makes a fresh list,
 * startRow opens a Disclaimer, onElement fills it, and endRow appends it and clears the open slot.
 */
package gts8.data;

import java.util.LinkedList;
import java.util.List;

import lanlavia.com.jsnparseHandler;

public class DisclaimerHandler extends jsnparseHandler {

	public List<Disclaimer> mylist;
	public Disclaimer detail = null;
		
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
		// Keys that arrive while no row is open are dropped.
		if (detail == null) {
			return;
		}

		if (key.equals("disclaimer")) {
			detail.set_Disclaimer(val);
		}
		
	}

	@Override
	public void startArray() throws Exception {
	}

	@Override
	public void startDocument() throws Exception {
		// This has to run before any endRow, which appends to this list.
		mylist = new LinkedList<Disclaimer>();
	}

	@Override
	public void startRow() throws Exception {
		detail = new Disclaimer();
	}

	public Disclaimer get(int index) {
		return mylist.get(index);
	}
}
