/*
 * Tests the forum account screen that MainActivity shows for the forum module, against a
 * ForumServer started before each test and stopped after it. Each test first puts an account id
 * and code into preferences, as a past sign-in would, and then opens the module. With a code the
 * screen signs in and fills the account card with the user's rows; without one it shows sign-in
 * rows. Cards are read as lists of visible texts, and rows are clicked by their label. Background
 * work must finish before the cards, the progress view or the menu show the loaded state.
 */
package com.wellaren.forum.account;

import static com.wellaren.AppHarness.FORUM_MODULE;
import static com.wellaren.AppHarness.app;
import static com.wellaren.AppHarness.finishBackgroundWork;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bongo.trending.habari.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.AppHarness;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.util.BackgroundTask;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private ForumServer server;
    private MainActivity activity;

    /**
     * Runs before each test and ahead of any open call, so the load that opening the screen starts
     * finds the server up.
     */
    @Before
    public void startServer() throws Exception {
        server = new ForumServer(AppHarness.forumAddress());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the account as an earlier sign-in leaves it. */
    private ForumModule store(String accountCode) {
        ForumModule module = app().forumManager.getModule(FORUM_MODULE);
        // The id "1" goes with any non-null code, while a null code clears both id and code, which
        // is the signed-out state.
        app().preferences.setForumAccountId(module, accountCode == null ? null : "1");
        app().preferences.setForumAccountCode(module, accountCode);
        return module;
    }

    /**
     * Storing comes first so that the load started by AppHarness.open sees the account.
     */
    private ForumModule open(String accountCode) {
        ForumModule module = store(accountCode);
        activity = AppHarness.open(FORUM_MODULE);
        return module;
    }

    private List<String> texts(int cardId) {
        return AppHarness.visibleTexts(activity.findViewById(cardId));
    }

    /**
     * Clicks every child of the card whose row_label text equals the label exactly. Children
     * without a row_label are skipped, and a label that matches nothing clicks nothing.
     */
    private void click(int cardId, String label) {
        ViewGroup card = (ViewGroup) activity.findViewById(cardId);
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView rowLabel = (TextView) card.getChildAt(i).findViewById(R.id.row_label);
            if (rowLabel != null && rowLabel.getText().toString().equals(label)) {
                card.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Finishes background work first, because the search item's visibility depends on the finished
     * load, and then reads the options menu Robolectric holds for the activity.
     */
    private Menu menu() {
        AppHarness.finishBackgroundWork();
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void storedAccountSignsInAndFillsBothCards() {
        // A valid code signs in: the account card's header shows the user name, the forum card
        // gains People, and the progress view is hidden once loading ends.
        open("amina-7731");
        assertEquals(asList("Amina", "Messages", "Conversations", "Profile", "Sign out"), texts(R.id.card_account));
        SimpleDraweeView avatar = (SimpleDraweeView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar URL is the forum address followed by "avatar/avatar.png", so that address
        // ends with a slash.
        assertEquals(AppHarness.forumAddress() + "avatar/avatar.png", avatar.getController().getImageRequest().getSourceUri().toString());
        assertEquals(asList("Forum", "People", "Statistics"), texts(R.id.card_forum));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void signedOutShowsAccountWithDefaultAvatarAndSignInRows() {
        open(null);
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
        SimpleDraweeView avatar = (SimpleDraweeView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        // Signed out, the header icon is the light default-avatar drawable rather than a loaded
        // image.
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(asList("Forum", "Statistics"), texts(R.id.card_forum));
    }

    @Test
    public void darkThemeUsesDarkLayouts() {
        // Set before opening so the screen is built under the dark theme; the title colour and the
        // default avatar both switch to their dark resources.
        app().themeManager.theme.PrimaryBgColor = "DARK";
        open(null);
        TextView title = (TextView) activity.findViewById(R.id.card_header_title);
        assertEquals(activity.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        SimpleDraweeView avatar = (SimpleDraweeView) activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signUpAndPeopleRowsFollowTheConfig() {
        ForumModule module = app().forumManager.getModule(FORUM_MODULE);
        // A fresh config replaces the loaded one: signUpFlag "0" removes Sign up, and
        // guestPeopleFlag "1" shows People to a guest.
        module.forumConfig = new ForumModule.ForumConfig();
        module.forumConfig.signUpFlag = "0";
        module.forumConfig.guestPeopleFlag = "1";
        open(null);
        assertEquals(asList("Account", "Sign in"), texts(R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), texts(R.id.card_forum));

        // The same config object is read again on refresh, so setting memberListHiddenFlag to "1"
        // now removes People after the reload.
        module.forumConfig.memberListHiddenFlag = "1";
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        finishBackgroundWork();
        assertEquals(asList("Forum", "Statistics"), texts(R.id.card_forum));
    }

    @Test
    public void wrongCodeLeavesTheScreenSignedOut() {
        // The server does not accept this code, so the module stays signed out and the account
        // card shows the guest rows.
        ForumModule module = open("wrong-code");
        assertFalse(module.isSignedIn());
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
    }

    @Test
    public void rowsOpenTheirScreensWithTheModuleId() {
        open(null);
        ShadowActivity shadow = shadowOf(activity);
        click(R.id.card_account, "Sign in");
        // Sign in and Sign up start activities for a result, with request codes 3 and 7.
        // Statistics is started without a result, so it is read from the application's queue of
        // started activities.
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        assertEquals(FORUM_MODULE, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
        click(R.id.card_account, "Sign up");
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        click(R.id.card_forum, "Statistics");
        Intent statistics = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(FORUM_MODULE, statistics.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signedInRowsOpenMessagesAndProfile() {
        open("amina-7731");
        click(R.id.card_account, "Messages");
        assertEquals(ForumMessageActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        click(R.id.card_account, "Profile");
        Intent profile = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Profile is opened with the signed-in user's name and id, and the id is the "1" that
        // store() saved.
        assertEquals("Amina", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        assertEquals(FORUM_MODULE, profile.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void signOutAfterYesEndsTheSession() throws Exception {
        ForumModule module = open("amina-7731");
        // Kept so the test can check below that signing out installs a new drawer adapter.
        Object drawerAdapter = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        click(R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to sign out?", shadowOf(dialog).getMessage().toString());
        // Only the positive button signs out. Afterwards the user, both preference values and the
        // manager's account are cleared, and the cached statistics report zero online.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishBackgroundWork();
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(R.id.card_account));
        assertNull(module.user);
        assertNull(app().preferences.getForumAccountId(module));
        assertNull(app().preferences.getForumAccountCode(module));
        assertFalse(app().forumManager.hasAccount());
        assertEquals(Long.valueOf(0), app().forumManager.getForumStatistics(FORUM_MODULE).data.totalOnline);
        assertNotSame(drawerAdapter, ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter());
    }

    @Test
    public void signOutAfterNoChangesNothing() {
        ForumModule module = open("amina-7731");
        click(R.id.card_account, "Sign out");
        // The negative button leaves the session, the stored code and the manager's account as
        // they were.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        finishBackgroundWork();
        assertTrue(module.isSignedIn());
        assertEquals("amina-7731", app().preferences.getForumAccountCode(module));
        assertTrue(app().forumManager.hasAccount());
    }

    @Test
    public void searchShowsWhenSignedInAndOpensSearchScreen() {
        // Occupies background work with a task that waits on this latch, so the account load
        // started by AppHarness.start has not finished when the menu is first checked. The latch
        // is released only after that check.
        final CountDownLatch loadHeld = new CountDownLatch(1);
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    loadHeld.await();
                } catch (InterruptedException ex) {
                    throw new IllegalStateException(ex);
                }
                return null;
            }
        }.execute();
        store("amina-7731");
        // No background work is finished after start here, so the first menu check sees the screen
        // before sign-in completes.
        activity = AppHarness.start(FORUM_MODULE);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        loadHeld.countDown();
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        // Submitting a query in the search view opens the search screen, with the module id and
        // the query as extras.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQuery("football", true);
        Intent search = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(FORUM_MODULE, search.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("football", search.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void searchHiddenForGuestsUnlessTheForumAllowsIt() {
        open(null);
        assertFalse(menu().findItem(R.id.menu_search).isVisible());
        // A guest sees search only when guestSearchFlag is "1"; supportInvalidateOptionsMenu
        // rebuilds the menu so the changed config is read.
        app().forumManager.getModule(FORUM_MODULE).forumConfig.guestSearchFlag = "1";
        // With this action-bar colour the menu uses the black refresh icon.
        app().themeManager.theme.ActionBarBgColor = "#FFEB3B";
        activity.supportInvalidateOptionsMenu();
        Menu menu = menu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshAndRequest111ReloadButNeverTwoAtOnce() {
        // The screen is opened signed out, and then the account is stored, so only a reload can
        // sign in and show the user name.
        ForumModule module = open(null);
        store("amina-7731");
        View progress = activity.findViewById(R.id.progress);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The first refresh starts a load and shows the progress view.
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Hiding the progress view by hand shows whether the second click starts another load; it
        // stays hidden, so a refresh is ignored while one is running.
        progress.setVisibility(View.GONE);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(View.GONE, progress.getVisibility());
        finishBackgroundWork();
        assertEquals("Amina", texts(R.id.card_account).get(0));

        // The user is cleared first, so the name that returns after result code 111 proves that
        // this result triggers a reload that signs in again.
        module.user = null;
        activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).onActivityResult(111, 0, null);
        finishBackgroundWork();
        assertEquals("Amina", texts(R.id.card_account).get(0));
    }
}
