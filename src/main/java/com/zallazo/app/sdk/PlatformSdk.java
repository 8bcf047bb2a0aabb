package com.zallazo.app.sdk;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.zallazo.app.AppActivity;
import com.zallazo.app.WebViewActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Singleton that sets up the sign-in helpers for the activity, hands them the activity's results
 * and calls Lua functions back on the GL thread.
 */
public class PlatformSdk {
    /**
     * Created on first use and not reset afterwards, so helpers and activity stay bound to the
     * first caller of init.
     */
    private static PlatformSdk instance;
    private AppActivity activity = null;

    public static PlatformSdk getInstance() {
        if (instance == null) {
            instance = new PlatformSdk();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        FacebookHelper.getInstance().init(activity);
        GoogleSignInHelper.getInstance().init(activity);
    }

    /**
     * Only the Google sign-in request code goes to GoogleSignInHelper. Every other code, even one
     * neither helper started, goes to Facebook's callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GoogleSignInHelper.SIGN_IN_REQUEST_CODE) {
            GoogleSignInHelper.getInstance().onGetToken(data);
        } else {
            FacebookHelper.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Calls Lua function luaFunctionId with result on the GL thread, then releases it. */
    public static void callbackLuaFunc(final int luaFunctionId, final String result) {
        // init must have run first. Before it, activity is null and this throws.
        getInstance().activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, result);
                // The function is released right after its one call, so each id gets a single
                // answer and must not be used again.
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
            }
        });
    }

    public static void callbackLuaFunc(int luaFunctionId, JsonObject result) {
        // Sent as compact JSON text, e.g. {"result":1}.
        callbackLuaFunc(luaFunctionId, result.toString());
    }

    /** The object a web page gets as "JSInterface". */
    public static class JSInterface {
        /** Closes the web view and hands the page's result to its Lua callback. */
        @JavascriptInterface
        public void closeWebView(String result) {
            WebViewActivity.finishWithResult(result);
        }
    }
}
