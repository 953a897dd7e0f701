package com.wk.teacher.bean;

/** 学校 */
public class ShoolModel {
}
