/*
 * Both actions go through one send step, which records the callback in a pending set before the
 * request starts and removes it when the result arrives. A result is passed on only if its
 * callback is still pending, so clearing the set with init() or unregister() silences every
 * request already in flight. The instance keeps the application context rather than the caller's,
 * so holding it beyond one screen keeps no activity alive.
 */
package com.mivarex.zhongzijianzhi.helper;

import android.content.Context;

import com.mivarex.zhongzijianzhi.helper.net.NetClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sends and checks SMS verification codes through the server's "sms_send" and "sms_verify"
 * actions. unregister() drops the callbacks of requests still running, so a closed screen gets no
 * late result.
 */
public class SmsVerifier {

    private static SmsVerifier instance;

    private final Context context;
    private final Set<SmsVerifyCallback> pending = new HashSet<>();

    private SmsVerifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SmsVerifier getInstance(Context context) {
        if (instance == null) {
            instance = new SmsVerifier(context);
        }
        return instance;
    }

    /**
     * Starts with no requests pending.
     */
    public void init() {
        pending.clear();
    }

    public void sendCode(String phone, SmsVerifyCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        send("sms_send", data, callback);
    }

    public void verifyCode(String phone, String code, SmsVerifyCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("code", code);
        send("sms_verify", data, callback);
    }

    public void unregister() {
        pending.clear();
    }

    private void send(String action, Map<String, String> data, final SmsVerifyCallback callback) {
        pending.add(callback);
        NetClient.getInstance().sendRequest(context, action, data, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String result) {
                // remove returns false once the set has been cleared. It also returns false when
                // the same callback object served two requests and the first result already took
                // it out, because the set holds it only once.
                if (pending.remove(callback)) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (pending.remove(callback)) {
                    callback.onFailure();
                }
            }
        });
    }

    public interface SmsVerifyCallback {

        void onSuccess();

        void onFailure();
    }

}
