package com.wk.teacher.bean;

/** 搜索结果 */
public class SearchInfo {
}
