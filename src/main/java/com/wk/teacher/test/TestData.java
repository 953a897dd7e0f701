/*
 * Supplies hard-coded sample data: five recent-chat entries and a map from each entry's label to
 * its icon path. Both are built from the recent-chat directory plus the default icon file names
 * that SDManager copies there.
 */
package com.wk.teacher.test;

import com.wk.teacher.bean.RecentChat;
import com.wk.teacher.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * @ClassName: TestData
 * @Description: 测试数据获取
 */
public class TestData {

    private static String[] names = new String[] {
            "home_icon_teacher_default.jpg",//学生作业
            "home_icon_message_default.jpg",//老师通知
            "home_icon_school_default.jpg",//学校通知
            "home_icon_parentsnotice_default.jpg",//家长通知
            "home_icon_eoopen_default.jpg" };//助学通团队
    /**
     * Read once when the class loads, so getFriends keeps that value even if the directory later
     * changes. getRecentChats instead reads it on every call.
     */
    private static String dir = FileUtil.getRecentChatPath();

    /**
     * 获取最近会话
     * @return
     */
    public static List<RecentChat> getRecentChats() {
        String path = FileUtil.getRecentChatPath();
        List<RecentChat> datas = new ArrayList<RecentChat>();
        // Entries are added in names order, so index i of the list uses names[i], and the last two
        // carry day labels instead of clock times.
        datas.add(new RecentChat("学生作业", "好好学习天天向上", "12:30", path
                + names[0]));
        datas.add(new RecentChat("老师通知", "好好学习天天向上", "16:30", path
                + names[1]));
        datas.add(new RecentChat("学校通知", "好好学习天天向上", "17:30", path
                + names[2]));
        datas.add(new RecentChat("家长通知", "好好学习天天向上", "昨天", path + names[3]));
        datas.add(new RecentChat("助学通团队", "好好学习天天向上", "星期一", path + names[4]));
        return datas;
    }

    /**
     * 获取好友信息
     * @return
     */
    public static HashMap<String, String> getFriends() {
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("学生作业", dir + "home_icon_teacher_default.jpg");
        maps.put("老师通知", dir + "home_icon_message_default.jpg");
        maps.put("学校通知", dir + "home_icon_school_default.jpg");
        maps.put("家长通知", dir + "home_icon_parentsnotice_default.jpg");
        maps.put("助学通团队", dir + "home_icon_eoopen_default.jpg");
        return maps;
    }
}
