/*
 * Builds MainActivity and checks three things: its first content child is a WebView with
 * JavaScript on, the WKManager for that activity is bound under the name WKManager, and the
 * loopback address on port 18080 was loaded.
 */
package com.quasadex.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The app's start, also the README's start command: the stand-in server, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void startsWebViewWithTheBridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WebView webView = (WebView) content.getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // assertSame proves the bridge is the very instance getInstance returns, not a second
        // copy.
        assertSame(WKManager.getInstance(activity), shadowOf(webView).getJavascriptInterface("WKManager"));
        assertEquals("http://127.0.0.1:18080", shadowOf(webView).getLastLoadedUrl());
    }
}
