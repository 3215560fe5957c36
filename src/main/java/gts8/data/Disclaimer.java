package gts8.data;

/**
 * Holds one disclaimer text, an empty string until set.
 */
public class Disclaimer {
	private String sDisclaimer = "";

	/**
	 * @return 返回 sDisclaimer
	 */
	public String get_Disclaimer() {
		return sDisclaimer;
	}

	/**
	 * @param _val 要设置的 sDisclaimer
	 */
	public void set_Disclaimer(String _val) {
		this.sDisclaimer = _val;
	}
	
}
