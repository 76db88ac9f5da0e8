package com.mivarex.zhongzijianzhi.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.mivarex.zhongzijianzhi.activity.photo.PhotoPagerActivity;
import com.mivarex.zhongzijianzhi.activity.photo.PhotoPickerActivity;
import com.mivarex.zhongzijianzhi.activity.photo.utils.PhotoPickerIntent;
import com.mivarex.zhongzijianzhi.application.JobApplication;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Image loading through the shared ImageLoader, the photo picker and viewer screens, and uploads
 * to the server's file store.
 */
public class PhotoUtils {

    /**
     * The request code callers match in onActivityResult for the picker's result.
     */
    public static final int REQUEST_PICK_PHOTOS = 4096;

    /**
     * Created on first use by the synchronized getInstance.
     */
    private static PhotoUtils instance;

    public static synchronized PhotoUtils getInstance() {
        if (instance == null) {
            instance = new PhotoUtils();
        }
        return instance;
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        loader(context).displayImage(url, imageView);
    }

    public static void loadImageResource(Context context, int resId, ImageView imageView) {
        loader(context).displayImage("drawable://" + resId, imageView);
    }

    /**
     * The application sets the loader up at start; this covers a caller that runs before it.
     */
    private static ImageLoader loader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            JobApplication.initImageLoader(context.getApplicationContext());
        }
        return ImageLoader.getInstance();
    }

    /**
     * Opens the picker for the photos still allowed (maxCount minus the selectedCount already
     * chosen); the activity receives the result under REQUEST_PICK_PHOTOS.
     */
    public void openPhotoPicker(Context context, int selectedCount, int maxCount) {
        PhotoPickerIntent intent = new PhotoPickerIntent(context);
        // For example, maxCount 9 with 3 already chosen lets the picker take 6 more. context must
        // be an Activity, since it is cast for startActivityForResult.
        intent.setMaxCount(maxCount - selectedCount);
        ((Activity) context).startActivityForResult(intent, REQUEST_PICK_PHOTOS);
    }

    /**
     * The local paths the picker returned.
     */
    public ArrayList<String> getSelectedPhotos(Intent data) {
        // null when the intent carries no extra under this key.
        return data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
    }

    /**
     * Shows the photos full screen, starting at position.
     */
    public void showPhotoPager(Context context, ArrayList<String> photos, int position) {
        Intent intent = new Intent(context, PhotoPagerActivity.class);
        intent.putStringArrayListExtra("photos", photos);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Uploads the file at path with a token from NetClient.fetchUploadToken; onSuccess receives
     * the URL that serves the stored file.
     */
    public void uploadImage(Context context, String path, String token, final UploadCallback callback) {
        // onStart runs on the caller's thread before the request is queued. onSuccess and
        // onFailure come later on the main thread, where NetClient delivers results.
        callback.onStart();
        NetClient.getInstance().uploadFile(context, path, token, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                try {
                    // A payload that is not JSON, or has no "url" string, throws here and is
                    // reported as a failure.
                    callback.onSuccess(new JSONObject(data).getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // NetClient has already shown the error toast, so only the outcome is passed on.
                callback.onFailure();
            }
        });
    }

    public interface UploadCallback {

        void onStart();

        void onFailure();

        void onSuccess(String url);
    }

}
