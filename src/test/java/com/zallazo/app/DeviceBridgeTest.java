/*
 * Checks the static device helpers of DeviceBridge against the activity that Launch starts: the
 * clipboard, build and manifest facts, opening links, the hidden storage folder, vibration and
 * JSON checking. Robolectric shadows set the device state beforehand and capture what the helpers
 * start or log.
 */
package com.zallazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Base64;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    @Test
    public void clipboardCopiesAndReadsBack() throws Exception {
        Launch.start(Launch.launchIntent(null));
        // With nothing copied yet, the clipboard reads back as an empty string.
        assertEquals("", DeviceBridge.getClipboardText());
        assertTrue(DeviceBridge.copyToClipboard("room 42"));
        assertEquals("room 42", DeviceBridge.getClipboardText());
    }

    @Test
    public void deviceFactsComeFromBuildAndManifest() throws Exception {
        Launch.start(Launch.launchIntent(null));
        ShadowBuild.setBrand("acme");
        ShadowBuild.setModel("m1");
        ShadowBuild.setVersionRelease("15");
        assertEquals("1.0", DeviceBridge.getVersionName());
        // The system info joins brand, model and release with colons, then adds one more value
        // after an ampersand.
        assertEquals("acme:m1:15&35", DeviceBridge.getSystemInfo());
    }

    @Test
    public void openUrlStartsView() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        DeviceBridge.openUrl("https://example.com/help");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.com/help"), started.getData());
    }

    @Test
    public void storagePathsUseTheHiddenFolder() throws Exception {
        Launch.start(Launch.launchIntent(null));
        // Before the folder exists, the path is empty and any file's modified time reads as 0.
        assertEquals("", DeviceBridge.getStorageDirPath());
        assertEquals("0", DeviceBridge.getFileModifiedTime("f"));
        // The folder sits at the root of external storage; its name is a dot followed by the
        // package name in Base64 without line wrapping.
        File dir = new File(Environment.getExternalStorageDirectory(),
                "." + Base64.encodeToString("com.zallazo.app".getBytes(), Base64.NO_WRAP));
        File file = new File(dir, "f");
        assertTrue(dir.mkdirs() && file.createNewFile() && file.setLastModified(1700000000000L));
        assertEquals(dir.getAbsolutePath(), DeviceBridge.getStorageDirPath());
        // Times come back in whole seconds: 1700000000000 ms gives 1700000000.
        assertEquals("1700000000", DeviceBridge.getFileModifiedTime("f"));
    }

    @Test
    public void vibrateRuns200Ms() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        // vibrate2 must start one vibration lasting 200 ms.
        DeviceBridge.vibrate2();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void validateJsonLogsBadJson() throws Exception {
        Launch.start(Launch.launchIntent(null));
        DeviceBridge.validateJson("{\"a\":1}", 1);
        DeviceBridge.validateJson("{bad", 2);
        // The looper is idled before the log is read; only the bad input logs a line, under the
        // tag ad and starting with init err:.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("ad").size());
        assertTrue(ShadowLog.getLogsForTag("ad").get(0).msg.startsWith("init err:"));
    }
}
