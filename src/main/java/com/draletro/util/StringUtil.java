package com.draletro.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 判断字符串是否为空
	 * 
	 * @param s
	 *            字符串
	 * @return 为null或只含空白字符时返回true
	 */
	public static boolean isNull(String s) {
		// An empty string also gives true. Blank means every character is whitespace by
		// Character.isWhitespace.
		return s == null || s.isBlank();
	}
}
