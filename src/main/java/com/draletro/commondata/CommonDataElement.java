package com.draletro.commondata;

/**
 * 数据元素：类型名及值，类型为date时值为java.util.Date
 */
public class CommonDataElement {
	/**
	 * 类型名，如string、number、boolean、date、data、list
	 */
	private String type;

	/**
	 * 值
	 */
	private Object value;

	/**
	 * @param type
	 *            类型名
	 * @param value
	 *            值
	 */
	public CommonDataElement(String type, Object value) {
		// Neither argument is checked. The JSON conversion stores a null value here for JSON null.
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
