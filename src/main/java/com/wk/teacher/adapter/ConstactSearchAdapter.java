package com.wk.teacher.adapter;

/**
 * 通讯录搜索结果列表的适配器（ConstactFatherFragment只声明了该字段，没有构造或调用它）
 */
public class ConstactSearchAdapter {
}
