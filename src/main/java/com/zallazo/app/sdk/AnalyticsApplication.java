/*
 * Starts AppsFlyer when the Android process is created and offers static helpers that send
 * AppsFlyer events and read its id, each using the shared activity as context. onCreate builds a
 * conversion listener, passes it with the resource key to init, and only then calls startTracking.
 * Install conversion data, or "{}" when it fails, goes as a JSON string to the Lua global
 * global_af_convertion_data on the GL thread. The remaining static routines work only on their
 * arguments or on constants.
 */
package com.zallazo.app.sdk;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerTrackingRequestListener;
import com.zallazo.app.AppActivity;
import com.zallazo.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsApplication extends Application {
    /**
     * Context for every static AppsFlyer call and the target of runOnGLThread in the conversion
     * callbacks. It is null until assigned, so it must be set before any of those run.
     */
    public static AppActivity activity = null;

    public static String getAppsFlyerUid() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
    }

    public static void trackLogin(float mid) {
        // mid is boxed as a Float under the key "mid". The listener only logs whether the af_login
        // request succeeded.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("mid", mid);
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue, new AppsFlyerTrackingRequestListener() {
            @Override
            public void onTrackingRequestSuccess() {
                Log.d("AppsFlyer_5.4.6", "onTrackingRequestSuccess");
            }

            @Override
            public void onTrackingRequestFailure(String error) {
                Log.d("AppsFlyer_5.4.6", "onTrackingRequestFailure: " + error);
            }
        });
    }

    /**
     * Copies each top-level key of jsonStr into the event map with the value JSONObject.get
     * returns. For example, {"lvl":3,"tag":"x"} sends lvl as an Integer and tag as a String, and a
     * nested object stays a JSONObject. The throws clause is there because JSONObject.get is
     * declared to throw JSONException.
     */
    public static void trackEvent2(String eventName, String jsonStr) throws JSONException {
        Map<String, Object> eventValue = new HashMap<String, Object>();

        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            eventValue.put(key, json.get(key));
        }

        AppsFlyerLib.getInstance().trackEvent(activity, eventName, eventValue, new AppsFlyerTrackingRequestListener() {
            @Override
            public void onTrackingRequestSuccess() {
                Log.d("AppsFlyer_5.4.6", "onTrackingRequestSuccess");
            }

            @Override
            public void onTrackingRequestFailure(String error) {
                Log.d("AppsFlyer_5.4.6", "onTrackingRequestFailure: " + error);
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lua is reached here only through runOnGLThread, so each bridge call runs on the
        // Cocos2d-x GL thread rather than on the thread that delivers the callback.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                // Built before posting and made final so the Runnable can capture it. Each key of
                // the map becomes a field of the single JSON string passed to Lua.
                final JSONObject jsonObj = new JSONObject(conversionData);
                activity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("global_af_convertion_data", jsonObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                activity.runOnGLThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Lua is still called on failure, with "{}", so the same global
                            // handler runs whether or not attribution data arrived.
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("global_af_convertion_data", "{}");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
                for (String attrName : conversionDataMap.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionDataMap.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        String key = getString(R.string.appsflyer_key);
        AppsFlyerLib.getInstance().init(key, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);
    }
    /**
     * Keeps only "(" and ")", then repeatedly deletes the leading "(" together with the first ")",
     * and returns true only when nothing is left. For "(a)(" the list becomes ( ) (; the pair is
     * removed and the lone "(" gives false. An empty or paren-free string gives true.
     */
    static Boolean isBalancedParentheses(String exp) {
        String[] charArray = exp.split("");
        List<String> stack = new ArrayList<String>();
        for (int i = 0; i < charArray.length; i++) {
            stack.add(charArray[i]);
        }
        // i is stepped back after each removal so that the element shifted into slot i is checked
        // too.
        for (int i = 0; i < stack.size(); i++) {
            if (!stack.get(i).equals("(") && !stack.get(i).equals(")")) {
                stack.remove(i);
                i--;
                continue;
            }
        }
        String firstStackElement = stack.isEmpty() ? "" : stack.get(0);
        // Removes the first ")" together with element 0 while element 0 is "(".
        for (int i = 0; i < stack.size(); i++) {
            if (firstStackElement.equals("(") && stack.get(i).equals(")")) {
                stack.remove(i);
                stack.remove(0);
                // Restarting at 0 means the loop's i++ resumes at index 1. That is enough, because
                // index 0 is "(" whenever another pair can still be found.
                i = 0;
                firstStackElement = stack.isEmpty() ? "" : stack.get(0);
            }
        }

        if (stack.size() == 0) {
            return true;
        } else {
            return false;
        }
    }
    static List<String> getAllSubstrings(String string) {
        Set<String> substrings = new TreeSet<String>();
        // Lengths run from 1 to length: "abc" gives [a, ab, abc, b, bc, c]. The TreeSet sorts the
        // results and removes duplicates.
        for (int length = 1; length <= string.length(); length++) {
            for (int start = 0; start < string.length(); start++) {
                int end = start + length;
                // Starts whose end would pass the string's length are skipped, so each length adds
                // length() - length + 1 substrings before duplicates are dropped.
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
     * 'z' (122) plus 5 is 127, which is above 90, so this branch computes 127 + 98 - 122 - 1 = 102
     * and prints 'f'.
     */
    static void printCharacter(String[] args) {
        String aString = "z";
        char aChar = aString.charAt(0);
        int power = 5;
        int convert = aChar + power;
        if (convert > 90) {
            int i = 98;
            convert = convert + i;
            convert = convert - 122;
            convert -= 1;
            char convertChar = (char)convert;
            char lowerCase = Character.toLowerCase(convertChar);
            System.out.println(lowerCase);
        } else {
            char convertChar = (char)convert;
            char lowerCase = Character.toLowerCase(convertChar);
            System.out.println(lowerCase);
        }
    }
}
