/*
 * Boots the app under Robolectric with a ForumServer on the harness's forum address, opens one
 * module's screen and prints what it shows. The module comes from the "module" system property, or
 * else the first module in the data repository. The printout holds the action-bar title, each
 * drawer entry, the visible texts of the content frame and, when the screen has a web view, the
 * URL or HTML it last loaded. The server is stopped in a finally block, so a failed lookup does
 * not leave it running.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bongo.trending.habari.R;
import com.wellaren.activity.MainActivity;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app in its host, Robolectric, against the forum server stand-in, opens the
 * module given by -Dmodule=<id> (the first by default) and prints what the screen shows.
 * mvn -B test -Dtest=RunApp -Dmodule=3
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ForumServer server = new ForumServer(AppHarness.forumAddress());
        try {
            // Long.getLong evaluates its default argument first, so the module list is read even
            // when -Dmodule is given.
            long moduleId = Long.getLong("module", AppHarness.app().dataRepository.getModules().get(0).getId());
            MainActivity activity = AppHarness.open(moduleId);
            StringBuilder out = new StringBuilder("\n==== ").append(activity.getSupportActionBar().getTitle()).append(" ====\n");
            ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
            out.append("Drawer:");
            for (int i = 0; i < drawer.getCount(); i++) {
                out.append(" [").append(drawer.getItem(i)).append(']');
            }
            out.append("\nScreen:\n");
            for (String text : AppHarness.visibleTexts(activity.findViewById(R.id.content_frame))) {
                out.append("  ").append(text).append('\n');
            }
            WebView web = (WebView) activity.findViewById(R.id.web);
            if (web != null) {
                ShadowWebView shadow = shadowOf(web);
                // A null last URL means the page was loaded as HTML data through
                // loadDataWithBaseURL.
                out.append(shadow.getLastLoadedUrl() != null ? "Web page: " + shadow.getLastLoadedUrl()
                        : "Web HTML: " + shadow.getLastLoadDataWithBaseURL().data).append('\n');
            }
            System.out.println(out);
        } finally {
            server.stop();
        }
    }
}
