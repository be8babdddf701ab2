/*
 * Copies an asset folder tree into storage with a shared four-thread pool, plus helpers to count
 * assets, check free space, write streams to files and delete files. copyFilesFassets walks the
 * tree on the calling thread, queues one task per file and then waits on every task. Workers raise
 * has_copy_file_count under the FileUtils.class lock so another thread can read progress.
 * stop_thread_pool drains and drops the pool, and the next copy builds a fresh one.
 */
package com.google.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class FileUtils {
    private static final String TAG = "xyz";

    /**
     * Read once when the class loads; free space is measured on this volume.
     */
    public static String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    //已拷贝的文件数目 (进度条读取)
    public static volatile long has_copy_file_count = 0;

    private static ExecutorService thread_pool = null;

    /**
     * Shares the FileUtils.class lock with the counter and stop_thread_pool, so a pool is never
     * created while another is being dropped.
     */
    private static synchronized ExecutorService get_thread_pool() {
        if (thread_pool == null) {
            thread_pool = Executors.newFixedThreadPool(4);
        }
        return thread_pool;
    }

    //资产目录下的文件数目 (递归)
    public static int getAssetsFileCount(Context context, String dir) {
        // A name counts as a folder when listing it gives entries, so an empty folder counts as
        // one file. Example: "a" holding x.txt and a folder of two files gives 3. A listing error
        // stops the walk and returns the count so far.
        int count = 0;
        try {
            String[] names = context.getAssets().list(dir);
            for (String name : names) {
                String path = dir + File.separator + name;
                if (context.getAssets().list(path).length > 0) {
                    count += getAssetsFileCount(context, path);
                } else {
                    count++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "getAssetsFileCount error : " + e.toString());
        }
        return count;
    }

    //外部存储可用空间是否大于 mb
    public static boolean phone_has_enough_storage(int mb) {
        StatFs stat = new StatFs(sdCardPath);
        // Long factors keep the product from overflowing int: 3000 MB is 3,145,728,000 bytes,
        // above Integer.MAX_VALUE.
        return stat.getAvailableBytes() >= mb * 1024L * 1024L;
    }

    public static void save_input_stream_2_file(InputStream is, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Binding is as a resource closes the caller's stream here too, even when reading or
        // writing fails; an existing file is overwritten.
        try (InputStream in = is; OutputStream os = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        }
    }

    //拷贝资产目录到 dstDir (线程池), 返回是否全部成功
    public static boolean copyFilesFassets(Context context, String assetsDir, String dstDir) {
        List<Future<Boolean>> results = new ArrayList<>();
        // False if any folder listing failed; tasks queued before that are still waited on below.
        boolean success = submit_copy(context, assetsDir, dstDir, results);
        for (Future<Boolean> result : results) {
            try {
                // Tasks only return true, so a failed copy shows up as the exception get rethrows.
                success &= result.get();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    private static boolean submit_copy(final Context context, String assetsDir, String dstDir, List<Future<Boolean>> results) {
        try {
            String[] names = context.getAssets().list(assetsDir);
            new File(dstDir).mkdirs();
            for (String name : names) {
                final String src_path = assetsDir + File.separator + name;
                final String dst_path = dstDir + File.separator + name;
                if (context.getAssets().list(src_path).length > 0) {
                    // A failing sub-folder stops the walk at once, leaving later names unqueued.
                    if (!submit_copy(context, src_path, dst_path, results)) {
                        return false;
                    }
                    continue;
                }
                results.add(get_thread_pool().submit(() -> {
                    // An existing file is kept only when GlobalVar lists src_path as not to be
                    // covered; otherwise it is rewritten.
                    if (new File(dst_path).exists() && GlobalVar.is_do_not_cover_file(src_path)) {
                        Log.d(TAG, "do not cover : " + dst_path);
                    } else {
                        save_input_stream_2_file(context.getAssets().open(src_path), dst_path);
                    }
                    // ++ on a volatile is not atomic, so the lock keeps four workers from losing
                    // counts; skipped files are counted too.
                    synchronized (FileUtils.class) {
                        has_copy_file_count++;
                    }
                    return true;
                }));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "copyFilesFassets error : " + e.toString());
            return false;
        }
    }

    //确保所有文件拷贝完成
    public static void stop_thread_pool() {
        ExecutorService pool;
        // Detached under the lock so a later get_thread_pool creates a new pool instead of
        // returning a shut-down one.
        synchronized (FileUtils.class) {
            pool = thread_pool;
            thread_pool = null;
        }
        if (pool == null) {
            return;
        }
        // shutdown still runs queued tasks; the wait below blocks until they finish, or returns
        // early if this thread is interrupted.
        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFilesWithExtension(String dir, String ext) {
        // Only files directly in dir are checked, and a missing dir does nothing. The suffix is
        // matched as given, so "tmp" also matches "atmp".
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(ext)) {
                file.delete();
            }
        }
    }

    public static void deleteFileOrDirectory(String path) {
        delete_file(new File(path));
    }

    private static void delete_file(File file) {
        // Children go first because a folder holding entries cannot be deleted; a plain file lists
        // as null and skips the loop.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete_file(child);
            }
        }
        // A path that is already gone is not reported as a failure.
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "delete failed : " + file.getAbsolutePath());
        }
    }
}
