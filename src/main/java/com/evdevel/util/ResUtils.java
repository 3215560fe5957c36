package com.evdevel.util;

import android.content.Context;
import android.content.res.Resources;

/** @brief 获取资源ID的手段.
 *  调用实例: R.layout.com_login == ResUtils.getResIdentifier(this, "layout", "com_login");
 */
public class ResUtils {
	
	/**
	 * 
	 * @param c 上下文环境.
	 * @param type 資源类型.
	 * @param name 資源名字.
	 * @return 返回相应资源的ID值.
	 */
	public static final int getResIdentifier(Context c, String type, String name) {
		//该方法是基于包名的资源获取
		Resources rs = c.getResources();
		// Looks up names in the application's own package, so resources of other packages are not
		// found.
		String packageName = c.getPackageName();
		// Returns 0 when no resource of that type and name exists.
		return rs.getIdentifier(name, type, packageName);
	}
	
	
}
