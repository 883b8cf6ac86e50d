package com.draletro.commondata;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.draletro.exception.InstanceDataException;

/**
 * JSON转换为通用数据的测试
 */
class DataConvertFactoryTest {

	@Test
	void nestedObjectAndArray() throws InstanceDataException {
		AbstractCommonData data = DataConvertFactory.getInstanceByJson(
				"{\"a\":\"x\",\"n\":2,\"in\":{\"b\":true},\"l\":[1,null]}");
		assertEquals("x", data.get("a").getValue());
		// BigDecimal.equals also compares scale, so this passes because the JSON says 2, not 2.0.
		assertEquals(new BigDecimal(2), data.get("n").getValue());
		CommonDataElement in = data.get("in");
		assertEquals("data", in.getType());
		assertEquals(true, ((AbstractCommonData) in.getValue()).get("b").getValue());
		CommonDataElement l = data.get("l");
		assertEquals("list", l.getType());
		List<?> list = (List<?>) l.getValue();
		assertEquals("number", ((CommonDataElement) list.get(0)).getType());
		// A null inside an array is kept as an element with a null value, not dropped.
		assertNull(((CommonDataElement) list.get(1)).getValue());

		assertThrows(InstanceDataException.class, () -> DataConvertFactory.getInstanceByJson("[1]"));
		// Truncated text fails in the parser, before the object check.
		assertThrows(InstanceDataException.class, () -> DataConvertFactory.getInstanceByJson("{\"a\":"));
	}
}
