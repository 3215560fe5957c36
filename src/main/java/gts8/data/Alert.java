package gts8.data;

/**
 * Name/value string pair; both start as empty strings, not null, until set.
 */
public class Alert {
	private String _name = "";
	
	/**
	 * @return 返回 _name
	 */
	public String get_name() {
		return _name;
	}
	
	/**
	 * @param _val 要设置的 _name
	 */
	public void set_name(String _val) {
		this._name = _val;
	}
	
	private String _value = "";
	
	/**
	 * @return 返回 _value
	 */
	public String get_value() {
		return _value;
	}
	
	/**
	 * @param _val 要设置的 _value
	 */
	public void set_value(String _val) {
		this._value = _val;
	}
	
}
