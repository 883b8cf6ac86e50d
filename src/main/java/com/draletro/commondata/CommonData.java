package com.draletro.commondata;

/**
 * 通用数据的实现，请求时用put(名称, 元素)填入数据
 */
public class CommonData extends AbstractCommonData {
}
