package com.draletro.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 格式化为详细时间
	 * 
	 * @param date
	 *            日期
	 * @return yyyy-MM-dd HH:mm:ss 格式的字符串
	 */
	public static String detaledFormat(Date date) {
		// Each call makes a new formatter because SimpleDateFormat is not thread-safe. The output
		// uses the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
