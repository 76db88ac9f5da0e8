/*
 * Every call becomes a POST on a three-thread pool. sendRequest builds the JSON envelope and
 * uploadFile sends a file's bytes; both end in post, which parses the reply as NetBaseRep and
 * hands code and text to deliver on the main looper. A code of 0 goes to onSuccess. Any other
 * code, a non-200 status, an empty reply or any exception goes to onFailure after a toast of the
 * text. At most three requests are on the network at once; others wait in the queue.
 */
package com.mivarex.zhongzijianzhi.helper.net;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.fragment.LoadingDialog;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.model.rep.NetBaseRep;
import com.mivarex.zhongzijianzhi.model.req.NetCommonReq;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts app requests to the server as {"header": common header, "data": request} and hands the
 * response's dataStr back on the main thread. The HTTP call runs on a small background pool.
 */
public class NetClient {

    private static final String TAG = "NetClient";
    /**
     * Milliseconds, applied to connecting and, separately, to each wait for response data.
     */
    private static final int TIMEOUT = 15000;

    private static NetClient instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static synchronized NetClient getInstance() {
        if (instance == null) {
            instance = new NetClient();
        }
        return instance;
    }

    /**
     * Code 0 reaches onSuccess with the payload text; any other code, or a network or parse error
     * (-1), is shown as a toast and reaches onFailure.
     */
    public void sendRequest(Context context, String action, Object request, NetCallback callback) {
        // With no one signed in this is an empty Account rather than null, so the header is still
        // built from its default sessionKey and id.
        Account account = LoginManager.getInstance().getAccount(context);
        JsonObject body = new JsonObject();
        body.add("header", JsonParser.parseString(
                NetCommonReq.initCommonReq(context, action, account.sessionKey, account.id).toString()));
        // A null request still sends "data" as an empty object, which fetchUploadToken relies on.
        body.add("data", request != null ? gson.toJsonTree(request) : new JsonObject());
        post(context, getServerUrl(context) + action, "application/json; charset=UTF-8",
                body.toString(), null, callback);
    }

    /**
     * Same as sendRequest, with a LoadingDialog shown over the activity until the result arrives.
     * cancelable says whether the user may close the dialog; every caller passes false, which is
     * what LoadingDialog always does.
     */
    public void sendRequestWithLoading(Context context, String action, Object request, final NetCallback callback,
                                       boolean cancelable) {
        final LoadingDialog loadingDialog = LoadingDialog.newInstance();
        // context must be a FragmentActivity or this cast throws. commitAllowingStateLoss lets the
        // dialog be added even after the activity has saved its state.
        FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.add(loadingDialog, "LoadingDialog");
        transaction.commitAllowingStateLoss();
        sendRequest(context, action, request, new NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                // The dialog is dismissed whichever result arrives, and before the caller's code
                // runs.
                loadingDialog.dismissAllowingStateLoss();
                callback.onSuccess(code, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                loadingDialog.dismissAllowingStateLoss();
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * The payload is {"uptoken": "..."}, the token PhotoUtils.uploadImage sends with each file.
     */
    public void fetchUploadToken(Context context, NetCallback callback) {
        sendRequest(context, "uptoken", null, callback);
    }

    /**
     * Posts the file's raw bytes to the upload store; the payload is {"key": ..., "url": ...}.
     */
    public void uploadFile(Context context, String path, String token, NetCallback callback) {
        // Uri.encode escapes the token, so characters such as = or & inside it stay part of the
        // one query value.
        post(context, getServerUrl(context) + "upload?token=" + Uri.encode(token), "application/octet-stream",
                null, path, callback);
    }

    /**
     * The system property server.url (set by tests and the launcher) overrides the resource.
     */
    public String getServerUrl(Context context) {
        String url = System.getProperty("server.url");
        // The action or upload path is appended to this text directly, so the base must end with
        // its own separator.
        return TextUtils.isEmpty(url) ? context.getString(R.string.server_url) : url;
    }

    /**
     * Sends either the json text or, when filePath is given, that file's bytes.
     */
    private void post(final Context context, final String url, final String contentType, final String json,
                      final String filePath, final NetCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A given filePath wins over json. A missing or unreadable file throws here
                    // and ends in the -1 failure below.
                    byte[] body = filePath != null ? readAll(new FileInputStream(filePath)) : json.getBytes("UTF-8");
                    NetBaseRep rep = NetBaseRep.fromJson(execute(url, contentType, body), String.class);
                    if (rep == null) {
                        throw new IOException("empty response");
                    }
                    // On success the text is the response's dataStr; otherwise it is the server's
                    // message, which deliver then shows as a toast.
                    deliver(context, rep.getCode(), rep.getCode() == 0 ? rep.dataStr : rep.getMsg(), callback);
                } catch (Exception e) {
                    Log.w(TAG, url, e);
                    // Every failure before a parsed reply, including a non-200 status, reports
                    // code -1 with one fixed message; the real cause is kept only in the log.
                    deliver(context, -1, "网络请求失败", callback);
                }
            }
        });
    }

    private void deliver(final Context context, final int code, final String text, final NetCallback callback) {
        // Moving to the main looper lets callbacks touch views and show toasts, whichever pool
        // thread finished the call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callback.onSuccess(code, text);
                } else {
                    ToastUtils.show(context, text);
                    callback.onFailure(code, text);
                }
            }
        });
    }

    private static String execute(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // Fixed-length mode sends a Content-Length header and streams the body without the
            // connection buffering it all first.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Only 200 counts. Any other status, even another 2xx, becomes an exception for post
            // to report.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed here whether reading succeeds or not, so callers pass a fresh
            // stream and do not close it themselves.
            in.close();
        }
    }

    public interface NetCallback {

        void onSuccess(int code, String data);

        void onFailure(int code, String msg);
    }

}
