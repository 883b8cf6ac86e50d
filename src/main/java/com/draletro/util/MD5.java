package com.draletro.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * MD5摘要工具类
 */
public class MD5 {

	/**
	 * 计算MD5摘要
	 * 
	 * @param bs
	 *            需要计算摘要的数据
	 * @return 32位小写十六进制字符串
	 */
	public static String digestAsHex(byte[] bs) {
		try {
			// Every JDK must provide MD5. The 16-byte digest becomes 32 lowercase hex characters.
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bs));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("不支持MD5算法", e);
		}
	}
}
