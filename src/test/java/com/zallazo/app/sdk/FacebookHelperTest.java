/*
 * Checks FacebookHelper's login, share and event logging with the Facebook SDK under Robolectric.
 * Login and share answer their Lua callback id with JSON whose result is 0 on success and 1 on
 * cancel, read back from the bridge log. Starts of FacebookActivity are captured and answered by
 * hand through receiveResult. Events are checked in the SDK's own app event log, which
 * startWithEventLog turns on.
 */
package com.zallazo.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.NativeProtocol;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallazo.app.AppActivity;
import com.zallazo.app.Launch;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
    @Test
    public void loginAnswersWithTokenOrCancel() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        // A current token set beforehand makes login answer at once with the token and user id,
        // without starting any activity.
        AccessToken.setCurrentAccessToken(new AccessToken("tok", FacebookSdk.getApplicationId(), "u1",
                Collections.<String>emptyList(), null, null, null, null, null, null));
        FacebookHelper.loginWithFacebook(3);
        assertEquals(Arrays.asList("callLuaFunctionWithString 3 {\"result\":0,\"token\":\"tok\",\"userId\":\"u1\"}",
                "releaseLuaFunction 3"), Launch.bridgeLog());
        // logOut2 clears the current token, so the next login must go through FacebookActivity.
        FacebookHelper.logOut2();
        assertNull(AccessToken.getCurrentAccessToken());
        // The log is cleared so that bridgeLog shows only this login's answer.
        ShadowLog.clear();
        FacebookHelper.loginWithFacebook(3);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // A cancelled result with no data answers result 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("callLuaFunctionWithString 3 {\"result\":1}", "releaseLuaFunction 3"), Launch.bridgeLog());
        // A token whose expiry is long past is not used: login starts FacebookActivity and nothing
        // reaches Lua yet.
        AccessToken.setCurrentAccessToken(new AccessToken("old", FacebookSdk.getApplicationId(), "u1",
                Collections.<String>emptyList(), null, null, null, new Date(1000), null, null));
        ShadowLog.clear();
        FacebookHelper.loginWithFacebook(3);
        assertEquals(Collections.emptyList(), Launch.bridgeLog());
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void shareShowsDialogAndAnswersCancel() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        // shareLink opens the share dialog in FacebookActivity, with the link and quote in the
        // protocol's params bundle.
        FacebookHelper.shareLink(4, "a quote", "https://example.com/play");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Bundle params = started.intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
        assertEquals("https://example.com/play", params.getString("link"));
        assertEquals("a quote", params.getString("quote"));
        // A protocol result carrying a cancel error answers result 1.
        Intent answer = NativeProtocol.createProtocolResultIntent(started.intent, null, new FacebookOperationCanceledException());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, answer);
        assertEquals(Arrays.asList("callLuaFunctionWithString 4 {\"result\":1}", "releaseLuaFunction 4"), Launch.bridgeLog());
        ShadowLog.clear();
        // An empty quote still shares; a protocol result with an empty bundle and no error answers
        // result 0.
        FacebookHelper.shareLink(4, "", "https://example.com/play");
        started = shadowOf(activity).getNextStartedActivityForResult();
        answer = NativeProtocol.createProtocolResultIntent(started.intent, new Bundle(), null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, answer);
        assertEquals(Arrays.asList("callLuaFunctionWithString 4 {\"result\":0}", "releaseLuaFunction 4"), Launch.bridgeLog());
    }

    /** The app event named name that the SDK's log says it created. */
    private static JsonObject created(String name) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event '")) {
                // Each line reads Created app event ', then the event's JSON, then a closing
                // quote; 19 is the length of that prefix, and the last character is cut off.
                JsonObject event = JsonParser.parseString(item.msg.substring(19, item.msg.length() - 1)).getAsJsonObject();
                // The first event with the name wins; null means no such event was logged.
                if (event.get("_eventName").getAsString().equals(name)) {
                    return event;
                }
            }
        }
        return null;
    }

    private static void startWithEventLog() throws Exception {
        Launch.start(Launch.launchIntent(null));
        // Debug mode together with the APP_EVENTS behavior makes the SDK log each event it
        // creates, which is what created reads.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }

    @Test
    public void eventsAndPurchaseReachTheLogger() throws Exception {
        startWithEventLog();
        // Parameters come in as a JSON object string; an empty string gives an event without
        // parameters.
        FacebookHelper.logEvent("lv", "{\"k\":\"v\"}");
        FacebookHelper.logEvent("bare", "");
        // logPurchase logs fb_mobile_purchase in INR, with the amount as the value to sum; the
        // three-argument logEvent puts its number there too.
        FacebookHelper.logPurchase(2.5f);
        FacebookHelper.logEvent("scored", 3.0, "");
        assertEquals("v", created("lv").get("k").getAsString());
        assertNotNull(created("bare"));
        JsonObject purchase = created("fb_mobile_purchase");
        assertEquals("INR", purchase.get("fb_currency").getAsString());
        assertEquals(2.5, purchase.get("_valueToSum").getAsDouble(), 0);
        assertEquals(3.0, created("scored").get("_valueToSum").getAsDouble(), 0);
        // Parameters given as a JSON array instead of an object throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> FacebookHelper.logEvent("lv", "[1]"));
    }

    @Test
    public void gameEventsCarryTheirParameters() throws Exception {
        startWithEventLog();
        // The success flag true is logged as the string 1.
        FacebookHelper.logTutorialCompletion("intro", "t1", true);
        FacebookHelper.logAchievedLevel("7");
        FacebookHelper.logRegistration("email");
        JsonObject tutorial = created("fb_mobile_tutorial_completion");
        assertEquals("intro", tutorial.get("fb_content").getAsString());
        assertEquals("t1", tutorial.get("fb_content_id").getAsString());
        assertEquals("1", tutorial.get("fb_success").getAsString());
        // The level and the registration method go under fb_level and fb_registration_method.
        assertEquals("7", created("fb_mobile_level_achieved").get("fb_level").getAsString());
        assertEquals("email", created("fb_mobile_complete_registration").get("fb_registration_method").getAsString());
    }
}
