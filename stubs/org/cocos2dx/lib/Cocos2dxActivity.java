// Stand-in for the Cocos2d-x engine's activity: no engine, GL view or Lua runs here. It keeps the
// context for getContext() and runs GL-thread work on the UI thread, which stands for the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        // runOnUiThread runs at once when called on the UI thread, unlike the engine's queue for
        // its GL thread.
        runOnUiThread(runnable);
    }
}
