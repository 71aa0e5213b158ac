package com.lc.ibps.base.core.util;

/**
 * <pre> 
 * 描述：应用工具，配置取自 JVM 系统属性
 * </pre>
 */
public class AppUtil {

	/**
	 * Returns defaultValue when the JVM system property key is not set.
	 */
	public static String getProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
