/*
 * Checks the read permission for this Android version first. Once it is granted, now or after the
 * prompt, loadPhotos queries the media store for file paths and refreshes the grid. photos holds
 * every path and selectedPhotos the ticked ones; the grid adapter and the title button both read
 * them, so every change is followed by notifyDataSetChanged and showSelectedCount. The title's
 * right text serves as the done button.
 */
package com.mivarex.zhongzijianzhi.activity.photo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.PhotoUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

import java.util.ArrayList;

/**
 * Grid of the device's photos, newest first. Up to the "MAX_COUNT" extra can be ticked; "完成"
 * returns their paths as RESULT_OK under KEY_SELECTED_PHOTOS. The "column" extra sets the grid's
 * columns (see PhotoPickerIntent).
 */
public class PhotoPickerActivity extends BaseActivity {

    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    /**
     * Request code matched in onRequestPermissionsResult to pick out this prompt's answer.
     */
    private static final int REQUEST_READ_PHOTOS = 1;

    private GridView gridView;
    private PhotoAdapter adapter;
    private int maxCount;

    /**
     * Paths in the order of the media query; grid positions index straight into this list.
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Ticked paths in the order they were ticked, which is the order returned.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_picker;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "选择图片";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        gridView = (GridView) findViewById(R.id.gridview);
        rightTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // When the extras are absent, at most nine photos can be ticked and the grid has three
        // columns.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        gridView.setNumColumns(getIntent().getIntExtra("column", 3));
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
        showSelectedCount();
    }

    @Override
    protected void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = photos.get(position);
                // Unticking is checked first, so a ticked photo can always be removed, even at the
                // limit. Example: with maxCount at 9 and nine photos ticked, tapping a tenth only
                // shows the toast and returns, leaving the grid and the count untouched.
                if (selectedPhotos.contains(path)) {
                    selectedPhotos.remove(path);
                } else if (selectedPhotos.size() >= maxCount) {
                    ToastUtils.show(context, String.format("最多只能选择%d张图片", maxCount));
                    return;
                } else {
                    selectedPhotos.add(path);
                }
                adapter.notifyDataSetChanged();
                showSelectedCount();
            }
        });

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // When nothing was ticked an empty list is returned, and the caller still gets
                // RESULT_OK.
                data.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selectedPhotos);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // Android 13 and later grant photo access through READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_PHOTOS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_PHOTOS) {
            // Only one permission is asked for, so the first result decides. An empty result, as
            // when the prompt is interrupted, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                ToastUtils.show(context, "没有读取相册的权限");
            }
        }
    }

    private void showSelectedCount() {
        rightTextView.setText(String.format("完成(%d/%d)", selectedPhotos.size(), maxCount));
    }

    private void loadPhotos() {
        // Clearing first keeps a second load from adding every path twice.
        photos.clear();
        // Only the file path column is read, sorted by date added, newest first. A null cursor
        // leaves the list empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_picker, parent, false);
                holder = new ViewHolder();
                holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = photos.get(position);
            // Paths from the media store are plain file paths, so the file scheme is added for the
            // loader.
            PhotoUtils.loadImage(context, "file://" + path, holder.photoView);
            // The checkbox is set on every bind, recycled views included, so a reused cell never
            // keeps the previous photo's tick.
            holder.checkBox.setChecked(selectedPhotos.contains(path));
            return convertView;
        }

        class ViewHolder {
            ImageView photoView;
            CheckBox checkBox;
        }
    }
}
