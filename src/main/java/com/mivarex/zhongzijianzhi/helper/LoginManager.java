/*
 * Stores the signed-in account as one JSON string under a single key of a private preferences file
 * and reads it back. saveAccount replaces the whole entry, logout deletes it, and getAccount then
 * falls back to an empty Account.
 */
package com.mivarex.zhongzijianzhi.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivarex.zhongzijianzhi.model.rep.Account;

/**
 * Keeps the signed-in account as JSON in the app's shared preferences.
 */
public class LoginManager {

    private static final String PREFS_NAME = "login";
    private static final String KEY_ACCOUNT = "account";

    private static LoginManager instance;

    private final Gson gson = new Gson();

    /**
     * Creates the one shared instance on first use; synchronized so two threads cannot each create
     * one.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Never null: with nothing saved (or after logout) an empty Account whose isLogin is false.
     */
    public Account getAccount(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNT, null);
        // Gson also turns the text "null" into null, so both an absent entry and that text end in
        // the fallback below.
        Account account = TextUtils.isEmpty(json) ? null : gson.fromJson(json, Account.class);
        return account != null ? account : new Account();
    }

    public void saveAccount(Context context, Account account) {
        // apply() writes to disk in the background, but the in-memory preferences already hold the
        // new JSON, so an immediate getAccount sees it.
        prefs(context).edit().putString(KEY_ACCOUNT, gson.toJson(account)).apply();
    }

    public void logout(Context context) {
        prefs(context).edit().remove(KEY_ACCOUNT).apply();
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

}
