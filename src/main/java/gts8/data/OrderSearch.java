/*
 * Holds one order row as parsed text: serial number, creation time, trade status and a
 * return-order flag. Each field starts as an empty string, and setters store values as given, with
 * no conversion or checks.
 */
package gts8.data;

public class OrderSearch {
	private String sOrder_sn = "";
	private String sCreate_time = "";
	private String sTrade_status = "";
	private String sIs_return_order = "";
	public String get_Order_sn() {
		return sOrder_sn;
	}
	public void set_Order_sn(String _val) {
		sOrder_sn = _val;
	}
	public String get_Create_time() {
		return sCreate_time;
	}
	public void set_Create_time(String _val) {
		sCreate_time = _val;
	}
	public String get_Trade_status() {
		return sTrade_status;
	}
	public void set_Trade_status(String _val) {
		sTrade_status = _val;
	}
	public String get_Is_return_order() {
		return sIs_return_order;
	}
	public void set_Is_return_order(String _val) {
		sIs_return_order = _val;
	}
}
