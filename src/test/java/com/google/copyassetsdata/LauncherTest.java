/*
 * Robolectric tests of the launcher flow. Each test builds SplashActivity, loads key-value
 * settings through GlobalVar, and records which activity the launcher starts next. The tests then
 * check copied files, kept and deleted paths, a stored preference flag, or the warning dialog.
 */
package com.google.copyassetsdata;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.utils.FileUtils;
import com.google.utils.GlobalVar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dst = new File(FileUtils.sdCardPath, "game/data");

    @Before
    public void setUp() {
        // Gives each test the storage permissions the copy needs, a million free blocks on the
        // card path, and no game folder left by an earlier test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(FileUtils.sdCardPath, 1 << 20, 1 << 20, 1 << 20);
        FileUtils.deleteFileOrDirectory(dst.getParent());
    }

    // Starts the launcher; the test settings replace test.properties' defaults before copyData reads them.
    private String start(String... settings) throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        Properties properties = new Properties();
        // Settings come in key, value pairs, so an odd count throws on the missing value.
        for (int i = 0; i < settings.length; i += 2) properties.setProperty(settings[i], settings[i + 1]);
        GlobalVar.loadProperities(activity, properties);
        // Polls up to 24 times. Each pass moves the main looper 500 ms forward and sleeps 50 ms of
        // real time so background copy threads can finish. The first started activity's class name
        // ends the wait; if nothing starts within 12 s of looper time, the result is null.
        for (int i = 0; i < 24; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
            Thread.sleep(50);
        }
        return null;
    }

    private static void write(File file, String text) throws Exception {
        // Creates the parent folders first so writes into new nested paths work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copiesListedFolderOpensGameListAndSkipsTheCopyNextTime() throws Exception {
        // keep.txt is listed under do_not_cover_files, and the stale file sits in the folder named
        // by need_del_dir_or_files. Double underscores in these values stand for path separators,
        // as the expected paths show.
        write(new File(dst, "keep.txt"), "mine");
        File stale = new File(FileUtils.sdCardPath, "old/stale.txt");
        write(stale, "x");
        String[] settings = {"COPY_ASSETS_DIR_NAME", "sdcard__game__data",
                "do_not_cover_files", "keep.txt", "need_del_dir_or_files", "sdcard__old"};

        assertEquals("cyou.joiplay.joiplay.activities.SplashActivity", start(settings));
        assertEquals("x", read(new File(dst, "sub/x.txt")));
        assertEquals("mine", read(new File(dst, "keep.txt")));
        assertFalse(stale.getParentFile().exists());

        // On the second launch after a finished copy, the game list still opens but the deleted
        // folder is not recreated, so the copy runs only once.
        FileUtils.deleteFileOrDirectory(dst.getPath());
        assertEquals("cyou.joiplay.joiplay.activities.SplashActivity", start(settings));
        assertFalse(dst.exists());
    }

    @Test
    public void failedCopyOpensNoGameListAndCopiesAgainNextTime() throws Exception {
        // A plain file where the game folder should be blocks game/data, so the copy fails and the
        // flag stays false for a retry.
        write(dst.getParentFile(), "a file where the folder goes");
        assertNull(start("COPY_ASSETS_DIR_NAME", "sdcard__game__data"));
        assertFalse(app.getSharedPreferences("utils_config", 0).getBoolean("HAS_COPY_ASSETS_FILE", false));
    }

    @Test
    public void lowStorageWarnsAndOpensNoGameList() throws Exception {
        // Ten free blocks fall far short, so a warning naming 500M is shown and nothing starts.
        ShadowStatFs.registerStats(FileUtils.sdCardPath, 100, 10, 10);
        assertNull(start());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("500M"));
    }

    @Test
    public void oldSaveDataSkipsTheCopyButOpensGameList() throws Exception {
        // With need_check_has_old_data set to 1, an isFisrt of false counts as old save data. The
        // copy is skipped, the game list still opens, and the preferences file is backed up under
        // external files.
        app.getSharedPreferences("yqqsdata", 0).edit().putBoolean("isFisrt", false).commit();

        assertEquals("cyou.joiplay.joiplay.activities.SplashActivity",
                start("need_check_has_old_data", "1", "COPY_ASSETS_DIR_NAME", "sdcard__game__data"));
        assertFalse(dst.exists());
        assertTrue(new File(app.getExternalFilesDir(null), "backup/shared_prefs/yqqsdata.xml").exists());
    }

    @Test
    public void mainActivityLogsTheFileCountOfAaa() {
        // Expects a log line under tag xyz that ends in ': 3'.
        Robolectric.buildActivity(MainActiviy.class).setup();
        assertTrue(ShadowLog.getLogsForTag("xyz").stream().anyMatch(l -> l.msg.endsWith(": 3")));
    }
}
