/*
 * Holds the ad unit ID as a shared public constant.
 */
package gts.third.admob;

public class AdmobConst {

	public static final String ADMOB_ID = "YOUR_ADMOB_AD_UNIT_ID";

}
