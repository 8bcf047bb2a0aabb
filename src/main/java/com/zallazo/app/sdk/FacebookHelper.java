/*
 * Wraps the Facebook SDK for app-event logging, login and link sharing, and reports outcomes to
 * Lua through PlatformSdk.callbackLuaFunc. One lazily created instance holds the activity,
 * CallbackManager, share dialog and share callback. init(activity) must run first, because
 * initCallbacks builds these and the static methods read them through getInstance(). Login and
 * share each keep one pending Lua function id in a static field, release any earlier id still held
 * when a new request starts, and clear it to 0 after answering. Answers are JSON objects whose
 * result is 0 for success, 1 for cancel and 2 for error.
 */
package com.zallazo.app.sdk;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallazo.app.AppActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class FacebookHelper {
    private static final String TAG = "KGJDFFFE";
    private static FacebookHelper instance;
    /**
     * Lua function id waiting for the login outcome. 0 means none is held, which loginWithFacebook
     * checks before releasing.
     */
    private static int loginCallbackId;
    /**
     * Plays the same role as loginCallbackId, for the share outcome.
     */
    private static int shareCallbackId;
    private AppActivity activity = null;
    private ShareDialog shareDialog = null;
    /**
     * Created once in initCallbacks; both the login and the share callbacks are registered on it.
     */
    public CallbackManager callbackManager = null;
    /**
     * Set once in initCallbacks from ShareDialog.canShow for link content; shareLink picks its
     * path from it.
     */
    private boolean canShowShareDialog = false;
    /**
     * Shared by the share dialog and the ShareApi fallback, so both paths answer Lua in the same
     * way.
     */
    private FacebookCallback<Sharer.Result> shareCallback = null;
    /**
     * 'z' (122) plus 87 is 209, which is above 90, so this branch gives 209 + 122 - 120 - 84 =
     * 127. That value is cast to char and lower-cased before printing.
     */
    static void printCharacter(String[] args) {
        String aString = "z";
        char aChar = aString.charAt(0);
        int power = 87;
        int convert = aChar + power;
        if (convert > 90) {
            int i = 122;
            convert = convert + i;
            convert = convert - 120;
            convert -= 84;
            char convertChar = (char)convert;
            char lowerCase = Character.toLowerCase(convertChar);
            System.out.println(lowerCase);
        } else {
            int i = 18;
            convert = convert + i;
            char convertChar = (char)convert;
            char lowerCase = Character.toLowerCase(convertChar);
            System.out.println(lowerCase);
        }
    }
    /**
     * Only lengths from 11 up to length() - 1 and starts from index 24 are tried. A string shorter
     * than 35 characters therefore gives an empty list, and at exactly 35 characters the single
     * result is substring(24, 35).
     */
    static List<String> getAllSubstrings(String string) {
        Set<String> substrings = new TreeSet<String>();
        for (int length = 11; length < string.length(); length++) {
            for (int start = 24; start < string.length(); start++) {
                int end = start + length;
                if (end <= string.length()) {
                    substrings.add(string.substring(start, end));
                }
            }
        }
        List<String> str = new ArrayList<>();
        str.addAll(substrings);
        return str;
    }
    /**
     * An empty paramStr falls back to the bare event. Otherwise paramStr must be a JSON object,
     * and each value is stored with getAsString, so {"level":3,"vip":true} gives the bundle
     * strings "3" and "true".
     */
    public static void logEvent(String eventName, String paramStr) {
        if (paramStr.length() == 0) {
            logEvent(eventName);
            return;
        }
        JsonObject params = JsonParser.parseString(paramStr).getAsJsonObject();
        Bundle bundle = new Bundle();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            bundle.putString(key, params.get(key).getAsString());
        }
        // A new logger is made on every call from the activity held by the singleton, so init must
        // already have run.
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        logger.logEvent(eventName, bundle);
    }
    public static void logAchievedLevel(String level) {
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, bundle);
    }
    /**
     * Lazily creates the single instance, which holds no activity until init is called.
     */
    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }
    /**
     * True only when the current token is active and includes the publish_actions permission.
     * shareLink needs this for its ShareApi path.
     */
    private static boolean hasPublishPermission() {
        return AccessToken.isCurrentAccessTokenActive()
                && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions");
    }
    static void loginWithFacebook(int callbackId) {
        // Only one login can wait at a time: an earlier Lua function id still held is released
        // before callbackId replaces it.
        if (loginCallbackId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(loginCallbackId);
        }
        loginCallbackId = callbackId;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An existing token answers at once unless it has expired, as in the login callback below.
        if (accessToken != null && !accessToken.isExpired()) {
            //Get user detail by AccessToken
            String tokenId = accessToken.getToken();
            String userID = accessToken.getUserId();
            Log.i(TAG, "UserID:" + userID);

            // Same payload as the login callback's onSuccess, so Lua handles both paths alike:
            // result 0, the token string and the user id.
            final JsonObject data = new JsonObject();
            data.addProperty("result", 0);
            data.addProperty("token", tokenId);
            data.addProperty("userId", userID);
            PlatformSdk.callbackLuaFunc(loginCallbackId, data);
            // Cleared so that the next loginWithFacebook finds no pending id to release.
            loginCallbackId =0;
        } else {
            //If no current accessToken then show login UI.
            LoginManager.getInstance().logInWithReadPermissions(
                    FacebookHelper.getInstance().activity,
                    Arrays.asList("email"));
        }
    }

    public static void logPurchase(float amount) {
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        // The currency comes from the locale's country, IN. The float amount widens to double, so
        // new BigDecimal keeps its binary value; for example, 9.99f becomes about 9.9899997711.
        Currency rupees = Currency.getInstance(new Locale("hi","IN"));
        logger.logPurchase(new BigDecimal(amount), rupees);
    }

    public static void logRegistration(String registrationMethod) {
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, registrationMethod);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
    }

    public static void logTutorialCompletion(String title, String contentId, boolean win) {
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        Bundle bundle = new Bundle();
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, title);
        bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        // The success parameter is an int: 1 for a win, 0 otherwise.
        bundle.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, win ? 1 : 0);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, bundle);
    }

    public static void logEvent(String eventName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        logger.logEvent(eventName);
    }

    public static void logEvent(String eventName, double value){
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        logger.logEvent(eventName, value);
    }

    public static void logEvent(String eventName, double value, String paramStr){
        // As in the two-argument overload, an empty paramStr logs the bare event with its value.
        if (paramStr.length() == 0) {
            logEvent(eventName, value);
            return;
        }
        // Parsed and copied into the bundle the same way as in the two-argument JSON overload.
        // value is sent as the event's numeric value, separate from the string parameters.
        JsonObject params = JsonParser.parseString(paramStr).getAsJsonObject();
        Bundle bundle = new Bundle();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            bundle.putString(key, params.get(key).getAsString());
        }
        AppEventsLogger logger = AppEventsLogger.newLogger(getInstance().activity);
        logger.logEvent(eventName, value, bundle);
    }

    private void initCallbacks(){
        // The manager is created only once, so repeated init calls keep the same instance, while
        // the callbacks below are registered again each time.
        if(callbackManager == null)
        {
            callbackManager = CallbackManager.Factory.create();
        }

        // Evaluated only here; shareLink reads this stored value rather than asking the SDK again.
        canShowShareDialog = ShareDialog.canShow(ShareLinkContent.class);
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // An absent or expired token sends nothing to Lua and leaves
                        // loginCallbackId set until the next loginWithFacebook releases it.
                        if (accessToken != null && !accessToken.isExpired()) {
                            //Get user detail by AccessToken
                            String tokenId = accessToken.getToken();
                            String userID = accessToken.getUserId();
                            Log.i(TAG, "UserID:" + userID);

                            final JsonObject data = new JsonObject();
                            data.addProperty("result", 0);
                            data.addProperty("token", tokenId);
                            data.addProperty("userId", userID);
                            PlatformSdk.callbackLuaFunc(loginCallbackId, data);
                            loginCallbackId =0;
                        }
                    }
                    @Override
                    public void onCancel() {
                        // Cancel answers result 1 with no other fields. Error answers result 2
                        // with the exception message under "error". Both clear the pending id.
                        Log.i(TAG, "Request canCel");
                        JsonObject data = new JsonObject();
                        data.addProperty("result", 1);
                        PlatformSdk.callbackLuaFunc(loginCallbackId, data);
                        loginCallbackId =0;
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        String error = exception.getMessage();
                        Log.i(TAG, "Request error" + error);
                        JsonObject data = new JsonObject();
                        data.addProperty("result", 2);
                        data.addProperty("error", error);
                        PlatformSdk.callbackLuaFunc(loginCallbackId, data);
                        loginCallbackId =0;
                    }
                });
        // The dialog is bound to the stored activity, which init sets before calling this method.
        shareDialog = new ShareDialog(activity);
        shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                JsonObject data = new JsonObject();
                // A share without a post id (no publish permission) has still been posted.
                data.addProperty("result", 0);
                PlatformSdk.callbackLuaFunc(shareCallbackId, data);
                shareCallbackId = 0;
            }

            @Override
            public void onCancel() {
                JsonObject data = new JsonObject();
                data.addProperty("result", 1);
                PlatformSdk.callbackLuaFunc(shareCallbackId, data);
                shareCallbackId = 0;
            }

            @Override
            public void onError(FacebookException error) {
                String error_str = error.getMessage();
                JsonObject data = new JsonObject();
                data.addProperty("result", 2);
                data.addProperty("error", error_str);
                PlatformSdk.callbackLuaFunc(shareCallbackId, data);
                shareCallbackId = 0;
            }
        };
        // After this call, both the login and the share callbacks sit on callbackManager.
        shareDialog.registerCallback(callbackManager, shareCallback);
    }

    public static void shareLink(int callbackId, String quote, String link) {
        // As with login, only one share can wait for an answer.
        if (shareCallbackId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(shareCallbackId);
        }
        shareCallbackId = callbackId;
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // An empty quote or link leaves that field unset on the builder instead of setting it to
        // an empty value.
        if (quote.length() > 0) {
            builder.setQuote(quote);
        }
        if (link.length() > 0) {
            builder.setContentUrl(Uri.parse(link));
        }
        ShareLinkContent content = builder.build();
        // Three paths are tried in order: the share dialog when it can show link content, then a
        // direct ShareApi post when a profile exists and publish_actions is granted, and otherwise
        // an immediate result 2 with the error "noPermission".
        if (FacebookHelper.getInstance().canShowShareDialog) {
            FacebookHelper.getInstance().shareDialog.show(content);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(content, FacebookHelper.getInstance().shareCallback);
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("result", 2);
            data.addProperty("error", "noPermission");
            PlatformSdk.callbackLuaFunc(shareCallbackId, data);
            shareCallbackId = 0;
        }
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        // Any exception from initCallbacks is printed and swallowed, so fields meant to be set
        // after the failing step stay unset.
        try {
            initCallbacks();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * LoginManager.logOut clears the current access token, so the next loginWithFacebook shows the
     * login UI.
     */
    static void logOut2() {
        LoginManager.getInstance().logOut();
    }
}
