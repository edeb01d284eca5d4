package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bongo.trending.habari.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.util.BackgroundTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Runs the app as it joins itself: MainActivity, its drawer and the background work. */
public final class AppHarness {
    public static final long LINK_MODULE = 1, HTML_MODULE = 2, FORUM_MODULE = 3;

    public static ApplicationContext app() {
        return (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    public static String forumAddress() {
        return app().dataRepository.getModuleById(FORUM_MODULE).getForumAddress();
    }

    /** Starts MainActivity and opens the module through the drawer, then lets the background work finish. */
    public static MainActivity open(long moduleId) {
        MainActivity activity = start(moduleId);
        finishBackgroundWork();
        return activity;
    }

    /** Starts MainActivity and opens the module through the drawer; the background work goes on. */
    public static MainActivity start(long moduleId) {
        // As the platforms that refuse a screen started from outside an activity without a new task.
        app().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.P;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Module> modules = app().dataRepository.getModules();
        for (int i = 1; i < modules.size(); i++) {
            if (modules.get(i).getId() == moduleId) {
                ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the queued background tasks and runs what they post to the main thread. */
    public static void finishBackgroundWork() {
        for (int round = 0; round < 2; round++) {
            BackgroundTask marker = new BackgroundTask() {
                @Override
                protected Object doInBackground() {
                    return null;
                }
            };
            shadowOf(Looper.getMainLooper()).idle();
            marker.execute();
            long deadline = System.currentTimeMillis() + 30000;
            while (marker.status != BackgroundTask.Status.FINISHED) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("background work did not finish");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
        }
    }

    /** The texts of the shown TextViews, in view order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
