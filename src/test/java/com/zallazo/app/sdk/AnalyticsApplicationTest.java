/*
 * Checks that the static helpers of AnalyticsApplication give a stable AppsFlyer id and hand
 * events to the AppsFlyer SDK, confirmed by the SDK's own debug log.
 */
package com.zallazo.app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.zallazo.app.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {
    /** Waits, ten seconds at most, for the SDK's debug log to say that it sends event. */
    private static boolean sent(String event) throws InterruptedException {
        // 100 tries spaced 100 ms apart make the ten-second limit, since the sending line may be
        // logged some time after the call returns.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer_5.4.3")) {
                if (item.msg.equals("******* sendTrackingWithEvent: " + event)) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void eventsReachAppsFlyer() throws Exception {
        Launch.start(Launch.launchIntent(null));
        // Debug logging is turned on before the events are tracked, so their sending lines get
        // logged.
        AppsFlyerLib.getInstance().setDebugLog(true);
        String uid = AnalyticsApplication.getAppsFlyerUid();
        assertFalse(uid.isEmpty());
        // Repeated calls must return the same id.
        assertEquals(uid, AnalyticsApplication.getAppsFlyerUid());
        AnalyticsApplication.trackEvent2("af_x", "{\"a\":1}");
        // trackLogin must send an af_login event.
        AnalyticsApplication.trackLogin(3f);
        assertTrue(sent("af_x"));
        assertTrue(sent("af_login"));
    }
}
