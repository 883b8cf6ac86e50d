package com.draletro.commondata;

import com.draletro.exception.InstanceDataException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * 数据转换工厂，把JSON转换为通用数据
 */
public class DataConvertFactory {

	/**
	 * 把JSON对象转换为通用数据，每个成员为一个元素：
	 * 字符串为string，数字为number，布尔为boolean，对象为data，数组为list，null的值为null
	 * 
	 * @param json
	 *            JSON对象文本
	 * @return 通用数据
	 * @throws InstanceDataException
	 *             文本不是JSON对象时抛出
	 */
	public static AbstractCommonData getInstanceByJson(String json) throws InstanceDataException {
		JsonElement root;
		try {
			// Gson reports malformed text with JsonParseException or a subclass of it. It is
			// rethrown as InstanceDataException so callers handle one checked type, but the
			// parser's exception is not kept as the cause.
			root = JsonParser.parseString(json);
		} catch (JsonParseException e) {
			throw new InstanceDataException("JSON解析失败：" + e.getMessage());
		}
		// A top-level array or primitive is rejected, e.g. "[1]".
		if (!root.isJsonObject())
			throw new InstanceDataException("不是JSON对象：" + json);
		return toData(root.getAsJsonObject());
	}

	/**
	 * JSON对象转换为通用数据
	 */
	private static CommonData toData(JsonObject obj) {
		CommonData data = new CommonData();
		// CommonData is a HashMap, so the member order of the JSON object is not kept.
		for (Map.Entry<String, JsonElement> e : obj.entrySet())
			data.put(e.getKey(), toElement(e.getValue()));
		return data;
	}

	/**
	 * JSON值转换为数据元素
	 */
	private static CommonDataElement toElement(JsonElement je) {
		if (je.isJsonObject())
			return new CommonDataElement("data", toData(je.getAsJsonObject()));
		if (je.isJsonArray()) {
			List<CommonDataElement> list = new ArrayList<CommonDataElement>();
			for (JsonElement item : je.getAsJsonArray())
				list.add(toElement(item));
			return new CommonDataElement("list", list);
		}
		// JSON null becomes a string element with a null value, so the type alone cannot tell null
		// from text.
		if (je.isJsonNull())
			return new CommonDataElement("string", null);
		JsonPrimitive p = je.getAsJsonPrimitive();
		// Numbers are read as BigDecimal, so 2 and 2.0 stay distinct and long integers keep every
		// digit.
		if (p.isNumber())
			return new CommonDataElement("number", p.getAsBigDecimal());
		if (p.isBoolean())
			return new CommonDataElement("boolean", p.getAsBoolean());
		// Only JSON strings reach this line.
		return new CommonDataElement("string", p.getAsString());
	}
}
