/*
 * Holds a single static method whose body is empty.
 */
package com.wk.teacher.parse;

public class JsonToBean {

    public static void getTeamqueryId() {
    }

}
