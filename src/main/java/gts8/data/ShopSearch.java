package gts8.data;

/**
 * One order search result. Every field keeps the raw string from the reply, so order_amt stays
 * text, and unset fields read as empty strings, not null.
 */
public class ShopSearch {
	private String sOrder_sn = "";

	/**
	 * @return 返回 sOrder_sn
	 */
	public String get_Order_sn() {
		return sOrder_sn;
	}

	/**
	 * @param _val
	 *            要设置的 sOrder_sn
	 */
	public void set_Order_sn(String _val) {
		this.sOrder_sn = _val;
	}

	private String sTrade_status = "";

	/**
	 * @return 返回 sTrade_status
	 */
	public String get_Trade_status() {
		return sTrade_status;
	}

	/**
	 * @param _val
	 *            要设置的 sTrade_status
	 */
	public void set_Trade_status(String _val) {
		this.sTrade_status = _val;
	}

	private String sOrder_amt = "";

	/**
	 * @return 返回 sOrder_amt
	 */
	public String get_Order_amt() {
		return sOrder_amt;
	}

	/**
	 * @param _val
	 *            要设置的 sOrder_amt
	 */
	public void set_Order_amt(String _val) {
		this.sOrder_amt = _val;
	}

	private String sSelf_goods_id = "";

	/**
	 * @return 返回 sSelf_goods_id
	 */
	public String get_Self_goods_id() {
		return sSelf_goods_id;
	}

	/**
	 * @param _val
	 *            要设置的 sSelf_goods_id
	 */
	public void set_Self_goods_id(String _val) {
		this.sSelf_goods_id = _val;
	}

	/**
	 * Stored as received; this class does not check it.
	 */
	private String sSign = "";

	/**
	 * @return 返回 sSign
	 */
	public String get_Sign() {
		return sSign;
	}

	/**
	 * @param _val
	 *            要设置的 sSign
	 */
	public void set_Sign(String _val) {
		this.sSign = _val;
	}
	
}
