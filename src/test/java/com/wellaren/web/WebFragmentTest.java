/*
 * Tests the web page screen for a module that loads a URL and for one that loads stored HTML. It
 * calls the WebViewClient, WebChromeClient, download listener and JavaScript interface that the
 * fragment installed on its WebView, the way the WebView would call them. Tapped links are routed
 * by scheme and file ending: app, media, phone, mail, store, base-URL and page links open screens,
 * while file links download or ask for storage permission. The options menu, progress bar and
 * title follow the page state, and each started screen is read from the application's queue of
 * started activities.
 */
package com.wellaren.web;

import static com.wellaren.AppHarness.HTML_MODULE;
import static com.wellaren.AppHarness.LINK_MODULE;
import static com.wellaren.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bongo.trending.habari.R;
import com.wellaren.AppHarness;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.support.LanguageHeaders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private MainActivity activity;
    private WebView webView;
    private ShadowWebView web;

    /**
     * Keeps the activity, its WebView and the WebView's shadow for the helpers and tests below.
     */
    private void open(long moduleId) {
        activity = AppHarness.open(moduleId);
        webView = (WebView) activity.findViewById(R.id.web);
        web = shadowOf(webView);
    }

    /**
     * Invalidating the menu and idling the main looper rebuild the menu, so item visibility
     * reflects the current page state rather than the state when the screen was created.
     */
    private Menu menu() {
        activity.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    /** A link tapped in the page, then the page finishing, as the WebView reports them. */
    private boolean tap(String url) {
        // True from shouldOverrideUrlLoading means the fragment handled the link itself.
        // onPageFinished follows, as it would after a real navigation, so the page is not left in
        // a loading state.
        boolean handled = web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
        web.getWebViewClient().onPageFinished(webView, url);
        return handled;
    }

    private Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private DownloadManager.Request lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        // The highest index holds the request queued last.
        return downloads.getRequest(downloads.getRequestCount() - 1);
    }

    @Test
    public void linkModuleLoadsItsUrlAndTheBarFollowsThePage() {
        open(LINK_MODULE);
        // The link module loads its URL with an Accept-Language header built by LanguageHeaders,
        // which here equals "en-US".
        assertEquals("https://example.com/", web.getLastLoadedUrl());
        assertEquals(LanguageHeaders.getAcceptLanguage(app()), web.getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals("en-US", web.getLastAdditionalHttpHeaders().get("Accept-Language"));
        // The bar starts with the module's title and then takes the title that the page reports.
        assertEquals("News Hub", activity.getSupportActionBar().getTitle());
        WebChromeClient chrome = web.getWebChromeClient();
        chrome.onReceivedTitle(webView, "Example Domain");
        assertEquals("Example Domain", activity.getSupportActionBar().getTitle());
        ProgressBar progress = (ProgressBar) activity.findViewById(R.id.web_progress);
        // Progress below 100 shows the bar with that value, and 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void htmlModuleLoadsItsHtmlWithTheBaseUrl() {
        open(HTML_MODULE);
        // The HTML module uses loadDataWithBaseURL instead of loadUrl, with the fixed base URL and
        // the text/html type.
        assertNull(web.getLastLoadedUrl());
        assertEquals("http://wellaren_base", web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(app().dataRepository.getWebByModuleId(HTML_MODULE).getData(), web.getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", web.getLastLoadDataWithBaseURL().mimeType);
    }

    @Test
    public void menuFollowsHistoryAndLoadStateAndItsItemsAct() {
        open(LINK_MODULE);
        Menu menu = menu();
        // With an empty history and no load running, back and forward are hidden, refresh shows
        // and cancel does not.
        assertFalse(menu.findItem(R.id.menu_backward).isVisible());
        assertFalse(menu.findItem(R.id.menu_forward).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
        assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
        assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu.findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals(1, web.getReloadInvocations());

        // Two history entries make going back possible, and onPageStarted marks a load in
        // progress, so cancel shows next to refresh.
        web.pushEntryToHistory("https://example.com/");
        web.pushEntryToHistory("https://example.com/next");
        web.getWebViewClient().onPageStarted(webView, "https://example.com/next", null);
        menu = menu();
        assertTrue(menu.findItem(R.id.menu_backward).isVisible());
        assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
        assertTrue(menu.findItem(R.id.menu_refresh).isVisible());

        shadowOf(activity).clickMenuItem(R.id.menu_backward);
        assertEquals(1, web.getGoBackInvocations());
        // The menu is rebuilt before forward is pressed, so the item state is current.
        menu();
        shadowOf(activity).clickMenuItem(R.id.menu_forward);
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getGoForwardInvocations());
    }

    @Test
    public void htmlModuleMenuHasNoRefreshAndDarkThemeIcons() {
        app().themeManager.theme.PrimaryBgColor = "DARK";
        open(HTML_MODULE);
        Menu menu = menu();
        // Refresh is hidden for stored HTML; the dark theme picks the dark cancel icon and the
        // white refresh icon.
        assertFalse(menu.findItem(R.id.menu_refresh).isVisible());
        assertEquals(R.drawable.holo_dark_navigation_cancel, shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }

    @Test
    public void failedPageShowsPageNotFoundAndRefreshReloadsTheData() {
        open(LINK_MODULE);
        webView.loadUrl("https://example.com/elsewhere");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Its description is toasted, and a Page not found
        // page is loaded as HTML data.
        web.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://example.com/elsewhere");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
        // After the error, refresh loads the module's URL again with loadUrl instead of reloading
        // the error page, so the reload count stays 0.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertEquals("https://example.com/", web.getLastLoadedUrl());
        assertEquals(0, web.getReloadInvocations());
    }

    @Test
    public void appLinksOpenStoreVideoAndAudioScreens() {
        open(HTML_MODULE);
        // Each app link returns true, meaning it was handled, and starts a screen; the market link
        // keeps its URI as the intent data.
        assertTrue(tap("market://details?id=com.example.app"));
        assertEquals(Uri.parse("market://details?id=com.example.app"), started().getData());
        // The "wellaren.youtube:" prefix becomes "vnd.youtube:" with the same id, which is also
        // passed as the VIDEO_ID extra.
        assertTrue(tap("wellaren.youtube:dQw4w9"));
        Intent youtube = started();
        assertEquals(Uri.parse("vnd.youtube:dQw4w9"), youtube.getData());
        assertEquals("dQw4w9", youtube.getStringExtra("VIDEO_ID"));
        // Video links open the Exo player with the URL that follows the prefix. Audio links set
        // the media manager's URL and audio mode before opening the player screen.
        assertTrue(tap("wellaren.video:https://example.com/clip.m3u8"));
        Intent video = started();
        assertEquals(ExoMediaPlayerActivity.class.getName(), screen(video));
        assertEquals("https://example.com/clip.m3u8", video.getStringExtra("URL"));
        assertTrue(tap("wellaren.audio:https://example.com/song.mp3"));
        assertEquals(MediaPlayerActivity.class.getName(), screen(started()));
        assertEquals("https://example.com/song.mp3", app().mediaManager.mediaUrl);
        assertFalse(app().mediaManager.videoMode);
    }

    @Test
    public void baseLinksPagesAndMediaOpenTheirScreens() {
        open(HTML_MODULE);
        // A link handed to another screen loads nothing here: no page finishes after it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:0700000001"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        // The tel link had no page finish after it, yet cancel is hidden, so handing a link to
        // another screen does not mark the page as loading.
        assertFalse(menu().findItem(R.id.menu_cancel).isVisible());
        assertTrue(tap("http://wellaren_basewww.example.com/story"));
        Intent base = started();
        assertEquals(WebBrowserActivity.class.getName(), screen(base));
        assertEquals("http://www.example.com/story", base.getStringExtra("URL"));
        // .html pages go to the browser screen and .mp4 media go to the action screen, each with
        // the URL as an extra.
        assertTrue(tap("https://example.com/page.html"));
        assertEquals(WebBrowserActivity.class.getName(), screen(started()));
        assertTrue(tap("https://example.com/clip.mp4"));
        Intent media = started();
        assertEquals(WebActionActivity.class.getName(), screen(media));
        assertEquals("https://example.com/clip.mp4", media.getStringExtra("URL"));
    }

    @Test
    public void phoneAndMailLinksOpenDialerAndComposer() {
        open(HTML_MODULE);
        assertTrue(tap("wtai://wp/mc;0712345678"));
        Intent wtai = started();
        assertEquals(Intent.ACTION_VIEW, wtai.getAction());
        assertEquals(Uri.parse("tel:0712345678"), wtai.getData());
        assertTrue(tap("tel:0700000001"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(tap("mailto:team@example.com"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:team@example.com"), mail.getData());
    }

    @Test
    public void otherSchemeWithoutAppSearchesTheStore() {
        open(HTML_MODULE);
        assertTrue(tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        assertEquals(Uri.parse("market://search?q=pname:com.example.scanner"), started().getData());
    }

    @Test
    public void pageDownloadWithPermissionIsQueued() {
        // Permission is granted before opening, so the download is queued at once instead of
        // asking for permission.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(LINK_MODULE);
        // The listener queues a DownloadManager request. The file name is the URL's last path
        // segment, saved in the app's external Downloads folder with the given MIME type and
        // allowed on Wi-Fi and mobile, and a toast names the file.
        web.getDownloadListener().onDownloadStart("https://example.com/files/report.pdf", "agent", null, "application/pdf", 2048);
        DownloadManager.Request request = lastDownload();
        File folder = app().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        assertTrue(folder.isDirectory());
        assertEquals(Uri.fromFile(new File(folder, "report.pdf")), shadowOf(request).getDestination());
        assertEquals("report.pdf", shadowOf(request).getTitle().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType().toString());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, shadowOf(request).getAllowedNetworkTypes());
        assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicationLinkDownloadsOnWifiOnlyOrAsksForPermission() {
        open(HTML_MODULE);
        assertTrue(tap("https://example.com/files/app.pdf"));
        // Without storage permission, the tapped file link asks for WRITE_EXTERNAL_STORAGE with
        // request code 123 instead of downloading.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With permission granted and the download_wifi_only setting true, the next file link is
        // queued for Wi-Fi only.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean("download_wifi_only", true).commit();
        assertTrue(tap("https://example.com/files/manual.pdf"));
        assertEquals("manual.pdf", shadowOf(lastDownload()).getTitle().toString());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(lastDownload()).getAllowedNetworkTypes());
    }

    @Test
    public void fileInputOpensChooserAndReturnsThePickedPath() {
        open(HTML_MODULE);
        final Uri[][] picked = new Uri[1][];
        // A file input opens a chooser whose wrapped intent is GET_CONTENT for any type.
        web.getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("*/*", content.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Download/photo.jpg")));
        assertEquals(Uri.fromFile(new File("/sdcard/Download/photo.jpg")), picked[0][0]);
    }

    @Test
    public void javascriptBridgeShowsToastAndGivesTheTheme() {
        open(HTML_MODULE);
        // The page sees the bridge under the name "WellaRen". showToast toasts the given text, and
        // getDisplayTheme reports "LIGHT" with the theme left unchanged here.
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) web.getJavascriptInterface("WellaRen");
        bridge.showToast("Hello from the page");
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
        assertEquals("LIGHT", bridge.getDisplayTheme());
    }

    @Test
    public void notificationIsCancelledAndStateIsRestored() {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification tagged with the link module's guid and id 0 is posted before the activity
        // starts; opening the module cancels it, leaving none.
        notifications.notify(app().dataRepository.getModuleById(LINK_MODULE).getGuid(), 0, new Notification());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shadowOf(notifications).size());
        // After recreate, the new WebView has loaded no URL through loadUrl.
        controller.recreate();
        WebView restored = (WebView) controller.get().findViewById(R.id.web);
        assertNull(shadowOf(restored).getLastLoadedUrl());
    }

    @Test
    public void commentSignInPagesReloadTheModulePage() {
        open(HTML_MODULE);
        WebViewClient client = web.getWebViewClient();
        client.onReceivedError(webView, -2, "offline", "http://wellaren_base");
        client.onPageStarted(webView, "http://comment.example.com/done", null);
        assertEquals(app().dataRepository.getWebByModuleId(HTML_MODULE).getData(), web.getLastLoadDataWithBaseURL().data);

        CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
        // Finishing the logout URL clears every cookie and the WebView history.
        client.onPageFinished(webView, "http://disqus.com/logout");
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(web.wasClearHistoryCalled());
    }
}
