package com.wk.teacher.bean;

/** 老师所在的学校 */
public class SchoolByTeacher {
}
