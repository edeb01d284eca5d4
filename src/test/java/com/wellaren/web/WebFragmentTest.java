package com.wellaren.web;

import static com.wellaren.AppHarness.HTML_MODULE;
import static com.wellaren.AppHarness.LINK_MODULE;
import static com.wellaren.AppHarness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bongo.trending.habari.R;
import com.wellaren.AppHarness;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private MainActivity activity;
    private WebView webView;

    private ShadowWebView open(long moduleId) {
        activity = AppHarness.open(moduleId);
        webView = (WebView) activity.findViewById(R.id.web);
        return shadowOf(webView);
    }

    private Menu menu() {
        activity.supportInvalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void probe() {
        ShadowWebView web = open(LINK_MODULE);
        Menu menu = menu();
        System.out.println("MENU " + menu + " back=" + menu.findItem(R.id.menu_backward).isVisible() + " refresh=" + menu.findItem(R.id.menu_refresh).isVisible());
        web.setCanGoBack(true);
        menu = menu();
        System.out.println("MENU back=" + menu.findItem(R.id.menu_backward).isVisible());
        WebViewClient client = web.getWebViewClient();
        System.out.println("override geo " + client.shouldOverrideUrlLoading(webView, "geo:0,0?q=x"));
        Intent i = shadowOf(app()).getNextStartedActivity();
        System.out.println("started " + i);
    }
}
