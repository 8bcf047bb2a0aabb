/*
 * Static helpers for device details, opening URLs, the in-app web view, the clipboard, vibration
 * and a hidden storage folder. Methods that use activity rely on AppActivity.onCreate having
 * assigned it. The clipboard methods delegate to AppActivity.
 */
package com.zallazo.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBridge {
    public static AppActivity activity;
    private static Vibrator vibrator;

    public static void exitApp() {
        // finish alone would leave the process running; System.exit(0) ends it immediately.
        activity.finish();
        System.exit(0);
    }


    public static String getModel() {
        return Build.MODEL;
    }



    public static String getVersionName() {
        String versionName = "";
        // Returns "" when the package lookup fails.
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(activity.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }

    public static void openUrl(String urlTxt) {
        System.out.println(urlTxt);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlTxt));
        // When no app can handle the URI, startActivity throws and the call does nothing.
        try{
            activity.startActivity(intent);
        }catch(Exception e){

        }
    }

    public static void openWebView(final String jsonStr, final int callback) {
        // The activity is started on the UI thread. The extras keys paramStr and luaCallback must
        // match what WebViewActivity.onCreate reads.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent to_web = new Intent();
                to_web.setClass(activity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("paramStr", jsonStr);
                bundle.putInt("luaCallback", callback);
                to_web.putExtras(bundle);
                activity.startActivity(to_web);
            }
        });
    }

    public static boolean getIsDebug()
    {
        return false;
    }



    public static String getFileModifiedTime(String file) {

        // The folder name is the package name encoded in Base64 without line breaks, prefixed with
        // a dot, under the external storage root.
        String encodedPackageName = Base64.encodeToString(activity.getPackageName().getBytes(), Base64.NO_WRAP);
        String pathName = Environment.getExternalStorageDirectory()  + "/." + encodedPackageName + "/" + file;

        File f = new File(pathName);
        if(f.exists()) {
            String modifiedTime = f.lastModified()+"";
            // lastModified is in milliseconds, so cutting the last three digits gives whole
            // seconds; for example, 1700000000123 becomes 1700000000. A missing file yields "0".
            modifiedTime = modifiedTime.substring(0,modifiedTime.length()-3);
            return modifiedTime;
        }
        return "0";
    }

    public static String getStorageDirPath() {
        String encodedPackageName = Base64.encodeToString(activity.getPackageName().getBytes(), Base64.NO_WRAP);
        String path = Environment.getExternalStorageDirectory()  + "/." + encodedPackageName + "/";
        File storageDir = new File(path);
        // Returns "" when the folder is absent. It is never created here.
        if(storageDir.exists() == false) {
            return "";
        }
        return storageDir.getAbsolutePath();
    }

    /** 震动200毫秒 **/
    public static void vibrate2() {
        //调用getSystemService方法获取到Vibrator对象。
        vibrator = (Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
        Log.i("cocos2d-x", "ShockBegin");
    }
    public static String getOsVersion()
    {
        // The format is release&sdk, for example 13&33. getSystemInfo prepends brand and model,
        // separated by colons.
        return Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT;
    }

    public static void validateJson(final String jsonStr, final int requestId){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    // Only checks that the text parses as a JSON object. Failures are logged and
                    // nothing is reported back.
                    try {
                        new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        Log.d("ad", "init err:" + e.toString());
                    }
            }
        });
    }

    public static String getSystemInfo() {
        return Build.BRAND+":" + Build.MODEL+":"+Build.VERSION.RELEASE + "&" + Build.VERSION.SDK_INT;
    }



    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getClipboardText() {
        return activity.readClipboard();
    }

    public static boolean copyToClipboard(String clipText)
    {
        return AppActivity.setClipboardText(clipText);
    }

    static boolean isPerfect(int number) {
        int sum = 0;

        // Sums divisors up to number/2, which covers every proper divisor: 6 gives 1+2+3 = 6, so
        // it returns true. For 0 the sum stays 0, so 0 counts as perfect; negative numbers return
        // false.
        for (int i = 1; i <= number / 2; i++) {
            if (number % i == 0) {
                sum += i;
            }
        }
        if (number == sum) {
            return true; // 如果 sum 和原数相等即为完数
        } else {
            return false;
        }
    }

}
