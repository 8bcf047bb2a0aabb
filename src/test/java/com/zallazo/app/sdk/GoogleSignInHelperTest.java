/*
 * Checks that GoogleSignInHelper's sign-in answers through activity results and that its token
 * refresh answers a failure under Robolectric, with each answer read from the Lua bridge log.
 */
package com.zallazo.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zallazo.app.AppActivity;
import com.zallazo.app.Launch;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {
    @Test
    public void signInAnswersThroughActivityResult() throws Exception {
        AppActivity activity = Launch.start(Launch.launchIntent(null));
        // signIn starts an intent for a result with request code 11086;
        // PlatformSdk.onActivityResult sends a result with that code to onGetToken.
        GoogleSignInHelper.signIn(7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11086, started.requestCode);
        // A cancelled result with no data answers callback 7 with result 1.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("callLuaFunctionWithString 7 {\"result\":1}", "releaseLuaFunction 7"), Launch.bridgeLog());
    }

    @Test
    public void refreshWithoutPlayServicesFails() throws Exception {
        Launch.start(Launch.launchIntent(null));
        GoogleSignInHelper.refreshIdToken();
        GoogleSignInHelper.signOut();
        GoogleSignInHelper.revokeAccess();
        // The client answers from its own thread: wait five seconds at most.
        for (int i = 0; i < 50 && Launch.bridgeLog().isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The three calls together leave exactly one call and one release, both under id 0, with
        // result 1.
        assertEquals(Arrays.asList("callLuaFunctionWithString 0 {\"result\":1}", "releaseLuaFunction 0"), Launch.bridgeLog());
    }

    @Test
    public void emptyOrPlainTextIsBalanced() {
        // Empty input and input without parentheses both count as balanced.
        assertTrue(GoogleSignInHelper.isBalancedParentheses(""));
        assertTrue(GoogleSignInHelper.isBalancedParentheses("abc"));
    }
}
