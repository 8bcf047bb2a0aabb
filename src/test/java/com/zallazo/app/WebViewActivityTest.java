/*
 * Checks WebViewActivity as Lua opens it. DeviceBridge.openWebView takes a JSON spec and a Lua
 * callback id and starts the activity; leaving the page answers that callback with a JSON result.
 * Each test builds the activity from the intent that the main activity started. It then drives the
 * page through the ShadowWebView's clients, the buttons and the back key, and reads what reached
 * Lua from the bridge log.
 */
package com.zallazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zallazo.app.sdk.PlatformSdk;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /** Opens the page the way Lua does and starts the WebViewActivity that it asked for. */
    private static WebViewActivity open(String json) throws Exception {
        AppActivity main = Launch.start(Launch.launchIntent(null));
        // Id 5 is the Lua callback that every test later expects in the bridge log.
        DeviceBridge.openWebView(json, 5);
        // The looper is idled so that any posted start has run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the whole lifecycle, so the web view exists and has already been asked to
        // load the url.
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private static ShadowWebView web(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    @Test
    public void pageLoadsShowsTitleAndGoesBack() throws Exception {
        WebViewActivity activity = open("{\"url\":\"https://example.com/a\",\"orientation\":0}");
        ShadowWebView web = web(activity);
        assertEquals("https://example.com/a", web.getLastLoadedUrl());
        // An orientation of 0 gives landscape; without the key the page is portrait, as
        // closeFinishesWithPageTitle checks.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        WebView view = activity.findViewById(R.id.webview);
        TextView title = activity.findViewById(R.id.textView);
        web.getWebChromeClient().onReceivedTitle(view, "Rules");
        assertEquals("Rules", title.getText().toString());
        // A title equal to the page's url shows as empty text.
        web.getWebChromeClient().onReceivedTitle(view, "https://example.com/a");
        assertEquals("", title.getText().toString());
        // While the page has history, both the back button and the back key go back a page instead
        // of leaving.
        web.setCanGoBack(true);
        activity.findViewById(R.id.imageButton).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, web.getGoBackInvocations());
        web.setCanGoBack(false);
        // With no history, the back key is still consumed but finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
        // The title sent as leavePageTitle is the last one received, here the url, even though the
        // screen showed it blank; get(0) checks only the call line.
        assertEquals("callLuaFunctionWithString 5 {\"leavePageTitle\":\"https://example.com/a\"}", Launch.bridgeLog().get(0));
    }

    @Test
    public void otherSitesOpenOutsideThePage() throws Exception {
        WebViewActivity activity = open("{\"url\":\"https://example.com/a\"}");
        ShadowWebView web = web(activity);
        WebView view = activity.findViewById(R.id.webview);
        // Mixed content is never allowed.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        // A link on the same host loads inside the view and returns true.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/b"));
        assertEquals("https://example.com/b", web.getLastLoadedUrl());
        // A link to another host also returns true but loads nothing in the view; it starts an
        // ACTION_VIEW intent for the link instead.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://other.example/c"));
        assertEquals("https://example.com/b", web.getLastLoadedUrl());
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://other.example/c", outside.getDataString());
    }

    @Test
    public void closeFinishesWithPageTitle() throws Exception {
        WebViewActivity activity = open("{\"url\":\"https://example.com/a\"}");
        // With no orientation key, the page locks to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        web(activity).getWebChromeClient().onReceivedTitle(activity.findViewById(R.id.webview), "Rules");
        // Without closeTips, the close button finishes at once, sends the last received title,
        // then releases the callback.
        activity.findViewById(R.id.imageButton2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("callLuaFunctionWithString 5 {\"leavePageTitle\":\"Rules\"}", "releaseLuaFunction 5"),
                Launch.bridgeLog());
    }

    @Test
    public void closeTipsAsksFirst() throws Exception {
        WebViewActivity activity = open("{\"url\":\"https://example.com/a\",\"closeTips\":\"Leave?\"}");
        // With closeTips set, the close button first shows a dialog asking for confirmation.
        activity.findViewById(R.id.imageButton2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses the dialog; the looper is idled so the dismissal has
        // run, and the page stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.imageButton2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(Launch.bridgeLog().get(0).startsWith("callLuaFunctionWithString 5 {\"leavePageTitle\":"));
    }

    @Test
    public void pageClosesWithItsOwnResult() throws Exception {
        WebViewActivity activity = open("{\"url\":\"https://example.com/a\"}");
        ((PlatformSdk.JSInterface) web(activity).getJavascriptInterface("JSInterface")).closeWebView("{\"won\":1}");
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("callLuaFunctionWithString 5 {\"won\":1}", "releaseLuaFunction 5"), Launch.bridgeLog());
    }
}
