/*
 * Collects photos, and unless only images are wanted a text note, for an activity and submits them
 * as site feedback. The photos list keeps an add placeholder at index 0 with picked photos after
 * it, and photoAdapter shows the real photos first and the placeholder in the last cell. Picked
 * files come back through onActivityResult to uploadPhotos, which fetches one upload token,
 * uploads each file and writes state and remote URL into its PhotoItem while the grid redraws.
 * submitFeedback joins the uploaded URLs, sends them with the activity id and content, and
 * finishes with RESULT_OK on success.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.helper.PhotoUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.mivarex.zhongzijianzhi.model.req.ProjectFeedbackRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectFeedbackActivity extends BaseActivity {
    private GridView photoGrid;
    private ActivitDetail activityDetail;
    private TextView projectNameView;
    private TextView namesView;
    private TextView reuploadView;

    private View feedbackLayout;
    private EditText contentInput;

    /**
     * Index 0 is always the placeholder added by initListeners or the re-upload handler; real
     * items follow in the order they were picked.
     */
    private List<PhotoItem> photos;
    /**
     * Caps both the number of grid cells and the limit handed to the picker.
     */
    private int maxPhotos = 20;
    /**
     * When true the text area is hidden and submit skips the content check.
     */
    private boolean onlyImg;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_feedback;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();

        projectNameView = (TextView) findViewById(R.id.project_name);
        namesView = (TextView) findViewById(R.id.names);
        photoGrid = (GridView) findViewById(R.id.gridview);
        feedbackLayout = findViewById(R.id.feedback_layout);
        contentInput = (EditText) findViewById(R.id.content);
        reuploadView = (TextView) findViewById(R.id.reupload);
    }

    @Override
    protected void initData() {
        activityDetail = (ActivitDetail) getIntent().getSerializableExtra("activit");
        onlyImg = getIntent().getBooleanExtra("onlyImg", false);
        // Uses feedbackLayout, so it relies on initViews having bound the views first.
        if (onlyImg) {
            feedbackLayout.setVisibility(View.GONE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListeners() {
        // Reuses the existing list when there is one; either way the placeholder ends up as the
        // only entry, at index 0.
        if (photos == null) {
            photos = new ArrayList<>();
        } else {
            photos.clear();
        }
        photos.add(new PhotoItem(true));
        photoGrid.setAdapter(photoAdapter);

        if (activityDetail != null) {
            projectNameView.setText(activityDetail.activityName);
            // Names are joined with "、" and no trailing separator, e.g. three users A, B, C give
            // "A、B、C".
            if (activityDetail.userList != null && activityDetail.userList.size() > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < activityDetail.userList.size(); i++) {
                    if (i > 0) {
                        sb.append("、");
                    }
                    sb.append(activityDetail.userList.get(i).name);
                }
                namesView.setText(sb.toString());
            }
        }

        reuploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops every photo, uploaded ones included, keeps only a fresh placeholder and
                // reopens the picker straight away.
                photos.clear();
                photos.add(new PhotoItem(true));
                reuploadView.setVisibility(View.GONE);
                photoAdapter.notifyDataSetChanged();
                // getCount() - 1 is the number of real photos shown; right after the reset it is 1
                // - 1 = 0.
                PhotoUtils.getInstance().openPhotoPicker(context, photoAdapter.getCount() - 1, maxPhotos);
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    @Override
    protected String getTitleText() {
        // Uses the storefront name when an activity was passed, otherwise a fixed fallback title.
        return activityDetail != null ? activityDetail.storeFrontName : "图片上传";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            ArrayList<String> photos = PhotoUtils.getInstance().getSelectedPhotos(data);
            // REQUEST_PICK_PHOTOS is the request code this screen treats as a picker result. Other
            // results, or an empty selection, are ignored.
            if (requestCode == PhotoUtils.REQUEST_PICK_PHOTOS && photos.size() > 0) {
                uploadPhotos(photos);
            }
        }
    }

    private void submitFeedback() {
        StringBuffer sb = new StringBuffer();
        // index 0 holds the "add" placeholder, real photos start at 1
        if (photos.size() > 1) {
            for (int i = 1; i < photos.size(); i++) {
                // A photo that is still uploading or has failed has a null remoteUrl and is left
                // out; with none uploaded the string stays empty and the check below refuses it.
                if (photos.get(i).remoteUrl == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(photos.get(i).remoteUrl);
            }
        }
        // Photos are checked first, then content when the field is shown; content is still sent,
        // possibly empty, when onlyImg hides it.
        if (TextUtils.isEmpty(sb.toString())) {
            ToastUtils.show(context, "请先上传图片");
        } else if (!onlyImg && TextUtils.isEmpty(contentInput.getText().toString())) {
            ToastUtils.show(context, "请输入反馈内容");
        } else {
            ProjectFeedbackRequest req = new ProjectFeedbackRequest();
            // The activity id is sent as a string.
            req.activityId = activityDetail.activityId + "";
            req.imgUrls = sb.toString();
            req.content = contentInput.getText().toString();
            NetClient.getInstance().sendRequest(context, "sitefeedback", req, new NetClient.NetCallback() {
                @Override
                public void onSuccess(int httpCode, String response) {
                    ToastUtils.show(context, "提交成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int httpCode, String response) {

                }
            });
        }
    }

    BaseAdapter photoAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Caps cells at maxPhotos: with 21 entries (placeholder plus 20 photos) it returns 20,
            // so all 20 photos show and the placeholder cell disappears; with 5 entries it returns
            // 5 and the last cell is the placeholder.
            return photos.size() > maxPhotos ? maxPhotos : photos.size();
        }

        @Override
        public Object getItem(int position) {
            return getPhoto(position);
        }

        // photos are shown shifted by one; the last cell falls back to the "add" placeholder at index 0
        public PhotoItem getPhoto(int index) {
            // With the placeholder plus three photos (size 4), positions 0 to 2 map to entries 1
            // to 3 and position 3 returns the placeholder.
            if (index + 1 < photos.size()) {
                return photos.get(index + 1);
            }
            return photos.get(0);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PhotoHolder holder;
            // The holder is kept in the view's tag so a recycled cell skips the findViewById
            // lookups.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_photos, null);
                holder = new PhotoHolder(view);
                view.setTag(holder);
            } else {
                holder = (PhotoHolder) view.getTag();
            }
            // Positions before the last real index show a photo's upload state and open the pager;
            // the remaining cell is the placeholder and opens the picker.
            if (position + 1 < photos.size()) {
                holder.showState(getPhoto(position).state, getPhoto(position).remoteUrl);
                holder.getPhotoView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> rpaths = new ArrayList<>();
                        // One entry per real photo; the placeholder (index 0) has no picture.
                        for (int i = 0; i < photos.size() - 1; i++) {
                            rpaths.add(getPhoto(i).remoteUrl);
                        }
                        // The grid position equals the index into rpaths, since both skip the
                        // placeholder; photos still uploading or failed add null URLs to the list.
                        PhotoUtils.getInstance().showPhotoPager(context, rpaths, position);
                    }
                });
            } else {
                holder.showState(0, null);
                holder.getPhotoView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the number of real photos shown and maxPhotos to the picker.
                        PhotoUtils.getInstance().openPhotoPicker(context, getCount() - 1, maxPhotos);
                    }
                });
            }

            return view;
        }
    };

    /**
     * Caches a grid cell's image and progress views so getView can rebind them cheaply.
     */
    private class PhotoHolder {
        ImageView photoView;
        View progressView;
        View itemView;

        public PhotoHolder(View itemView) {
            this.itemView = itemView;
            bindViews();
        }

        protected void bindViews() {
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            progressView = itemView.findViewById(R.id.progress);
        }

        public ImageView getPhotoView() {
            return photoView;
        }

        /**
         * Maps PhotoItem.state to the cell look: 0 blank, 1 default image with spinner, 2 the
         * uploaded image from url, 3 default image without spinner; any other value leaves the
         * cell as it was.
         */
        public void showState(int state, String url) {
            if (state == 0) {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageBitmap(null);
                progressView.setVisibility(View.GONE);
            } else if (state == 1) {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageResource(R.mipmap.default_banner_picture);
                progressView.setVisibility(View.VISIBLE);
            } else if (state == 2) {
                photoView.setVisibility(View.VISIBLE);
                PhotoUtils.loadImage(context, url, photoView);
                progressView.setVisibility(View.GONE);
            } else if (state == 3) {
                photoView.setVisibility(View.VISIBLE);
                photoView.setImageResource(R.mipmap.default_banner_picture);
                progressView.setVisibility(View.GONE);
            }
        }
    }

    private void uploadPhotos(final ArrayList<String> paths) {
        // One token is fetched per batch and reused for every file in it; if the token request
        // fails nothing is added to the grid.
        NetClient.getInstance().fetchUploadToken(context, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int httpCode, String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String token = obj.optString("uptoken");

                        for (String s : paths) {
                            // The item is final so the upload callbacks change the same object
                            // held in photos, and each refresh reads its new state and URL.
                            final PhotoItem item = new PhotoItem(false, s);

                            PhotoUtils.getInstance().uploadImage(context, s, token, new PhotoUtils.UploadCallback() {
                                @Override
                                public void onStart() {
                                    item.state = 1;
                                    photoAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure() {
                                    item.state = 3;
                                    photoAdapter.notifyDataSetChanged();
                                    // Once any upload settles and at least one real photo is
                                    // shown, the re-upload option is offered.
                                    if (photoAdapter.getCount() > 1) {
                                        reuploadView.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onSuccess(String url) {
                                    item.state = 2;
                                    item.remoteUrl = url;
                                    photoAdapter.notifyDataSetChanged();
                                    if (photoAdapter.getCount() > 1) {
                                        reuploadView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // New items go after the existing ones, so a second pick extends the
                            // grid rather than replacing it.
                            photos.add(item);
                        }
                        // One refresh after the loop adds cells for the whole batch.
                        photoAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int httpCode, String response) {

            }
        });
    }

    /**
     * remoteUrl stays null until its upload succeeds, which is how submitFeedback tells uploaded
     * photos from the rest.
     */
    public static class PhotoItem {
        private String localPath;
        private String remoteUrl;
        public boolean isAddButton;
        public int state;//0 init,1 uploading,2 success,3 failed

        public PhotoItem(boolean isAddButton) {
            this.isAddButton = isAddButton;
        }

        public PhotoItem(boolean isAddButton, String path) {
            this.isAddButton = isAddButton;
            this.localPath = path;
        }
    }
}
