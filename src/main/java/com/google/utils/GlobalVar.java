/*
 * Holds app-wide settings as static fields, filled from a properties file in assets, plus helpers
 * that act on two comma-separated lists from it. initVar keeps the context, loads the properties,
 * then asks SUtils for the version and old-user flags. del_file_or_dirs and is_do_not_cover_file
 * read need_del_dir_or_files and do_not_cover_files, so they only see configured values after
 * loading has run.
 */
package com.google.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class GlobalVar {

    /**
     * Set only by initVar.
     */
    private static  Context mContext = null;
    public static boolean isOldUser = false; //旧用户
    public static boolean isNewVersion = true; //启动新版本

    public static int proDialog_style = 0;

    public static String COPY_ASSETS_DIR_NAME = "";

    //是否需要 读写/访问 手机内部空间权限
    public static String NEED_GET_MANAGE_STORAGE_PERMISSION = "0";

    //适用旧版本 有覆盖替换需求
    public static String  need_cover_old_version = "0";

    //需要检测是否有旧版本数据
    public static String need_check_has_old_data = "0";

    //描述：不覆盖的文件
    public static String do_not_cover_files = "";

    //描述：（资产目录后内部空间）需要删除的文件或文件夹
    public static String need_del_dir_or_files = "";

    //显示获取权限提示
    //描述：获取权限提示文本
    public static String req_permission_tip_content = "";
    //描述：提示文本显示多长时间后可以关闭
    public static int req_permission_tip_can_close_time = 0;
    //是否需要 显示获取权限的提示文本
    public static String need_req_permission_tip = "";

    public static void initVar(Context context){
        mContext = context;

        // Passing null makes loadProperities read the assets file itself.
        loadProperities(mContext,null);

        isNewVersion = SUtils.getIsNewVersion(mContext);
        isOldUser = SUtils.isOldUser();
    }


    public static void loadProperities(Context context, Properties pro) {

        // A caller may pass its own Properties to skip the assets file. When the file can't be
        // opened or read, the stack trace is printed and every field keeps its previous value.
        if (pro == null) {
            pro = new Properties();
            // 通过 getAssets() 读取 assets 下的配置文件
            try (InputStream is = context.getAssets().open("test.properties")) {
                pro.load(is);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        /* 使用getProperty(String key)获取指定key的字符串值 */
        proDialog_style = Integer.parseInt(pro.getProperty("proDialog_style", "0"));
        COPY_ASSETS_DIR_NAME = pro.getProperty("COPY_ASSETS_DIR_NAME", "");
        NEED_GET_MANAGE_STORAGE_PERMISSION = pro.getProperty("NEED_GET_MANAGE_STORAGE_PERMISSION",NEED_GET_MANAGE_STORAGE_PERMISSION);

        need_cover_old_version = pro.getProperty("need_cover_old_version",need_cover_old_version);
        need_check_has_old_data = pro.getProperty("need_check_has_old_data",need_check_has_old_data);
        do_not_cover_files = pro.getProperty("do_not_cover_files",do_not_cover_files);
        need_del_dir_or_files = pro.getProperty("need_del_dir_or_files",need_del_dir_or_files);

        //显示获取权限提示
        req_permission_tip_content = pro.getProperty("req_permission_tip_content",req_permission_tip_content);
        req_permission_tip_can_close_time = Integer.parseInt(pro.getProperty("req_permission_tip_can_close_time",req_permission_tip_can_close_time+""));
        need_req_permission_tip = pro.getProperty("need_req_permission_tip",need_req_permission_tip);

    }

    //删除文件或文件夹
    public static void del_file_or_dirs(){
        Log.d("xyz","del_file_or_dirs");

        // Entries use __ in place of the path separator: "sdcard__Download__old" becomes
        // sdCardPath/Download/old, while "data__local__tmp" becomes /data/local/tmp.
        String[] file_paths = GlobalVar.need_del_dir_or_files.split(",");
        for (int i = 0; i < file_paths.length; i++) {
            String src_dir = file_paths[i];
            // An empty entry (the default empty list) would name "/" itself.
            if (src_dir.isEmpty()) continue;
            Log.d("xyz","del_file_or_dirs => " + src_dir);
            String dst_dir_path = "";

            // contains and replace match sdcard__ anywhere in the entry, not just at its start,
            // and replace removes every occurrence.
            if (src_dir.contains("sdcard__")){
                dst_dir_path = FileUtils.sdCardPath
                        + File.separator
                        + src_dir.replace("sdcard__","").replace("__", File.separator);

            } else {
                dst_dir_path = File.separator
                            + src_dir.replace("__", File.separator);
            }

            FileUtils.deleteFileOrDirectory(dst_dir_path);
        }

    }

    //判断资产目录下的文件是否 不用 覆盖
    public static boolean is_do_not_cover_file(String src_file_name){
        // Lists of two characters or fewer are treated as empty. A match is a substring test: with
        // "save.dat,cfg", any name containing "cfg", such as "game/cfg.ini", is not covered.
        if (GlobalVar.do_not_cover_files.length() > 2) {
            String[] do_not_cover_files_arr = GlobalVar.do_not_cover_files.split(",");
            for (int i = 0; i < do_not_cover_files_arr.length; i++) {
                String file_name = do_not_cover_files_arr[i];
                if (src_file_name.contains(file_name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
