/*
 * Shows an in-app web page whose URL and options come from a JSON string in the launching intent,
 * with back and close buttons and a title bar. The static instance and luaCallbackId let the
 * static finishWithResult close the current page. It sends {"leavePageTitle": ...} to the Lua
 * callback once per opening. Links with the opening page's scheme and authority load inside the
 * WebView; others go to DeviceBridge.openUrl. The WebView is paused, resumed and torn down along
 * with the activity. The remaining static methods are string and number utilities that work only
 * on their arguments.
 */
package com.zallazo.app;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallazo.app.sdk.PlatformSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private ImageButton backButton;
    private ImageButton closeButton;
    private String url;
    private TextView titleView;

    /**
     * Set in onCreate and cleared by finishWithResult or onDestroy. While it is null,
     * finishWithResult does nothing.
     */
    static WebViewActivity instance;
    /**
     * Callback id taken from the intent. A value of 0 or less means no callback, and it is reset
     * to 0 after one use.
     */
    private static int luaCallbackId;
    /**
     * Latest title from onReceivedTitle, stored even when titleView hides it. Because it is
     * static, it keeps its value until a page reports a new title.
     */
    private static String pageTitle = "";
    static boolean isNotPrime(int n)
    {
        // n below 2 is not prime, and any divisor from 2 to n/2 proves n composite; for example,
        // 15 stops at 3.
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
        // The caller's map receives the counts and is mutated. Pieces from split("") are single
        // characters, so joining the top keys and splitting again recovers them. For "abcc", c
        // counts 2, so "[a, b]" is returned.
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

        for (Map.Entry<String, Integer> entry : charFrequency.entrySet()) {
            if (entry.getValue().equals(max)) {
                stringBuilder.append(entry.getKey());
            }
        }
        String maxStr = stringBuilder.toString();
        String[] maxStrArray = maxStr.split("");

        for (int i = 0; i < maxStrArray.length; i++) {
            System.out.println(maxStrArray[i]);
            for (int j = stringList.size() - 1; j >= 0; j--) {
                if (maxStrArray[i].equals(stringList.get(j))) {
                    stringList.remove(j);
                }
            }
        }
        System.out.println(stringList);
        return stringList.toString();
    }

    static void printLetter(String args[]) {
        // 127 is above 'V' (86), so 127 + 97 - 122 - 8 = 94 is printed, the character '^', which
        // toLowerCase leaves unchanged.
        int letter = "z".charAt(0) + 5;

        if (letter > 'V') {
            letter += 97;
            System.out.println((char)Character.toLowerCase(letter-122-8));
        } else {
            System.out.println((char)Character.toLowerCase(letter));
        }
    }

    public static void finishWithResult(String result) {
        // instance is cleared before the callback, so a repeated call, such as a second tap on
        // close, returns early and cannot fire the Lua callback twice.
        final WebViewActivity activity = WebViewActivity.instance;
        if (activity == null) {
            return;
        }
        activity.finish();
        WebViewActivity.instance = null;
        if (WebViewActivity.luaCallbackId > 0) {
            PlatformSdk.callbackLuaFunc(WebViewActivity.luaCallbackId, result); //回调到lua
            WebViewActivity.luaCallbackId = 0;
        }
    }

    static List<String> allSubstrings(String str)
    {
        Set<String> list = new TreeSet<String>();

        // The outer loop fixes the length and the inner loop the start; starts where j + i runs
        // past the end are skipped. The result is sorted and deduplicated: "aa" gives [a, aa].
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

    static Boolean isBalancedParentheses(String str) {
        // Non-parenthesis characters are filtered out first. Then a leading "(" and the first
        // later ")" are removed as a pair and the scan restarts. ")(" returns false because a
        // leading ")" never pairs, while "a(b)" returns true.
        String arr[] = str.split("");
        List<String> charList = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            charList.add(arr[i]);
        }

        for (int i = 0; i < charList.size(); i++) {
            if (!charList.get(i).equals("(") && !charList.get(i).equals(")")) {
                charList.remove(i);
                i = i - 1;
            }
        }

        String stopChar = charList.isEmpty() ? "" : charList.get(0);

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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);
        // Registered before the buttons are wired, so the close dialog and finishWithResult can
        // reach this instance.
        WebViewActivity.instance = this;
        backButton = findViewById(R.id.imageButton);
        closeButton = findViewById(R.id.imageButton2);
        titleView = findViewById(R.id.textView);
        // The back button only steps back in the WebView history and does nothing on the first
        // page. The hardware back key in onKeyDown closes the page instead.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                webView.goBack();
            }
        });
        Bundle extras = getIntent().getExtras();
        String paramStr = extras.getString("paramStr");
        // paramStr must be a JSON object with a string url. A missing extra or url throws during
        // onCreate.
        JsonObject params = new JsonParser().parse(paramStr).getAsJsonObject();
        url = params.get("url").getAsString();
        // getInt returns 0 when luaCallback is absent, and finishWithResult treats 0 as no
        // callback.
        WebViewActivity.luaCallbackId = extras.getInt("luaCallback");

        if(params.get("orientation") == null)
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else
        {
            // orientation is an ActivityInfo screen-orientation constant, for example 0 for
            // landscape or 1 for portrait. Without it the page is portrait.
            this.setRequestedOrientation(params.get("orientation").getAsInt());
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When closeTips is set, a YES/NO dialog shows that text and only YES closes the
                // page. Otherwise close reports the title immediately.
                if(params.get("closeTips") != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(WebViewActivity.instance);
                    dialog.setMessage(params.get("closeTips").getAsString());
                    dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            JsonObject result = new JsonObject();
                            result.addProperty("leavePageTitle", pageTitle);
                            WebViewActivity.finishWithResult(result.toString());
                        }
                    });
                    dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                } else {
                    JsonObject result = new JsonObject();
                    result.addProperty("leavePageTitle", pageTitle);
                    WebViewActivity.finishWithResult(result.toString());
                }
            }
        });


        webView = findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the opening page's site loads here, where JSInterface is reachable.
                Uri start = Uri.parse(WebViewActivity.this.url);
                Uri link = Uri.parse(url);
                if (TextUtils.equals(start.getScheme(), link.getScheme()) && TextUtils.equals(start.getAuthority(), link.getAuthority())) {
                    view.loadUrl(url);
                } else {
                    DeviceBridge.openUrl(url);
                }
                return true;
            }
        });
        initSetting(webView);
        loadUrlWithBridge();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                pageTitle = title;
                // Titles starting with http are shown as blank in the bar but still stored in
                // pageTitle.
                if (title.startsWith("http")) {
                    titleView.setText("");
                } else {
                    titleView.setText(title);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads a blank page and clears history before destroying the WebView. Nulling the
            // field makes a second onDestroy skip this block.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
        // Cleared only if it still points to this instance, so a newer page that has already set
        // instance is not unregistered by an older page's destroy.
        if (WebViewActivity.instance == this) {
            WebViewActivity.instance = null;
        }
        super.onDestroy();
    }

    public void initSetting(WebView wvView) {
        WebSettings wSet = wvView.getSettings();
        wvView.getSettings().setLoadWithOverviewMode(false);

        wvView.getSettings().setSaveFormData(true);
        wvView.getSettings().setSupportZoom(true);
        wvView.getSettings().setBuiltInZoomControls(true);//显示放大缩小
        wvView.getSettings().setDisplayZoomControls(false);//隐藏webview缩放按钮
        wvView.getSettings().setAppCacheEnabled(true);
        wvView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//加载网页
        wvView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        wvView.setInitialScale(100);
        // Text zoom and initial scale are both 100, so the page's font size does not follow the
        // system font scale.
        wSet.setJavaScriptEnabled(true);
        wSet.setBlockNetworkImage(false);
        wSet.setDomStorageEnabled(true);
        wSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wSet.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTP resources on an HTTPS page are blocked.
            wvView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        wSet.setTextZoom(100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the WebView's own pause and resume in step with the activity lifecycle.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    private void loadUrlWithBridge(){
        webView.loadUrl(url);

        // Registers the PlatformSdk bridge object under the name JSInterface, so page JavaScript
        // can reach it as window.JSInterface.
        webView.addJavascriptInterface(new PlatformSdk.JSInterface(), "JSInterface");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Hardware back walks the WebView history first. On the first page it closes with the
        // leave-title result, like the close button without closeTips. Other keys get the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            webView.goBack();//返回上个页面
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            JsonObject result = new JsonObject();
            result.addProperty("leavePageTitle", pageTitle);
            WebViewActivity.finishWithResult(result.toString());
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
