/*
 * Drives activities as the system would under Robolectric. launch resolves the manifest's launcher
 * activity and starts it through controller, then keeps starting whatever each activity asked for
 * next, and returns the last one. Every controller goes into the shared started list, so closeAll
 * can destroy them in reverse order. screenshot lays out the decor view at a fixed 1080 by 1920
 * pixels and writes it as a PNG.
 */
package com.jalvivia.udege;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does (the manifest's launcher activity, from a MAIN/LAUNCHER intent), then follows
 * each activity it starts, and draws the screen shown. A test closes what it started with {@link #closeAll()}: night
 * mode is process-wide and would otherwise recreate a previous test's activities inside the next one.
 */
public final class Launcher {
    /**
     * Shared by every test in the process and emptied only by closeAll, so each run must end with
     * closeAll, as AppRun.after does.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static Activity launch() {
        var context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Takes the first match; with no launcher activity in this package the list is empty and
        // get(0) throws.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = start(intent);
        Intent next;
        // Follows a chain of forwards. For example, a start screen that immediately starts the
        // main screen yields the main activity, and both controllers are kept in started.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = start(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name a component whose class is on the test class path; otherwise
            // this throws IllegalStateException, or NullPointerException when getComponent is
            // null.
            return controller((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity as the system does and keeps its controller, to recreate it or to close it. */
    public static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        started.add(controller);
        // setup takes the activity through create, start, post-create, resume and visible. Idling
        // the main looper afterwards runs the work those steps posted before the caller looks at
        // the activity.
        controller.setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Destroys every activity the test started that is still alive, last first. */
    public static void closeAll() {
        // Walks from the end, so removing by index never shifts entries still to visit, and
        // activities close before the ones that started them.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.remove(i);
            // Only activities still alive are destroyed; ones that already finished are just
            // dropped from the list.
            if (!controller.get().isDestroyed()) controller.destroy();
        }
    }

    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs make every shot the same size, whatever display Robolectric
        // emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates any missing folders; a file with no parent folder makes getParentFile null and
        // this throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
