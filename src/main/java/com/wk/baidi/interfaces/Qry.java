/*
 * Callbacks Controller uses to report request progress, results and success.
 */
package com.wk.baidi.interfaces;

public interface Qry {

    void doQuery();

    void showResult(int id, Object result);

    // 显示提示框
    void showSuggestMsg();

    void isSucceed(int id, boolean succeed);
}
