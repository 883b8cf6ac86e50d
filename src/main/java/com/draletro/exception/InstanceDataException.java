package com.draletro.exception;

/**
 * 数据实例化异常，如响应报文签名错误或无法转换为数据
 */
public class InstanceDataException extends Exception {

	/**
	 * @param message
	 *            异常信息
	 */
	public InstanceDataException(String message) {
		// Only a message is stored; no cause is attached.
		super(message);
	}
}
