/*
 * Shows one module's web content in a WebView. onCreate uses the "ModuleId" argument to look up
 * the module's Web and Module records, and onViewCreated sets up the WebView. It then loads either
 * a URL with an Accept-Language header (type "Link") or inline HTML resolved against baseUrl.
 * AppWebViewClient decides what happens to each navigation: some prefixes open players, the
 * dialer, the store, mail or other activities, and plain http(s) links go to a browser activity, a
 * media viewer or DownloadManager. The fields pageLoaded and pendingRedirect are shared by the
 * client callbacks and onPrepareOptionsMenu to choose between the refresh and cancel items, and
 * needsReload makes refresh redo the first load after an error page. AppWebChromeClient stores
 * file-upload callbacks, which onActivityResult completes under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.support.LanguageHeaders;
import com.wellaren.util.MimeTypeHelper;
import com.wellaren.util.UriPathResolver;
import com.bongo.trending.habari.R;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * The host must be a MainActivity, because onResume casts getActivity() to it. The fragment's
 * arguments must hold a long "ModuleId", because onCreate reads them without a null check.
 */
public final class WebFragment extends Fragment {

    private WebView webView;
    /**
     * Single-file upload callback set by the openFileChooser overloads. onActivityResult answers
     * it and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-file upload callback set by onShowFileChooser. It is answered with a one-element array
     * or null, then cleared, in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageArray;
    private ProgressBar progressBar;
    private ApplicationContext appContext;
    private Web web;
    private Module module;
    /**
     * Last URL accepted by shouldOverrideUrlLoading. The same URL arriving again right after is
     * swallowed. onResume resets it to null, so a link tapped before leaving the screen can be
     * followed again after returning.
     */
    private String lastUrl;
    private Long moduleId;
    private String baseUrl = "http://wellaren_base";
    /**
     * True while no page is loading. onPageStarted and the redirect branch of
     * shouldOverrideUrlLoading clear it, and onPageFinished sets it again only when no redirect is
     * pending.
     */
    boolean pageLoaded = true;
    /**
     * Set when a navigation is intercepted while a page is still loading. It keeps the cancel item
     * visible, and the next onPageFinished clears it instead of marking the page loaded.
     */
    boolean pendingRedirect = false;
    /**
     * Set when onReceivedError swaps in the error page, so refresh reloads the module's original
     * content instead of reloading the error HTML. Each fresh load from web data clears it.
     */
    private boolean needsReload;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be ApplicationContext. Its dataRepository
        // supplies both records below, looked up by the same id.
        appContext = (ApplicationContext) this.getActivity().getApplicationContext();
        // Bundle.getLong returns 0 when the key is missing, and 0 is then used as the lookup id.
        this.moduleId = getArguments().getLong("ModuleId");
        this.web = appContext.dataRepository.getWebByModuleId(moduleId);
        this.module = appContext.dataRepository.getModuleById(moduleId);
        AppCompatActivity act = (AppCompatActivity) getActivity();
        act.getSupportActionBar().setTitle(R.string.app_name);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied against container.
        return inflater.inflate(R.layout.web_toolbar, null);
    }

    public final class JsBridge {
        Context context;

        JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public final void showToast(String message) {
            // Shows the text passed in by the page as a short toast, using the context given when
            // the bridge was built.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public final String getDisplayTheme() {
            // Gives page scripts the current theme's primary background color string, read fresh
            // from the app's themeManager on each call.
            return appContext.themeManager.theme.PrimaryBgColor;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Any exception during setup is logged instead of crashing the fragment. The WebView then
        // keeps whatever settings were applied before the failure.
        try {
            progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            progressBar.setMax(100);

            // Init WebView
            webView = (WebView) view.findViewById(R.id.web);
            // DOM storage lets pages use localStorage and sessionStorage. The version check only
            // matters on very old platforms.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
                webView.getSettings().setDomStorageEnabled(true);
            }
            // Form data and passwords are not saved. JavaScript is enabled for the pages and the
            // bridge, but scripts may not open windows by themselves.
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // Pages receive the app-wide user agent held by ApplicationContext instead of the
            // WebView default.
            webView.getSettings().setUserAgentString(appContext.userAgent);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setGeolocationEnabled(false);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setDisplayZoomControls(false);
            }
            webView.getSettings().setUseWideViewPort(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // The chrome client gets the activity so it can reach the ApplicationContext. It
            // drives the progress bar, the title and file choosers.
            webView.setWebChromeClient(new AppWebChromeClient((AppCompatActivity)this.getActivity()));
            webView.setWebViewClient(new AppWebViewClient());
            webView.setFocusableInTouchMode(true);
            webView.setFocusable(true);
            webView.setHorizontalScrollBarEnabled(false);
            // A tap requests focus for the WebView so that text fields in the page can get
            // keyboard input. Returning false leaves the touch to the WebView's normal handling.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Handles responses the WebView cannot show. Before Gingerbread the URL is handed to
            // an ACTION_VIEW intent, and later versions queue it in DownloadManager.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        return;
                    }

                    String[] PERMISSIONS_DOWNLOAD = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    };

                    // Without write permission, permission is requested under code 123 and this
                    // download is dropped. The user has to start it again after granting.
                    if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS_DOWNLOAD))// Permission has already been granted
                    {
                        // The download directory is prepared before a destination URI inside it is
                        // built from the generated file name.
                        appContext.downloadHelper.prepareDownloadDirectory();
                        DownloadManager.Request request =
                                new DownloadManager.Request(Uri.parse(url));
                        DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        // The file name comes from the URL and the server's MIME type. The same
                        // name is used as the notification title and in the toast.
                        String filename = appContext.downloadHelper.getFileName(null, url, mimetype);
                        Uri destinationUri = appContext.downloadHelper.getDownloadUri(filename);
                        request.setDestinationUri(destinationUri);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            request.setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        } else {
                            request.setShowRunningNotification(true);
                        }
                        // The user's Wi-Fi-only setting limits the allowed networks, and roaming
                        // is excluded in both cases.
                        if (appContext.settings.isDownloadWifiOnly()) {
                            request.setAllowedNetworkTypes(
                                    DownloadManager.Request.NETWORK_WIFI);
                        } else {
                            request.setAllowedNetworkTypes(
                                    DownloadManager.Request.NETWORK_WIFI |
                                            DownloadManager.Request.NETWORK_MOBILE);
                        }
                        request.setAllowedOverRoaming(false);
                        request.setTitle(filename);
                        request.setDescription(url);
                        request.setMimeType(mimetype);
                        downloadManager.enqueue(request);
                        Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                    } else {
                        EasyPermissions.requestPermissions(getActivity(), 123, PERMISSIONS_DOWNLOAD);
                    }
                }
            });

            // Registered before the first load below, so the initial page can already call the
            // bridge.
            webView.addJavascriptInterface(new JsBridge(this.getActivity()), "WellaRen");

            try {
                // createInstance must run before CookieSyncManager.getInstance() can be used on
                // older platforms. Cookie setup failures are only logged.
                CookieSyncManager.createInstance(this.getActivity());
                CookieManager cookieManager;
                cookieManager = CookieManager.getInstance();
                // From Lollipop on, WebView rejects third-party cookies by default, so they are
                // allowed here for this WebView only.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }
                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Restore
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                // Load
                if (web.getType().equals("Link")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Accept-Language", LanguageHeaders.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), map);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
                this.needsReload = false;
            }

            // Cancels any notification posted for this module, keyed by the module's GUID.
            appContext.notificationHelper.cancel(module.getGuid());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final void onPause() {
        super.onPause();
        if (webView != null) {
            // WebView.onPause is public only from Honeycomb. Older platforms call it through
            // reflection, and a failure is only printed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                webView.onPause();
            } else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onPause", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public final void onResume() {
        // Clearing lastUrl lets the link that led away from this screen be followed again.
        lastUrl = null;
        if (webView != null) {
            // Resumes the WebView that onPause paused, using the same reflection fallback on
            // pre-Honeycomb platforms.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onResume", (Class[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The cast requires a MainActivity host. The up arrow is enabled on each resume.
        ActionBar actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Stops the current load and rebuilds the menu, so onPrepareOptionsMenu can pick
            // refresh or cancel from the current flags.
            case R.id.menu_cancel:
                webView.stopLoading();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_refresh:
                // After an error page, refresh repeats the original load instead of reloading the
                // error HTML. For example, a failed "Link" load sets needsReload, and tapping
                // refresh requests web.getData() again with the header.
                if (this.needsReload) {
                    if (web.getType().equals("Link")) {
                        Map<String, String> map = new HashMap<>();
                        map.put("Accept-Language", LanguageHeaders.getAcceptLanguage(appContext));
                        webView.loadUrl(web.getData(), map);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                    this.needsReload = false;
                } else {
                    // Without an earlier error, a "Link" module reloads whatever page is current,
                    // which may be one reached by navigating. Inline HTML is reloaded from the
                    // module data.
                    if (web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                    }
                }

                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_forward:
                webView.goForward();
                getActivity().supportInvalidateOptionsMenu();
                break;
            case R.id.menu_backward:
                webView.goBack();
                getActivity().supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }
        // The selection is still passed to the base class after handling, whatever the item was.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // Back and forward are shown only when the WebView's history allows that step.
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Cancel replaces refresh while a page is loading or a redirect is pending.
        if (pageLoaded && !pendingRedirect) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem forwardItem = menu.findItem(R.id.menu_forward);
        MenuItem backwardItem = menu.findItem(R.id.menu_backward);

        // Icons follow the theme type: light icons for the dark theme and dark icons otherwise.
        if (appContext.themeManager.getThemeType() == ColorUtils.ThemeType.DARK) {
            refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelItem.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_dark_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelItem.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_light_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_light_navigation_back);
        }

        // For non-"Link" modules refresh is hidden even when the loading check above showed it.
        // Cancel is still controlled by the loading state.
        if (web.getType().equals("Link")) {
            refreshItem.setVisible(true);
        } else {
            refreshItem.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The WebView's history goes into the same bundle that onViewCreated later passes to
        // restoreState.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request code 1 is the code used by every file chooser started in AppWebChromeClient.
        // Other codes leave the pending callbacks untouched.
        if (requestCode == 1) {
            if (uploadMessage != null) {
                Uri result = null;
                // A cancelled chooser or missing data gives null. Passing null tells the WebView
                // the chooser closed, so the page can open another one.
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }

                if (result != null) {
                    String path = UriPathResolver.getPath(this.getActivity(), result);
                    result = Uri.fromFile(new File(path));
                    uploadMessage.onReceiveValue(result);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
            }

            if (uploadMessageArray != null) {
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }

                if (result != null) {
                    String path = UriPathResolver.getPath(this.getActivity(), result);
                    result = Uri.fromFile(new File(path));
                    uploadMessageArray.onReceiveValue(new Uri[]
                            {
                                    result
                            });
                } else {
                    uploadMessageArray.onReceiveValue(null);
                }
            }

            // Both callbacks are cleared after one answer, so the next chooser starts without a
            // stale callback.
            uploadMessage = null;
            uploadMessageArray = null;
        }
    }

    /**
     * Handles load errors and routes each navigation. It also reloads the module after the
     * comment, login and logout URLs it recognises.
     */
    final class AppWebViewClient extends WebViewClient {
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            needsReload = true;
            webView.loadDataWithBaseURL(baseUrl, "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>", "text/html", "UTF-8", "");
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A navigation that starts before the current page finishes is treated as a redirect.
            // This keeps the cancel item showing and routes the URL to the in-view load further
            // down.
            if (!pageLoaded) {
                pendingRedirect = true;
            }

            // URLs ending in this loading page name are swallowed and never loaded.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            // Feed links are handed to whichever app handles ACTION_VIEW for them.
            if (url.endsWith("/latest.rss")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            }

            // The listed share and comment-service account URLs open outside the app.
            // Protocol-relative ones such as "//redirect..." get "http:" prepended so Uri.parse
            // has a scheme.
            if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=") || url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb")) {
                if (url.startsWith("//")) {
                    url = "http:" + url;
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            } else {
                if (url == null) {
                    return false;
                } else {
                    // A URL equal to the previous one is swallowed. For example, a link tapped
                    // twice in a row launches its activity only once, until a different URL or
                    // onResume resets lastUrl.
                    if (lastUrl != null && lastUrl.equals(url)) {
                        return true;
                    } else {
                        lastUrl = url;
                    }
                }
            }

            try {
                // Store links are handed to the system, which opens them in a store app if one is
                // installed.
                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                try {
                    // "wellaren.youtube:ID" becomes an ACTION_VIEW for "vnd.youtube:ID" with ID
                    // also in the VIDEO_ID extra. A bare prefix with nothing after it falls
                    // through to the later checks.
                    String videoPrefix = "wellaren.youtube:";
                    if (url.startsWith(videoPrefix)) {
                        if (url != null && url.startsWith(videoPrefix) && url.length() > videoPrefix.length()) {
                            String videoId = url.substring(videoPrefix.length());
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                            intent.putExtra("VIDEO_ID", videoId);
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    String prefix = "wellaren.video:";
                    if (url.startsWith(prefix)) {
                        // replace removes every occurrence of the prefix, and the rest is passed
                        // as the URL to ExoMediaPlayerActivity. The URL counts as handled even if
                        // starting the player fails.
                        String mediaUrl = url.replace(prefix, "");
                        try {
                            Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", mediaUrl);
                            getActivity().startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    String prefix = "wellaren.audio:";
                    if (url.startsWith(prefix)) {
                        // The stripped URL is given to mediaManager as both of its arguments,
                        // video mode is turned off, and MediaPlayerActivity then plays it.
                        String mediaUrl = url.replace(prefix, "");
                        try {
                            appContext.mediaManager.setMediaSource(mediaUrl, mediaUrl);
                            appContext.mediaManager.setVideoMode(false);
                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    // Links resolved against the inline HTML's baseUrl open in WebBrowserActivity
                    // instead of loading in this view.
                    if (url.startsWith("http://wellaren_base")) {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url.replace("http://wellaren_base", "http://"));
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("wtai://wp/")) {
                        if (url.startsWith("wtai://wp/mc;")) {
                            String number = url.substring(13);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
                            getActivity().startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                try {
                    // ACTION_DIAL only fills in the dialer and does not place the call.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // about: URLs are left for the WebView to load itself.
                if (url.startsWith("about:")) {
                    return false;
                }

                // Handle mailto: links by just opening a compose window.
                Intent intent;
                if (url.startsWith("mailto:")) {
                    intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // A URL that arrives during a redirect is loaded in this WebView with the
                // Accept-Language header, and the external routing below is skipped. If that load
                // throws, routing continues.
                if (pendingRedirect) {
                    // Only a load here marks the page as loading; a link handed on loads nothing.
                    pageLoaded = false;
                    try {
                        Map<String, String> map = new HashMap<>();
                        map.put("Accept-Language", LanguageHeaders.getAcceptLanguage(appContext));
                        view.loadUrl(url, map);
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // Any non-http(s) scheme is turned into an intent. URI_INTENT_SCHEME also
                // understands "intent:" URIs. Bad syntax returns false, so the WebView tries the
                // URL itself.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // Perform generic parsing of the URI to turn it into an Intent.
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": "
                                + ex.getMessage());
                        return false;
                    }

                    try {
                        // Check whether any applications can handle the intent.
                        ResolveInfo info = appContext.getPackageManager().resolveActivity(intent, 0);
                        // When no activity resolves the intent but it names a package, a store
                        // search for that package opens instead.
                        if (info == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                intent = new Intent(Intent.ACTION_VIEW,

                                        Uri.parse("market://search?q=pname:" + packagename));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                getActivity().startActivity(intent);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                        return false;
                    }

                    if (intent != null) {
                        // Sanitize the Intent, ensuring web pages can not bypass browser
                        // security policies.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component, and the selector where the API has one, makes
                        // the intent go through normal resolution and not straight to a class the
                        // page named.
                        intent.setComponent(null);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                    }
                    try {
                        // startActivityIfNeeded with request code -1 returns false when this
                        // activity would be the handler. Execution then reaches the ACTION_VIEW
                        // fallback at the end.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ErrorLogger.log(ex);
                    }
                } else {
                    // http(s) links are sorted by the MIME type MimeTypeHelper reports for the
                    // URL. Types containing video, audio or image go to WebActionActivity. An
                    // unknown type, a type without "application", an xhtml type or a
                    // pre-Gingerbread device goes to WebBrowserActivity. Any other application
                    // type is downloaded.
                    String mime = MimeTypeHelper.getMimeType(url);
                    if (mime != null && (mime.contains("video") || mime.contains("audio") || mime.contains("image"))) {
                        Intent mediaIntent = new Intent(getActivity(), WebActionActivity.class);
                        mediaIntent.putExtra("URL", url);
                        getActivity().startActivity(mediaIntent);
                    } else {
                        if (mime == null || !mime.contains("application") || mime.contains("xhtml") || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                            Intent browserIntent = new Intent(getActivity(), WebBrowserActivity.class);
                            browserIntent.putExtra("URL", url);
                            getActivity().startActivity(browserIntent);
                            return true;
                        }

                        // Same DownloadManager path as the download listener, but it uses the MIME
                        // type guessed from the URL. Without write permission it only requests
                        // code 123.
                        String[] PERMISSIONS_DOWNLOAD = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        };

                        if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS_DOWNLOAD))// Permission has already been granted
                        {
                            appContext.downloadHelper.prepareDownloadDirectory();
                            DownloadManager.Request request =
                                    new DownloadManager.Request(Uri.parse(url));
                            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            String filename = appContext.downloadHelper.getFileName(null, url, mime);
                            Uri destinationUri = appContext.downloadHelper.getDownloadUri(filename);
                            request.setDestinationUri(destinationUri);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(
                                        DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }
                            if (appContext.settings.isDownloadWifiOnly()) {
                                request.setAllowedNetworkTypes(
                                        DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(
                                        DownloadManager.Request.NETWORK_WIFI |
                                                DownloadManager.Request.NETWORK_MOBILE);
                            }
                            request.setAllowedOverRoaming(false);
                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mime);
                            downloadManager.enqueue(request);
                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), 123, PERMISSIONS_DOWNLOAD);
                        }
                    }

                    // Every http(s) branch consumes the URL, including the media branch, which
                    // does not return early.
                    return true;
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Fall back to letting the system open the URL
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(viewIntent);
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        /**
         * Repeats the module's initial load. It is used after the comment, login and logout URLs,
         * and any failure is only logged.
         */
        private void reloadPage(WebView view) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("Accept-Language", LanguageHeaders.getAcceptLanguage(appContext));
                    view.loadUrl(web.getData(), map);
                } else {
                    view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading and rebuilds the menu so cancel shows. getActivity() is
            // checked because callbacks can arrive after the fragment detaches.
            pageLoaded = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            // The inline HTML's own base URL needs no further handling.
            if (url.equals("http://wellaren_base")) {
                return;
            }

            // A page starting with this prefix is replaced by the module's original content.
            if (url.startsWith("http://comment")) {
                reloadPage(view);

                return;
            }

            // The base implementation is called only for the two listed login-completion URLs, and
            // every other page returns here.
            if (!url.startsWith("http://disqus.com/_ax/google/complete/") && !url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                return;
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // With a redirect pending, a finish clears only the flag and leaves pageLoaded false.
            // For example, a link tapped mid-load sets pendingRedirect, the first finish clears
            // it, and the next finish sets pageLoaded and rebuilds the menu.
            if (!pendingRedirect) {
                pageLoaded = true;
            }

            if (pageLoaded && !pendingRedirect) {
                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                pendingRedirect = false;
            }

            // After logout, all cookies are removed and the original content is reloaded. History
            // is cleared so Back cannot return to the logout page.
            if (url.startsWith("http://disqus.com/logout")) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                reloadPage(view);
                webView.clearHistory();
                return;
            }

            // After a successful login the original content is reloaded and history is cleared,
            // but cookies are kept so the session survives.
            if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                reloadPage(view);
                webView.clearHistory();
                return;
            }
        }
    }

    /**
     * Drives the progress bar and the action bar title through the fragment's fields, and starts
     * file choosers whose results onActivityResult delivers. Its appContext field hides the
     * fragment's field of the same name.
     */
    final class AppWebChromeClient extends WebChromeClient {
        private ApplicationContext appContext;
        private ProgressBar videoLoadingProgress;
        private final FrameLayout.LayoutParams fullScreenLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
                Gravity.CENTER);

        private AppCompatActivity activity;
        public AppWebChromeClient(AppCompatActivity activity) {
            super();
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        /**
         * These openFileChooser overloads are not part of the public WebChromeClient API; older
         * WebView versions call them by name. Each opens a chooser for any type under request code
         * 1.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true promises the WebView that the callback will be answered.
            // onActivityResult answers it for request code 1, with null when nothing was picked.
            uploadMessageArray = filePathCallback;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

            return true;
        }

        public View getVideoLoadingProgressView() {

            // One spinner is created lazily and reused for each later request.
            if (videoLoadingProgress == null) {
                videoLoadingProgress = new ProgressBar(appContext);
            }
            return videoLoadingProgress;
        }

        public final void onProgressChanged(WebView view, int progress) {
            // Progress from 0 to 99 shows the bar at that value. At 100 the bar is hidden and
            // reset to 0 for the next load.
            if (progress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            try {
                // Empty titles are skipped, so the action bar keeps its previous title, which
                // onCreate first set to the app name.
                if (!TextUtils.isEmpty(title)) {
                    final AppCompatActivity act = ((AppCompatActivity) WebFragment.this.getActivity());
                    act.getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

    }

}
