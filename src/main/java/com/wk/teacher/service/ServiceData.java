/*
 * Builds and returns a new, empty list of notification-count items on each call, without reading
 * the URL or the request parameters.
 */
package com.wk.teacher.service;

import com.loopj.android.http.RequestParams;
import com.wk.teacher.bean.NotificationNumData;

import java.util.ArrayList;
import java.util.List;

public class ServiceData {

    public static List<NotificationNumData> getNotifcationList(String urlPath, RequestParams params)
    {
        List<NotificationNumData> reList = new ArrayList<NotificationNumData>();

        return reList;
    }
}
