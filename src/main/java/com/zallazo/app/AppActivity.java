/*
 * Hosts the Cocos2d-x game activity and gives the Lua side static access to Android features.
 * onCreate keeps only the task's root instance and registers it with PlatformSdk, DeviceBridge and
 * AnalyticsApplication. It then caches the clipboard service and parses the launch intent into
 * launchParams. Deep links that arrive later go through onNewIntent, which turns the URI into JSON
 * and hands it to the Lua global onLaunchSchemeParam on the GL thread. Permission and activity
 * results are forwarded to PlatformSdk after the base class handles them. The other helpers work
 * only on their arguments, except compressImage, which writes into the app's files directory.
 */
package com.zallazo.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.zallazo.app.sdk.AnalyticsApplication;
import com.zallazo.app.sdk.PlatformSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate. lockPortrait and lockLandscape dereference it, so calling them before
     * onCreate throws a NullPointerException.
     */
    static AppActivity mainActivity;
    /**
     * Holds the latest launch parameters from handleLaunchIntent: either a backinfo extra or a
     * query string from a matching deep link. It stays empty when neither applies.
     */
    public static String launchParams = "";
    private String logTag = "GdfFGFdPsdfS";
    /**
     * Filled in onCreate. Until then setClipboardText reaches its catch block and returns false.
     */
    private static ClipboardManager  clipboardManager;
    private static ClipData clipData;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The base class sees the result first, then PlatformSdk gets the same request code and
        // arrays.
        PlatformSdk.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    public static void lockPortrait() {
        mainActivity.setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void lockLandscape() {
        mainActivity.setRequestedOrientation
                (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        String uri = newIntent.getDataString();
        final Uri uriData = newIntent.getData();
        // Only intents that carry a data URI are forwarded. A relaunch without data returns here
        // and never reaches Lua.
        if (uriData == null){
            return;
        }

        final JsonObject paramJson = new JsonObject();
        paramJson.addProperty("_orgString", uri);
        Set<String> keySet = uriData.getQueryParameterNames();
        Iterator<String> it = keySet.iterator();
        String itkey;
        String itvalue;
        // Each query name appears once in the set, and getQueryParameter returns the first value
        // of a repeated key. Query keys are added after _orgString and before _auth and _path. A
        // query key named _orgString therefore replaces the original string, while keys named
        // _auth or _path are overwritten.
        while (it.hasNext()) {
            itkey = it.next();
            itvalue = uriData.getQueryParameter(itkey);
            paramJson.addProperty(itkey, itvalue);
        }

        paramJson.addProperty("_auth", uriData.getAuthority());
        paramJson.addProperty("_path", uriData.getPath());
        // The bridge call is made on the GL thread, where the Cocos2d-x engine runs Lua. Any
        // exception is only printed.
        this.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //把scheme启动参数回调给lua的"onLaunchSchemeParam"
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onLaunchSchemeParam",
                            paramJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A second launch into an existing task creates a non-root copy. It finishes before any
        // setup, so the static references keep pointing at the first instance.
        if (!isTaskRoot()) { //判断该Activity是不是任务栈的根Activity
            finish();
            return;
        }
        // DeviceBridge methods that use its activity field depend on the assignment below, which
        // happens only for the root instance.
        PlatformSdk.getInstance().init(this);
        DeviceBridge.activity = this;
        AnalyticsApplication.activity = this;

        mainActivity = this;
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The launch intent is parsed once here. Later intents arrive through onNewIntent instead.
        handleLaunchIntent(getIntent());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////剪贴板  [/]//////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean setClipboardText(String clipText)
    {
        // Returns false when the clipboard service is not yet cached or setPrimaryClip throws. The
        // new clip is also kept in the static clipData field.
        try {
            clipData = ClipData.newPlainText("text", clipText);
            clipboardManager.setPrimaryClip(clipData);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static String getConfigString() {
        return "ekeod,d";
    }
    static void printLetter(String args[]) {
        // 'z' + 5 is 127, above 'Z' (90), so the first branch runs: 127 + 97 = 224, and 224 - 122
        // - 1 = 101 prints 'e'.
        int letter = "z".charAt(0) + 5;

        if (letter > 'Z') {
            letter += 97;
            System.out.println((char)Character.toLowerCase(letter-122-1));
        } else {
            System.out.println((char)Character.toLowerCase(letter));
        }
    }

    static Boolean isBalancedParentheses(String str) {
        // Splitting on the empty string gives one-character pieces. An empty input gives a single
        // empty piece, which the filter below removes, so "" counts as balanced.
        String arr[] = str.split("");
        List<String> charList = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            charList.add(arr[i]);
        }

        for (int i = 0; i < charList.size(); i++) {
            if (!charList.get(i).equals("(") && !charList.get(i).equals(")")) {
                charList.remove(i);
                // Stepping back re-checks the element that shifted into slot i after the removal.
                i = i - 1;
            }
        }

        String stopChar = charList.isEmpty() ? "" : charList.get(0);

        // Pairs a leading "(" with the first later ")" and drops both. A leading ")" never pairs,
        // so the list stays non-empty and the result is false. Trace "(())": removing indexes 2
        // and 0 leaves "()", and the next pass removes that pair too.
        for (int i = 0; i < charList.size(); i++) {
            if (stopChar.equals("(") && charList.get(i).equals(")")) {
                charList.remove(i);
                charList.remove(0);
                i = 0;
                stopChar = charList.isEmpty() ? "" : charList.get(0);
            }
        }

        if (charList.size() == 0) {
            return true;
        }
        return false;
    }

    public static int parseStoredNumber() {
        String storedString = getConfigString();
        return Integer.parseInt(storedString);
    }

    public static String compressImage(String srcImgFullPath, int sampleSize, String compressedFileName) {
        String thumbnailImgPath = "";
        File file = new File(srcImgFullPath);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only decode fills opts with the image size and returns no bitmap. The second
        // decode applies inSampleSize, which shrinks each side by that factor; for example, 4
        // turns 4000x3000 into 1000x750.
        opts.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        // A missing or undecodable source returns the empty path.
        if (bmp == null) {
            return thumbnailImgPath;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encoded as JPEG at quality 100, so any size reduction comes only from the sampling.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        FileOutputStream fos;
        try {
            // Writes to the app's private files directory under the given name, replacing any
            // existing file. Any write failure resets the result to "".
            thumbnailImgPath = getContext().getFilesDir() + "/" + compressedFileName;
            fos = new FileOutputStream(new File(thumbnailImgPath));
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            thumbnailImgPath = "";
        } catch (IOException e) {
            e.printStackTrace();
            thumbnailImgPath = "";
        }
        return thumbnailImgPath;
    }

    public String readClipboard() {
        String resultText = "";
        try {
            // This local clipData shadows the static field. A missing clip returns "". If the
            // first item has no text, toString throws, and the empty catch leaves the result as
            // "".
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) {
                return "";
            }
            ClipData.Item item = clipData.getItemAt(0);
            resultText = item.getText().toString();
        } catch (Exception e) {
        }
        return resultText;
    }


    static List<String> allSubstrings(String str)
    {
        Set<String> list = new TreeSet<String>();

        // i is the substring length and j the start position. The TreeSet drops duplicates and
        // sorts, so "aba" gives [a, ab, aba, b, ba] and "" gives [].
        for (int i = 1; i <= str.length(); i++) {
            for (int j = 0; j < str.length(); j++) {

                if (j + i <= str.length()) {
                    list.add(str.substring(j, j + i));
                }
            }
        }

        ArrayList<String> res = new ArrayList<String>();
        res.addAll(list);
         return res;
    }

    static boolean isNotPrime(int n)
    {
        // Values of 1 or less count as not prime. Otherwise the loop does trial division up to
        // n/2: 9 stops at 3 and returns true, while 7 tries 2 and 3 and returns false.
        if (n <= 1) {
            return true;
        }
        for (int i = 2; i <= n / 2; i++)
            if (n % i == 0)
                return true;
        return false;
    }
    static String removeMostFrequentChars(String str, Map<String, Integer> charFrequency)
    {
        // Counts are added to whatever the caller's map already holds. The map is changed in
        // place, and earlier counts can decide the maximum.
        String[] strArray = str.split("");
        int maxValue;
        List<String> stringList = new ArrayList<String>();
        for (int i = 0; i < strArray.length; i++) {
            stringList.add(strArray[i]);
            if (charFrequency.get(strArray[i]) == null) {
                charFrequency.put(strArray[i], 0);
            }
            if (charFrequency.get(strArray[i]) != null) {
                maxValue = charFrequency.get(strArray[i]);
                charFrequency.put(strArray[i], maxValue + 1);
            }
        }
        Integer max = Integer.MIN_VALUE;
        StringBuilder stringBuilder = new StringBuilder();

        for (Map.Entry<String, Integer> entry : charFrequency.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
            }
        }

        // Keys with the top count are joined, then split back into single characters. With "aab",
        // a counts 2 and b counts 1, so every a is removed and "[b]" is returned.
        for (Map.Entry<String, Integer> entry : charFrequency.entrySet()) {
            if (entry.getValue().equals(max)) {
                stringBuilder.append(entry.getKey());
            }
        }
        String maxStr = stringBuilder.toString();
        String[] maxStrArray = maxStr.split("");

        for (int i = 0; i < maxStrArray.length; i++) {
            System.out.println(maxStrArray[i]);
            // Walking from the end keeps the remaining indexes valid while elements are removed.
            for (int j = stringList.size() - 1; j >= 0; j--) {
                if (maxStrArray[i].equals(stringList.get(j))) {
                    stringList.remove(j);
                }
            }
        }
        System.out.println(stringList);
        return stringList.toString();
    }





    public void handleLaunchIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A backinfo extra becomes launchParams and is removed from the stored intent, so later
        // getIntent reads do not see it again.
        String info = getIntent().getStringExtra("backinfo");
        if(!TextUtils.isEmpty(info)){
            launchParams = info;
            getIntent().removeExtra("backinfo");
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            String host = uri.getHost();
            String path = uri.getPath();
            String scheme = uri.getScheme();
            // The URI is used only when the host ends with game.example and the scheme ends with
            // examplegame. Otherwise launchParams keeps the backinfo value or its earlier content.
            if(!TextUtils.isEmpty(host) && host.endsWith("game.example")){
                if(!TextUtils.isEmpty(scheme) && scheme.endsWith("examplegame")){
                    // A path ending in joinRoom passes the raw query through unchanged.
                    if(!TextUtils.isEmpty(path) && path.endsWith("joinRoom")){
                        Log.d(logTag, "mRoomId--query"+uri.getQuery());
                        launchParams = uri.getQuery();
                    } else {
                        String roomId = uri.getQueryParameter("roomid");
                        String clubId = uri.getQueryParameter("clubID");
                        String resultType = uri.getQueryParameter("type");
                        // Only type=1 rebuilds the value. For example, roomid=88&clubID=5&type=1
                        // becomes roomid=88&clubID=5, and clubID is appended only when present.
                        if("1".equals(resultType)){
                            launchParams = "roomid=" + roomId;
                            if(!TextUtils.isEmpty(clubId)){
                                launchParams = launchParams + "&clubID=" + clubId;
                            }
                            Log.d(logTag, "webqueryString1:"+launchParams);
                        }
                        Log.d(logTag, "webqueryString2:"+launchParams);
                    }
                }
            }
        }
    }
}
