/*
 * Holds one order row as parsed text: serial number, creation time, trade status, amount, goods
 * id, goods count and a sign value. Each field defaults to an empty string and is stored
 * unconverted. The goods id is filled from the "goods_id" key by UnConfirmHandler.
 */
package gts8.data;

public class UnConfirm {
	private String sOrder_sn = "";
	private String sCreate_time = "";
	private String sTrade_status = "";
	private String sOrder_amt = ""; 
	private String sSelf_goods_id = "";
	private String sGoods_num = "";
	private String sSign = ""; 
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
	public String get_Order_amt() {
		return sOrder_amt;
	}
	public void set_Order_amt(String _val) {
		sOrder_amt = _val;
	}
	public String get_Self_goods_id() {
		return sSelf_goods_id;
	}
	public void set_Self_goods_id(String _val) {
		sSelf_goods_id = _val;
	}
	public String get_Goods_num() {
		return sGoods_num;
	}
	public void set_Goods_num(String _val) {
		sGoods_num = _val;
	}
	public String get_Sign() {
		return sSign;
	}
	public void set_Sign(String _val) {
		sSign = _val;
	}
}
