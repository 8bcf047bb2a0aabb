/*
 * Drives AppActivity under Robolectric through Launch, which starts it as the launcher would, then
 * checks what the start sets up, what reaches Lua and the activity's static helpers. Each test
 * starts its own activity. What reached Lua is read back as log lines through Launch.bridgeLog,
 * which first idles the main looper so that posted GL-thread work has run.
 */
package com.zallazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallazo.app.sdk.AnalyticsApplication;
import com.zallazo.app.sdk.FacebookHelper;
import com.zallazo.app.sdk.PlatformSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startSetsUpTheApp() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        // The app must run as AnalyticsApplication, and one start must register the activity in
        // both static holders and, through PlatformSdk.init, give FacebookHelper its callback
        // manager.
        assertTrue(activity.getApplication() instanceof AnalyticsApplication);
        assertSame(activity, DeviceBridge.activity);
        assertSame(activity, AnalyticsApplication.activity);
        assertNotNull(FacebookHelper.getInstance().callbackManager);
    }

    @Test
    public void callbackReachesLuaThenReleasesIt() throws Exception {
        Launch.start(Launch.launchIntent(null));
        // callbackLuaFunc posts to runOnGLThread, so the lines appear only once bridgeLog has
        // idled the looper: the call first, then the release of the same id.
        PlatformSdk.callbackLuaFunc(9, "done");
        assertEquals(Arrays.asList("callLuaFunctionWithString 9 done", "releaseLuaFunction 9"), Launch.bridgeLog());
    }

    @Test
    public void launchLinkOrBackInfoFillsLaunchParams() throws Exception {
        // Only links to host game.example fill launchParams; for the joinRoom path the whole query
        // is kept as it is.
        Launch.start(Launch.launchIntent("examplegame://game.example/joinRoom?roomid=12&x=1"));
        assertEquals("roomid=12&x=1", AppActivity.launchParams);
        // For the room path the type parameter is dropped and the rest kept:
        // type=1&roomid=5&clubID=9 gives roomid=5&clubID=9.
        Launch.start(Launch.launchIntent("examplegame://game.example/room?type=1&roomid=5&clubID=9"));
        assertEquals("roomid=5&clubID=9", AppActivity.launchParams);
        // A link to another host leaves launchParams unchanged, so it still holds the value of the
        // previous start.
        Launch.start(Launch.launchIntent("examplegame://other.host/joinRoom?roomid=7"));
        assertEquals("roomid=5&clubID=9", AppActivity.launchParams);
        // With no link, a backinfo extra becomes launchParams unchanged.
        Launch.start(Launch.launchIntent(null).putExtra("backinfo", "back=1"));
        assertEquals("back=1", AppActivity.launchParams);
    }

    @Test
    public void newLinkGoesToLuaAsJson() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        activity.onNewIntent(new Intent());
        // An intent without data sends nothing to Lua.
        assertTrue(Launch.bridgeLog().isEmpty());
        String link = "examplegame://game.example/room?roomid=3";
        // A link on a new intent reaches the global Lua function onLaunchSchemeParam as one JSON
        // object: the query parameters as keys, plus the whole link, its authority and its path
        // under underscore keys.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        List<String> log = Launch.bridgeLog();
        assertEquals(1, log.size());
        String prefix = "callLuaGlobalFunctionWithString onLaunchSchemeParam ";
        assertTrue(log.get(0).startsWith(prefix));
        JsonObject json = JsonParser.parseString(log.get(0).substring(prefix.length())).getAsJsonObject();
        assertEquals(link, json.get("_orgString").getAsString());
        assertEquals("3", json.get("roomid").getAsString());
        assertEquals("game.example", json.get("_auth").getAsString());
        assertEquals("/room", json.get("_path").getAsString());
    }

    @Test
    public void orientationLocks() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        // Both locks are static calls that act on the running activity's requested orientation.
        AppActivity.lockLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AppActivity.lockPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressImageWritesSampledJpeg() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        File src = new File(activity.getCacheDir(), "src.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The argument 2 halves each side here: the 40 by 20 source comes out as 20 by 10, written
        // as JPEG under the files directory with the given name, and its path is returned.
        String path = AppActivity.compressImage(src.getPath(), 2, "small.jpg");
        assertEquals(new File(activity.getFilesDir(), "small.jpg").getPath(), path);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read, so the type and size are checked without decoding pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        assertEquals("image/jpeg", opts.outMimeType);
        assertEquals(20, opts.outWidth);
        assertEquals(10, opts.outHeight);
        // A source file that does not exist gives an empty string instead of a path.
        assertEquals("", AppActivity.compressImage(new File(activity.getCacheDir(), "none.png").getPath(), 2, "none.jpg"));
    }

    @Test
    public void secondInstanceOutsideTaskRootFinishes() throws Exception {
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class, Launch.launchIntent(null));
        shadowOf(second.get()).setIsTaskRoot(false);
        // A second AppActivity that is not the root of its task finishes itself while it is being
        // created.
        assertTrue(second.create().get().isFinishing());
    }

    @Test
    public void emptyOrPlainTextIsBalanced() {
        // Empty input and input without parentheses both count as balanced.
        assertTrue(AppActivity.isBalancedParentheses(""));
        assertTrue(AppActivity.isBalancedParentheses("abc"));
    }
}
