/*
 * Holds one purchasable item as parsed text: id, name, disclaimer, price, goods ratio, order type
 * and channel id. Each field starts as an empty string, and setters store values unchanged.
 * Nothing here parses the price or ratio as numbers, so callers get exactly the text that was
 * parsed.
 */
package gts8.data;

public class Shop {
	private String sId = "";
	private String sName = "";
	private String sDisclaimer = "";
	private String sPrice = "";
	private String sGoods_ratio = "";
	private String sOrder_type = "";
	private String sChannel_id = "";
	public String get_Id() {
		return sId;
	}
	public void set_Id(String _val) {
		sId = _val;
	}
	public String get_Name() {
		return sName;
	}
	public void set_Name(String _val) {
		sName = _val;
	}
	public String get_Disclaimer() {
		return sDisclaimer;
	}
	public void set_Disclaimer(String _val) {
		sDisclaimer = _val;
	}
	public String get_Price() {
		return sPrice;
	}
	public void set_Price(String _val) {
		sPrice = _val;
	}
	public String get_Goods_ratio() {
		return sGoods_ratio;
	}
	public void set_Goods_ratio(String _val) {
		sGoods_ratio = _val;
	}
	public String get_Order_type() {
		return sOrder_type;
	}
	public void set_Order_type(String _val) {
		sOrder_type = _val;
	}
	public String get_Channel_id() {
		return sChannel_id;
	}
	public void set_Channel_id(String _val) {
		sChannel_id = _val;
	}
}
