/*
 * Copies five bundled asset images, byte for byte, into the recent-chat directory under the same
 * file names. The icon paths built from that directory and these names, as in TestData, then point
 * at real files.
 */
package com.wk.teacher.test;

import android.content.Context;

import com.wk.teacher.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SDManager {

    private Context mContext;
    /**
     * Each asset name is also used as its target file name, and moveUserIcon walks indexes 0 to 4
     * of this array.
     */
    private String[] names = new String[] {
            "home_icon_teacher_default.jpg",//学生作业
            "home_icon_message_default.jpg",//老师通知
            "home_icon_school_default.jpg",//学校通知
            "home_icon_parentsnotice_default.jpg",//家长通知
            "home_icon_eoopen_default.jpg" };//助学通团队

    public SDManager(Context context) {
        this.mContext = context;
    }

    public void moveUserIcon() {
        // The directory string is joined directly to each name, so it must end with a path
        // separator for the copies to land inside it.
        String path = FileUtil.getRecentChatPath();
        for (int i = 0; i < 5; i++) {
            // A failure on one icon is logged and the loop moves on to the next; both streams are
            // closed either way.
            try (InputStream is = mContext.getResources().getAssets().open(names[i]);
                    FileOutputStream out = new FileOutputStream(
                            new File(path + names[i]))) {

                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
