/*
 * Stand-in for the MO9 payment plugin's setting: holds the (server-made) payment setting string
 * that the shop hands to MktPayment in the intent extra "mokredit_android".
 */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String setting;

	public MktPluginSetting(String setting) {
		this.setting = setting;
	}

	@Override
	public String toString() {
		return setting;
	}
}
