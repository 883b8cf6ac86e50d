package com.draletro.commondata;

import java.util.HashMap;

/**
 * 通用数据，名称到数据元素的映射
 */
public abstract class AbstractCommonData extends HashMap<String, CommonDataElement> {
}
