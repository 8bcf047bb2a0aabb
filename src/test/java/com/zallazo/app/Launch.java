package com.zallazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as Android's launcher would and prints the log, where the
 * stand-in Lua bridge's lines show what reached Lua: mvn -q test -Dtest=Launch [-Dlink=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        start(launchIntent(System.getProperty("link")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }

    /** The launcher activity's intent, resolved from the manifest, with link as its data. */
    public static Intent launchIntent(String link) {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so it names whichever activity is the launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null link leaves the intent without data.
        if (link != null) {
            intent.setData(Uri.parse(link));
        }
        return intent;
    }

    /**
     * Android's part of the start: the manifest's permissions granted as at install, its provider,
     * then the activity of intent.
     */
    public static AppActivity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not grant manifest permissions by itself. Without this, the app's
        // permission checks fail.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Set up before the activity, so the Facebook SDK it starts is ready when the activity's
        // onCreate uses it.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zallazo.app.FacebookInitProvider");
        // The class comes from the intent, so the cast below fails if the launcher is not an
        // AppActivity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during start, such as GL-thread callbacks, which the stub runs on the
        // UI thread.
        shadowOf(Looper.getMainLooper()).idle();
        return (AppActivity) activity;
    }

    /** What reached the stand-in Lua bridge, after the main looper has run. */
    public static List<String> bridgeLog() {
        // Idle first so callbacks posted through runOnGLThread have logged. ShadowLog keeps a
        // test's earlier lines, so tests clear it between steps.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            lines.add(item.msg);
        }
        return lines;
    }
}
