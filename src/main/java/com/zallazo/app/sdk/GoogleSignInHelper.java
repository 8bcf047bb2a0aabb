/*
 * Runs Google sign-in and returns the resulting ID token to a Lua function. init builds a client
 * that requests an ID token for the server client id plus email; every static method uses that
 * client, so init must come first. signIn stores the Lua callback id and starts the sign-in
 * activity. onGetToken takes the Intent that activity returns, and both it and refreshIdToken's
 * silent sign-in end in handleSignInResult, which answers the pending id and clears it.
 */
package com.zallazo.app.sdk;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.zallazo.app.AppActivity;
import com.zallazo.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class GoogleSignInHelper {
    private static final String TAG = "gdcsfd";
    /**
     * Set by signIn and reset to 0 after every answer from handleSignInResult.
     */
    static int pendingLuaCallbackId;

    // Request code for the Google sign-in activity result
    static int SIGN_IN_REQUEST_CODE = 11086;

    private static GoogleSignInHelper instance;
    /**
     * Static and null until init runs; every static sign-in method calls it directly.
     */
    private static GoogleSignInClient signInClient;
    private AppActivity activity = null;

    public static void signOut() {
        signInClient.signOut()
                .addOnCompleteListener(getInstance().activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * getResult throws ApiException for a failed task. A success sends result 0 with the ID token,
     * and a failure sends result 1 with no token; either way, the pending id then resets to 0.
     */
    private static void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        JsonObject data = new JsonObject();
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            Log.i(TAG, "handleSignInResult: signed in");
            data.addProperty("result", 0);
            data.addProperty("token", idToken);
        } catch (ApiException e) {
            Log.w(TAG, "handleSignInResult:error", e);
            data.addProperty("result", 1);
        }
        PlatformSdk.callbackLuaFunc(pendingLuaCallbackId, data);
        pendingLuaCallbackId = 0;
    }

    public static GoogleSignInHelper getInstance() {
        if (instance == null) {
            instance = new GoogleSignInHelper();
        }
        return instance;
    }

    void init(AppActivity activity) {
        this.activity = activity;

        // requestIdToken uses this server client id from resources, so the returned ID token is
        // meant for that client id.
        String clientId = this.activity.getString(R.string.server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(this.activity, gso);
    }

    public static void refreshIdToken() {
        // Silent sign-in; the result is passed to the pending Lua callback.
        signInClient.silentSignIn()
                .addOnCompleteListener(getInstance().activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        handleSignInResult(task);
                    }
                });
    }

    public static void signIn(int callbackId) {
        // Overwrites any id still pending. The answer comes only after the activity result is
        // handed to onGetToken.
        pendingLuaCallbackId = callbackId;
        Intent signInIntent = signInClient.getSignInIntent();
        getInstance().activity.startActivityForResult(signInIntent, SIGN_IN_REQUEST_CODE);
    }

    public static void revokeAccess() {
        signInClient.revokeAccess()
                .addOnCompleteListener(getInstance().activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    public void onGetToken(Intent signInIntent) {
        // Extracts the account from the sign-in result Intent and reports it through the same
        // handler as silent sign-in.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(signInIntent);
        handleSignInResult(task);
    }

    static List<String> getAllSubstrings(String string) {
        // The TreeSet drops repeats and sorts, so "aa" yields [a, aa].
        Set<String> substrings = new TreeSet<String>();
        // Lengths 1 to length, so for "ab" the result is [a, ab, b].
        for (int length = 1; length <= string.length(); length++) {
            for (int start = 0; start < string.length(); start++) {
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
     * Filters down to parentheses, then removes the leading "(" together with the first ")" until
     * no pair is left. For "(())" two removals empty the list and give true, while ")(" stops at
     * once and gives false.
     */
    static Boolean isBalancedParentheses(String exp) {
        String[] charArray = exp.split("");
        List<String> stack = new ArrayList<String>();
        for (int i = 0; i < charArray.length; i++) {
            stack.add(charArray[i]);
        }
        for (int i = 0; i < stack.size(); i++) {
            if (!stack.get(i).equals("(") && !stack.get(i).equals(")")) {
                stack.remove(i);
                i--;
                continue;
            }
        }
        String firstStackElement = stack.isEmpty() ? "" : stack.get(0);
        for (int i = 0; i < stack.size(); i++) {
            if (firstStackElement.equals("(") && stack.get(i).equals(")")) {
                stack.remove(i);
                stack.remove(0);
                // Setting i to 0 plus the loop's increment resumes the scan at index 1. That is
                // enough, because index 0 is "(" whenever a further pair can still be found.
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
    /**
     * 'l' (108) plus 5 is 113, which is above 107, so the first branch prints 'q', which
     * toLowerCase leaves unchanged.
     */
    static void printCharacter(String[] args) {
        String aString = "l";
        char aChar = aString.charAt(0);
        int power = 5;
        int convert = aChar + power;
        if (convert > 107) {
            char convertChar = (char)convert;
            char lowerCase = Character.toLowerCase(convertChar);
            System.out.println(lowerCase);
        } else {
            int i = 97;
            convert = convert + i;
            convert = convert - 116;
            convert -= 1;
            char convertChar = (char)convert;
            char lowerCase = Character.toLowerCase(convertChar);
            System.out.println(lowerCase);
        }
    }
}
