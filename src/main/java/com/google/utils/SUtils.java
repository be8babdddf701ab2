/*
 * Launch-time helpers: a storage permission check, version and first-run tracking in the
 * "utils_config" preferences, copying and checking the bundled obb files, and backing up app data
 * to external storage. copy_data clears IS_FIRST_RUN only after every obb file is written, so
 * isFirstRun stays true until a full copy succeeds, and again after reset_first_run.
 */
package com.google.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SUtils {
    private static final String TAG = "xyz";
    private static final String PREFS_NAME = "utils_config";
    private static final String OBB_ASSETS_DIR = "obb";

    /**
     * Set only by getIsNewVersion, so it reads false until that has run.
     */
    private static boolean isOldUser = false;

    public static void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    //读写外部存储权限, 未授权时请求 (requestCode 1)
    public static boolean isGrantExternalRW(Activity activity) {
        // Below Android 6.0 storage permissions are granted at install.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // Asks for both at once when either is missing; the answer arrives later in the
                // activity's onRequestPermissionsResult with request code 1.
                activity.requestPermissions(permissions, 1);
                return false;
            }
        }
        return true;
    }

    //versionCode 与上次启动时不同 (首次安装也算)
    public static boolean getIsNewVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Stays 0 if the package lookup fails.
        long version_code = 0;
        try {
            version_code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        isOldUser = sp.contains("VERSION_CODE");
        // The default -1 never equals a code read here, so a first launch counts as new. Example:
        // stored 12 and installed 13 gives true and stores 13; the next call gives false.
        boolean is_new = sp.getLong("VERSION_CODE", -1) != version_code;
        sp.edit().putLong("VERSION_CODE", version_code).commit();
        return is_new;
    }

    public static boolean isOldUser() {
        return isOldUser;
    }

    public static boolean isFirstRun(Context context) {
        return PreferenceUtils.getBoolean(context, "IS_FIRST_RUN", true, PREFS_NAME);
    }

    public static void reset_first_run(Context context) {
        PreferenceUtils.setBoolean(context, "IS_FIRST_RUN", true, PREFS_NAME);
    }

    //拷贝 assets/obb 下的文件到 obb 目录
    public static void copy_data(Context context) {
        try {
            // Only top-level entries of assets/obb are copied; the first failing file stops the
            // loop and leaves IS_FIRST_RUN unchanged.
            for (String name : context.getAssets().list(OBB_ASSETS_DIR)) {
                String src_path = OBB_ASSETS_DIR + File.separator + name;
                File dst = new File(context.getObbDir(), name);
                if (dst.exists() && GlobalVar.is_do_not_cover_file(src_path)) {
                    continue;
                }
                FileUtils.save_input_stream_2_file(context.getAssets().open(src_path), dst.getAbsolutePath());
            }
            PreferenceUtils.setBoolean(context, "IS_FIRST_RUN", false, PREFS_NAME);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "copy_data error : " + e.toString());
        }
    }

    //obb 目录下缺少文件或大小不同
    public static boolean isNewObbVersion(Context context) {
        try {
            for (String name : context.getAssets().list(OBB_ASSETS_DIR)) {
                File dst = new File(context.getObbDir(), name);
                // True at the first file that is missing or differs in byte length; a listing or
                // read error returns false.
                if (!dst.exists() || dst.length() != get_assets_file_size(context, OBB_ASSETS_DIR + File.separator + name)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "isNewObbVersion error : " + e.toString());
        }
        return false;
    }

    private static long get_assets_file_size(Context context, String path) throws IOException {
        long size = 0;
        try (InputStream is = context.getAssets().open(path)) {
            long n;
            // skip may stop short of the end, so the read loop counts whatever remains. Example:
            // 2.5 MiB takes skips of 1, 1 and 0.5 MiB, then a 0 skip and an immediate end of
            // stream.
            while ((n = is.skip(1 << 20)) > 0) {
                size += n;
            }
            while (is.read() != -1) {
                size++;
            }
        }
        return size;
    }

    //存档备份: data 目录下的 files 与 shared_prefs 拷贝到外部 files/backup
    public static void backupSaveData(Context context) {
        File ext_dir = context.getExternalFilesDir(null);
        // getExternalFilesDir gives null when shared storage is unavailable, and then nothing is
        // backed up.
        if (ext_dir == null) {
            return;
        }
        // The parent of filesDir is the app's data directory, which holds files and shared_prefs.
        File data_dir = context.getFilesDir().getParentFile();
        File backup_dir = new File(ext_dir, "backup");
        for (String name : new String[]{"files", "shared_prefs"}) {
            // Each folder has its own try, so a failure in files still lets shared_prefs be
            // copied.
            try {
                copy_dir(new File(data_dir, name), new File(backup_dir, name));
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "backupSaveData error : " + e.toString());
            }
        }
    }

    private static void copy_dir(File src, File dst) throws IOException {
        // A missing source copies nothing; target folders are made by save_input_stream_2_file, so
        // empty sub-folders are not recreated.
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            File target = new File(dst, file.getName());
            if (file.isDirectory()) {
                copy_dir(file, target);
            } else {
                FileUtils.save_input_stream_2_file(new FileInputStream(file), target.getAbsolutePath());
            }
        }
    }
}
