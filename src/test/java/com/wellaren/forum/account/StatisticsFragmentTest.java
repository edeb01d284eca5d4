/*
 * Tests the forum statistics screen, opened the way the account screen's Statistics row opens it,
 * against a ForumServer created for each test. After loading, the card lists each label and its
 * value in a fixed order. When the server answers with a refusal or cannot be reached, the card is
 * hidden and the empty view is shown, with a toast only for an answered refusal. A long value is
 * cut short in its row, and tapping the row toasts the whole value.
 */
package com.wellaren.forum.account;

import static com.wellaren.AppHarness.FORUM_MODULE;
import static com.wellaren.AppHarness.app;
import static com.wellaren.AppHarness.finishBackgroundWork;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bongo.trending.habari.R;
import com.wellaren.AppHarness;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.ForumStatistic;
import com.wellaren.entity.forum.ForumModule;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatisticsFragmentTest {
    private ForumServer server;
    private ForumStatisticsActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(AppHarness.forumAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the statistics screen with the intent that the account screen's Statistics row sends. */
    private void openStatistics() {
        Intent intent = new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", FORUM_MODULE);
        activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        // The statistics load runs as background work, so the card is filled only after this call.
        finishBackgroundWork();
    }

    private View card() {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    @Test
    public void statisticsFromTheServerInFixedOrder() {
        ForumModule module = app().forumManager.getModule(FORUM_MODULE);
        openStatistics();
        // Loading the statistics also leaves the module with a forum config.
        assertNotNull(module.forumConfig);
        // The header comes first, then label/value pairs, so index 10 is the Online value: 0
        // Statistics, 1–2 Threads, 3–4 Posts, 5–6 Members, 7–8 Active members, 9–10 Online.
        assertEquals(asList("Statistics", "Threads", "3", "Posts", "7", "Members", "4", "Active members", "3", "Online", "0"),
                AppHarness.visibleTexts(card()));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void refreshAndRequest111Reload() throws Exception {
        openStatistics();
        // After signing in, a refresh shows an Online count of "1". After signing out, result code
        // 111 reloads the statistics and the count goes back to "0".
        app().forumManager.setAccount("1", "amina-7731");
        app().forumManager.signIn(FORUM_MODULE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        finishBackgroundWork();
        assertEquals("1", AppHarness.visibleTexts(card()).get(10));

        app().forumManager.signOut(FORUM_MODULE);
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        finishBackgroundWork();
        assertEquals("0", AppHarness.visibleTexts(card()).get(10));
    }

    @Test
    public void serverRefusalShowsEmptyViewAndItsMessage() throws Exception {
        server.stop();
        // A server whose address has "/forum/" replaced by "/other/" still answers but has no
        // /forum/statistics page, and the toast carries the message of that refusal.
        server = new ForumServer(AppHarness.forumAddress().replace("/forum/", "/other/"));
        app().forumManager.getModule(FORUM_MODULE).forumConfig = new ForumModule.ForumConfig();
        openStatistics();
        assertEquals(View.GONE, card().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("The forum has no page /forum/statistics.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsEmptyViewWithoutToast() {
        server.stop();
        // With no server listening there is no answer at all: the empty view shows and no toast
        // appears.
        openStatistics();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, card().getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void longValueIsShortenedAndTapShowsItWhole() {
        app().themeManager.theme.PrimaryBgColor = "DARK";
        openStatistics();
        StatisticsFragment fragment = (StatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ForumStatistic statistic = new ForumStatistic();
        statistic.label = "Posts";
        statistic.value = "123,456,789,012,345,678";
        // A card is built by hand with one statistic and swapped into the card view, so the row
        // shows exactly this value.
        StatisticsFragment.StatisticsCard card = fragment.new StatisticsCard(activity);
        card.statistics = Collections.singletonList(statistic);
        card.init();
        ((it.gmariotti.cardslib.library.view.CardViewNative) card()).replaceCard(card);
        // Child 0 is the header, so child 1 is the statistic's row.
        ViewGroup row = (ViewGroup) ((ViewGroup) card()).getChildAt(1);
        TextView value = (TextView) row.findViewById(R.id.row_value);
        // The 23-character value is cut to its first 19 characters plus "...".
        assertEquals("123,456,789,012,345...", value.getText().toString());
        // The dark theme set before opening also gives the value the dark title colour.
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), value.getCurrentTextColor());
        row.performClick();
        assertEquals("123,456,789,012,345,678", ShadowToast.getTextOfLatestToast());
    }
}
