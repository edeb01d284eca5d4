/*
 * Drives MainActivity through its navigation drawer in one test. The activity starts on the first
 * module's web page and lists every module in the drawer. The home button opens the drawer, and
 * clicking an entry swaps the content fragment. Fragments carry their module id in arguments,
 * under "ModuleId" for web pages and "ARG_MODULE_ID" for the forum account screen.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bongo.trending.habari.R;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnFirstModuleAndTheDrawerShowsEveryModule() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof WebFragment);
        assertEquals(1, shown.getArguments().getLong("ModuleId"));

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        ListAdapter entries = drawer.getAdapter();
        assertEquals(3, entries.getCount());
        assertEquals("News", entries.getItem(0));
        assertEquals("About", entries.getItem(1));
        assertEquals("Community", entries.getItem(2));

        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertFalse(drawerLayout.isDrawerOpen(GravityCompat.START));
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
        // Fifty frames of 20 ms give the slide one second of looper time, and computeScroll moves
        // the drawer's scroller on each frame; without those calls isDrawerOpen would not become
        // true.
        for (int frame = 0; frame < 50; frame++) { // the drawer slides in as frames are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START));

        // Drawer position 2 maps to module 3, so the content becomes the account fragment; idling
        // the looper runs the pending fragment transaction.
        drawer.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof ForumAccountFragment);
        assertEquals(3, shown.getArguments().getLong("ARG_MODULE_ID"));

        // Position 1 maps to module id 2, which is shown as another web page.
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getLong("ModuleId"));

        // refreshNavigation installs a new adapter object rather than updating the old one, and it
        // still holds three entries.
        activity.refreshNavigation();
        assertNotSame(entries, drawer.getAdapter());
        assertEquals(3, drawer.getAdapter().getCount());
    }
}
