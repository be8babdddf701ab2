/*
 * Boots the app under Robolectric and walks its screens from a queue: the launch activity or the
 * one named by -Dstart runs first, then every activity it starts inside the same package. For each
 * activity it prints the visible views, the dialogs that activity opened and the newest toast.
 */
package cyou.joiplay.joiplay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as its host, and prints what a person would see:
 * mvn -B -q test -Dtest=Start [-Dstart=activity class] [-Dstart.sdcard=folder copied into external storage].
 * Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With -Dstart.sdcard, the folder tree is copied into external storage first. Files.walk
        // lists a folder before its contents, so directories exist before their files arrive. A
        // file already at the target makes Files.copy throw.
        String sdcard = System.getProperty("start.sdcard");
        if (sdcard != null) {
            Path from = new File(sdcard).toPath(), to = Environment.getExternalStorageDirectory().toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Path target = to.resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target);
                }
            }
        }
        // Grants every permission the manifest requests, so no screen stops at a permission check,
        // and reports 2,000,000 free blocks on external storage.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4_000_000, 2_000_000, 2_000_000);

        Intent first = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("start") != null) first = new Intent().setClassName(app, System.getProperty("start"));
        // Breadth-first: each activity runs to the end before any activity it started is opened.
        Deque<Intent> toRun = new ArrayDeque<>();
        toRun.add(first);
        int dialogs = 0, toasts = 0;
        while (!toRun.isEmpty()) {
            Intent intent = toRun.poll();
            System.out.println("== activity: " + intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume, using the intent that
            // named it.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // 150 steps of 100 ms give 15 s of looper time and about 1.5 s of real time for
            // background threads to post results.
            for (int i = 0; i < 150; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            System.out.println("-- screen" + (activity.isFinishing() ? " (finished)" : "") + ":");
            print(activity.getWindow().getDecorView(), "  ");
            // dialogs counts the dialogs already printed, so only those shown while this activity
            // ran are listed; closed ones are marked.
            for (Dialog dialog : ShadowDialog.getShownDialogs().subList(dialogs, ShadowDialog.getShownDialogs().size())) {
                System.out.println("-- dialog" + (dialog.isShowing() ? "" : " (closed)") + ":");
                print(dialog.getWindow().getDecorView(), "  ");
            }
            dialogs = ShadowDialog.getShownDialogs().size();
            // Only the newest toast text is printed, so several toasts in one step show as a
            // single line.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("-- started: " + started);
                // Intents for other packages, or with no explicit component, are printed but not
                // followed.
                if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                    toRun.add(started);
                }
            }
        }
    }

    /**
     * Prints visible views depth-first. A hidden view drops its whole subtree, and TextViews and
     * their subclasses print their text. Other leaves print only their class, while plain groups
     * print nothing of their own and pass the same indent to their children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName());
        }
        // Adapter views are handled before the ViewGroup branch, so every row comes from the
        // adapter, indented one level deeper, instead of only the children laid out on screen.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                print(adapter.getView(i, null, (ViewGroup) view), indent + "  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
