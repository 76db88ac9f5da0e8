/*
 * Shows the feedback recorded for one promotion activity, which arrives in the intent extra
 * "activit", under two tabs: the first for the current account's own feedback and the second for
 * the other party's. initData reads activityDetail and wires the buttons, and initListeners
 * creates both adapters and calls loadFeedbackDetail, so those steps must run before any refresh.
 * loadFeedbackDetail sends "sitecondition" for the activity id, parses the reply into
 * feedbackDetail, and groups both evaluation lists per promoter with buildEvaluateMap.
 * refreshViews then fills the photo grid, feedback text and evaluation list from whichever tab is
 * selected. Each action button opens a child screen with request code 1003, and a RESULT_OK return
 * reloads everything.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.PhotoUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.EvaluateType;
import com.mivarex.zhongzijianzhi.model.SellerEvaluate;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.mivarex.zhongzijianzhi.model.rep.EvaluateRes;
import com.mivarex.zhongzijianzhi.model.rep.FeedbackDetailResponse;
import com.mivarex.zhongzijianzhi.model.req.EvaluateTypeRequest;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.widget.StarProgressLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectFeedbackDetailActivity extends BaseActivity {

    private TextView firstTitle;
    private TextView secondTitle;

    private TextView evaluateButton;
    private TextView uploadImgButton;
    private TextView reuploadButton;
    private TextView projectNameView,storeView;
    private GridView gridView;
    private ListView listView;
    private TextView otherImgNullTip;
    private TextView otherEvaluateNullTip;
    private TextView feedbackContent;
    private View imgLayout;
    private View evaluateNullTipLayout;

    /**
     * Read from the intent in initData, and every button handler and loadFeedbackDetail
     * dereference it, so it must be set before any of them runs.
     */
    private ActivitDetail activityDetail;

    private PhotoAdapter photoAdapter;
    private EvaluateAdapter evaluateAdapter;

    /**
     * Last successfully parsed response; it stays null until the first load succeeds, and
     * refreshViews treats null as having no photos and no feedback text.
     */
    private FeedbackDetailResponse feedbackDetail;
    /**
     * Evaluations keyed by promoter userName, rebuilt from the response on each successful load;
     * mineEvaluates backs the first tab and otherEvaluates the second.
     */
    private Map<String,SellerEvaluate> mineEvaluates;
    private Map<String,SellerEvaluate> otherEvaluates;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_feedback_detail;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {
        leftButton = (ImageView) this.findViewById(R.id.ib_title_left);
        firstTitle = (TextView) this.findViewById(R.id.tv_title1);
        secondTitle = (TextView) this.findViewById(R.id.tv_title2);
        bindBackButton();
        projectNameView = (TextView) this.findViewById(R.id.project_name);
        storeView = (TextView) this.findViewById(R.id.store);
        imgLayout = this.findViewById(R.id.img_layout);


        gridView = (GridView) this.findViewById(R.id.gridview);
        feedbackContent = (TextView) this.findViewById(R.id.feedback_content);
        uploadImgButton = (TextView) this.findViewById(R.id.upload_img);
        evaluateButton = (TextView) this.findViewById(R.id.evaluateBtn);
        reuploadButton = (TextView) this.findViewById(R.id.reupload);
        listView = (ListView) this.findViewById(R.id.listview);
        otherImgNullTip = (TextView) this.findViewById(R.id.other_img_null_tip);
        otherEvaluateNullTip = (TextView) this.findViewById(R.id.other_evaluate_null_tip);
        evaluateNullTipLayout = this.findViewById(R.id.evaluate_null_tip_layout);
    }

    @Override
    protected void initData() {
        // The same "activit" key is used when launching the child screens, so they read their
        // ActivitDetail the same way.
        activityDetail = (ActivitDetail)getIntent().getSerializableExtra("activit");
        // refreshViews branches only on firstTitle.isSelected(), so the own-feedback tab is the
        // one shown when data first arrives.
        firstTitle.setSelected(true);
        firstTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected does nothing; otherwise the two
                // selected flags are swapped so exactly one tab is selected before the views are
                // rebuilt.
                if(!firstTitle.isSelected()){
                    firstTitle.setSelected(true);
                    secondTitle.setSelected(false);
                    refreshViews();
                }
            }
        });
        secondTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!secondTitle.isSelected()){
                    secondTitle.setSelected(true);
                    firstTitle.setSelected(false);
                    refreshViews();
                }
            }
        });

        uploadImgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProjectFeedbackActivity.class);
                // Only the name, id, store name and promotionList (passed on as userList) are
                // copied into a fresh ActivitDetail for the child screen; the upload and reupload
                // buttons launch identical requests.
                ActivitDetail ad = new ActivitDetail();
                ad.activityName = activityDetail.activityName;
                ad.activityId = activityDetail.activityId;
                ad.userList = activityDetail.promotionList;
                ad.storeFrontName = activityDetail.storeFrontName;
                intent.putExtra("activit",ad);
                startActivityForResult(intent,1003);
            }
        });
        reuploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProjectFeedbackActivity.class);
                ActivitDetail ad = new ActivitDetail();
                ad.activityName = activityDetail.activityName;
                ad.activityId = activityDetail.activityId;
                ad.userList = activityDetail.promotionList;
                ad.storeFrontName = activityDetail.storeFrontName;
                intent.putExtra("activit",ad);
                startActivityForResult(intent,1003);
            }
        });
        // Opens the evaluation screen without a "curUser" extra, unlike the per-row re-evaluate
        // link, and uses the same 1003 code so a successful save triggers a reload.
        evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProjectEvaluateActivity.class);
                ActivitDetail ad = new ActivitDetail();
                ad.activityName = activityDetail.activityName;
                ad.activityId = activityDetail.activityId;
                ad.userList = activityDetail.promotionList;
                ad.storeFrontName = activityDetail.storeFrontName;
                intent.putExtra("activit",ad);
                startActivityForResult(intent,1003);
            }
        });

    }

    @Override
    protected void initListeners() {

        // A null list makes getCount return 0, so both lists start empty until the asynchronous
        // load calls refreshViews.
        photoAdapter = new PhotoAdapter(null);
        gridView.setAdapter(photoAdapter);


        evaluateAdapter = new EvaluateAdapter(null);
        listView.setAdapter(evaluateAdapter);


        // The request is asynchronous, so the name and store labels below are filled straight from
        // the intent data before any response arrives.
        loadFeedbackDetail();
        if(activityDetail != null){
            projectNameView.setText(activityDetail.activityName);
            storeView.setText(activityDetail.storeFrontName);
        }

        // The role decides the second tab's label and the texts of both empty-state tips; for
        // roles other than these two the layout's own texts remain. The visibility set here is
        // only the initial state, because refreshViews overwrites it after loading.
        if(LoginManager.getInstance().getAccount(this.getApplicationContext()).roleId == Account.USER_TYPE.DU_DAO.getType()){
            secondTitle.setText("厂家反馈");
            otherImgNullTip.setText("厂家没有上传图片");
            evaluateNullTipLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            otherEvaluateNullTip.setText("厂家没有对促销员做评价");
        }else if(LoginManager.getInstance().getAccount(this.getApplicationContext()).roleId == Account.USER_TYPE.CHANG_JIA.getType()){
            secondTitle.setText("督导反馈");
            evaluateNullTipLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            otherEvaluateNullTip.setText("督导没有对促销员做评价");
            otherImgNullTip.setText("督导没有上传图片");
        }


    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request code 1003 reloads; cancelled returns and other codes leave
        // the current data.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1003:
                    loadFeedbackDetail();
                    break;
            }
        }
    }

    // Groups the evaluation rows by promoter user name
    private Map<String,SellerEvaluate> buildEvaluateMap(List<EvaluateRes> res){
        // A HashMap keeps no order, so the order of the list built from its values does not follow
        // the server's row order.
        Map<String,SellerEvaluate> evaluateMap = new HashMap<>();
        for(EvaluateRes r:res){
            // A row joins an existing entry only when it has a non-empty evluateName; rows with an
            // empty name are dropped.
            if(evaluateMap.containsKey(r.userName)){
                SellerEvaluate e = evaluateMap.get(r.userName);
                if(!TextUtils.isEmpty(r.evluateName)){
                    e.list.add(new EvaluateType(r.evaluateType,r.score,r.totalScore,r.evluateName,false));
                }
            }else{
                // evaluatorName and userId come from the row that creates the entry. The entry is
                // stored only when that row has a non-empty evluateName, so a user whose first row
                // is unnamed is added by their first named row. Example: rows (A,""), (A,"x"),
                // (B,"") give {A: [x]}, and B is absent.
                SellerEvaluate e = new SellerEvaluate();
                e.userName = r.userName;
                e.evaluatorName = r.evaluatorName;
                e.userId = r.userId;
                if(!TextUtils.isEmpty(r.evluateName)){
                    e.list = new ArrayList<>();
                    e.list.add(new EvaluateType(r.evaluateType,r.score,r.totalScore,r.evluateName,false));
                    evaluateMap.put(r.userName,e);
                }
            }
        }
        return evaluateMap;
    }

    private void loadFeedbackDetail(){
        // Only the activity id is sent. An empty or unparsable reply leaves the previous maps and
        // views unchanged, and onFailure does nothing, so the screen keeps its last content.
        EvaluateTypeRequest etr = new EvaluateTypeRequest();
        etr.activityId = activityDetail.activityId;
        NetClient.getInstance().sendRequest(context,"sitecondition", etr, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    feedbackDetail = JsonUtils.fromJson(data, FeedbackDetailResponse.class);
                    if(feedbackDetail!=null) {
                        // Both maps are rebuilt before refreshViews so that switching tabs later
                        // needs no further request.
                        mineEvaluates = buildEvaluateMap(feedbackDetail.mineActivityUserEvluateRes);
                        otherEvaluates = buildEvaluateMap(feedbackDetail.otherActivityUserEvluateRes);
                        refreshViews();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
            }
        });
    }

    private void refreshViews(){
        if(firstTitle.isSelected()){
            if(feedbackDetail!=null){
                photoAdapter.setPhotos(feedbackDetail.mineImgList);
                // Non-empty contents are joined with newlines. The separator is added only when
                // the item is not the last, so a skipped last item leaves a trailing newline:
                // ["a","b",""] gives "a\nb\n". If every content is empty, the view is still shown
                // with empty text.
                if(feedbackDetail.mineFeedbackList != null && feedbackDetail.mineFeedbackList.size()>0 ) {
                    StringBuffer feedback = new StringBuffer();
                    for (int i=0;i<feedbackDetail.mineFeedbackList.size();i++) {
                        if (!TextUtils.isEmpty(feedbackDetail.mineFeedbackList.get(i).content)) {
                            feedback.append(feedbackDetail.mineFeedbackList.get(i).content);
                            if(i+1 < feedbackDetail.mineFeedbackList.size()){
                                feedback.append("\n");
                            }
                        }
                    }
                    feedbackContent.setVisibility(View.VISIBLE);
                    feedbackContent.setText(feedback.toString());
                }else{
                    feedbackContent.setVisibility(View.GONE);
                }
            }else{
                photoAdapter.setPhotos(null);
                feedbackContent.setVisibility(View.GONE);
            }
            // With at least one own photo the grid and reupload button are shown; otherwise only
            // the upload button is.
            if(photoAdapter.getCount()>0){
                imgLayout.setVisibility(View.VISIBLE);
                reuploadButton.setVisibility(View.VISIBLE);
                uploadImgButton.setVisibility(View.GONE);
            }else{
                uploadImgButton.setVisibility(View.VISIBLE);
                imgLayout.setVisibility(View.GONE);
                reuploadButton.setVisibility(View.GONE);
            }
            // The other-party empty tips belong only to the second tab, so they are hidden here.
            otherImgNullTip.setVisibility(View.GONE);
            otherEvaluateNullTip.setVisibility(View.GONE);
            if(mineEvaluates != null) {
                // The one-argument setEvaluates turns owner mode on, so each row shows the
                // re-evaluate link.
                evaluateAdapter.setEvaluates(new ArrayList<SellerEvaluate>(mineEvaluates.values()));
            }else{
                evaluateAdapter.setEvaluates(null);
            }
            // The evaluate button appears only when there are no own evaluations; once any exist,
            // changes go through each row's re-evaluate link.
            if(evaluateAdapter.getCount()>0){
                listView.setVisibility(View.VISIBLE);
                evaluateButton.setVisibility(View.GONE);
                evaluateNullTipLayout.setVisibility(View.GONE);
            }else{
                evaluateNullTipLayout.setVisibility(View.VISIBLE);
                evaluateButton.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }else{
            if(feedbackDetail!=null){
                photoAdapter.setPhotos(feedbackDetail.otherImgList);
                // Only the first item of otherFeedbackList is shown, and only when its content is
                // non-empty.
                if(feedbackDetail.otherFeedbackList != null && feedbackDetail.otherFeedbackList.size()>0 && !TextUtils.isEmpty(feedbackDetail.otherFeedbackList.get(0).content)){
                    feedbackContent.setVisibility(View.VISIBLE);
                    feedbackContent.setText(feedbackDetail.otherFeedbackList.get(0).content);
                }else{
                    feedbackContent.setVisibility(View.GONE);
                }
            }else{
                photoAdapter.setPhotos(null);
                feedbackContent.setVisibility(View.GONE);
            }
            // The second tab is read-only, so all three action buttons are hidden whatever the
            // data holds.
            uploadImgButton.setVisibility(View.GONE);
            reuploadButton.setVisibility(View.GONE);
            evaluateButton.setVisibility(View.GONE);
            if(photoAdapter.getCount() > 0){
                imgLayout.setVisibility(View.VISIBLE);
                otherImgNullTip.setVisibility(View.GONE);
            }else{
                imgLayout.setVisibility(View.GONE);
                otherImgNullTip.setVisibility(View.VISIBLE);
            }

            if(otherEvaluates != null) {
                // Passing false turns off owner mode, so rows show the evaluator's name instead of
                // the re-evaluate link.
                evaluateAdapter.setEvaluates(new ArrayList<SellerEvaluate>(otherEvaluates.values()),false);
            }else{
                evaluateAdapter.setEvaluates(null);
            }
            if(evaluateAdapter.getCount()>0){
                otherEvaluateNullTip.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                evaluateNullTipLayout.setVisibility(View.GONE);
            }else{
                listView.setVisibility(View.GONE);
                evaluateNullTipLayout.setVisibility(View.VISIBLE);
                otherEvaluateNullTip.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Holds the ImageView of one item_photos row; it is stored as the row's tag so a recycled row
     * reuses it.
     */
    private class PhotoViewHolder {

        ImageView photoView;
        View itemView;

        public PhotoViewHolder(View itemView) {
            this.itemView = itemView;
            findViews();
        }

        protected void findViews() {
            photoView = (ImageView) itemView.findViewById(R.id.photo);
        }

        public void loadUrl(String url){
            PhotoUtils.loadImage(context,url,photoView);
        }

        public void loadResource(int resId){
            PhotoUtils.loadImageResource(context,resId,photoView);
        }

        public ImageView getPhotoView() {
            return photoView;
        }
    }

    class PhotoAdapter extends BaseAdapter {

        /**
         * May be null; getCount then returns 0, so getPhoto is only called with indexes below the
         * list size.
         */
        List<String> photos;

        public PhotoAdapter(List<String> photos) {
            this.photos = photos;
        }

        public void setPhotos(List<String> photos) {
            this.photos = photos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }

        public String getPhoto(int i) {
            return photos.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getPhoto(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            PhotoViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_photos,
                        null);
                holder = new PhotoViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (PhotoViewHolder) view.getTag();
            }
            // The placeholder resource is loaded before the URL, so a recycled row is reset before
            // its new photo loads.
            holder.loadResource(R.mipmap.add_image_shadow);
            holder.loadUrl(getPhoto(position));
            // The listener is set again on every bind so that it captures the current position. A
            // tap copies all photo URLs and opens the pager at the tapped index.
            holder.getPhotoView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> imgs = new ArrayList<String>();
                    for(int i=0;i<photos.size();i++){
                        imgs.add(getPhoto(i));
                    }
                    PhotoUtils.getInstance().showPhotoPager(context,imgs,position);
                }
            });
            return view;
        }
    }





    class EvaluateAdapter extends BaseAdapter {

        /**
         * true shows the re-evaluate link; false hides it and shows the evaluator name when one is
         * present.
         */
        boolean showOwnerMode;
        List<SellerEvaluate> evaluates;

        public EvaluateAdapter(List<SellerEvaluate> evaluates) {
            this.evaluates = evaluates;
        }

        /**
         * Defaults to owner mode, which is how the first tab calls it.
         */
        public void setEvaluates(List<SellerEvaluate> evaluates) {
            setEvaluates(evaluates,true);
        }

        public void setEvaluates(List<SellerEvaluate> evaluates,boolean showOwnerMode) {
            this.evaluates = evaluates;
            this.showOwnerMode = showOwnerMode;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return evaluates != null ? evaluates.size() : 0;
        }

        public SellerEvaluate getEvaluate(int i) {
            return evaluates.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getEvaluate(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            EvaluateViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_evaluate,
                        null);
                holder = new EvaluateViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (EvaluateViewHolder) view.getTag();
            }
            // The mode is applied on every bind because a recycled row may have been bound under
            // the other mode.
            holder.bindEvaluate(getEvaluate(position),showOwnerMode);
            return view;
        }

    }

    /**
     * Caches the views of one item_evaluate row and fills them from a SellerEvaluate, including
     * one star row per evaluation type.
     */
    private class EvaluateViewHolder {

        private TextView evaluatorView;
        private TextView nameView;
        private TextView reevaluateView;
        private LinearLayout evaluateTypesContainer;
        View itemView;

        public EvaluateViewHolder(View itemView) {
            this.itemView = itemView;
            findViews();
        }

        protected void findViews() {
            nameView = (TextView) itemView.findViewById(R.id.names);
            reevaluateView = (TextView) itemView.findViewById(R.id.revolaute);
            evaluatorView = (TextView) itemView.findViewById(R.id.evaluate_people);
            evaluateTypesContainer = (LinearLayout) itemView.findViewById(R.id.evaluate_types);
        }

        public void bindEvaluate(final SellerEvaluate evaluate,boolean showOwnerMode) {
            // In owner mode the link reopens ProjectEvaluateActivity with this row's
            // SellerEvaluate under "curUser". Only the activity id and user list are copied here,
            // unlike the screen-level buttons, and the same code 1003 triggers a reload on
            // success.
            if (showOwnerMode) {
                evaluatorView.setVisibility(View.GONE);
                reevaluateView.setVisibility(View.VISIBLE);
                reevaluateView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProjectEvaluateActivity.class);
                        ActivitDetail ad = new ActivitDetail();
                        ad.activityId = activityDetail.activityId;
                        ad.userList = activityDetail.promotionList;
                        intent.putExtra("activit", ad);
                        intent.putExtra("curUser",evaluate);
                        startActivityForResult(intent, 1003);
                    }
                });
            } else {
                reevaluateView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(evaluate.evaluatorName)) {
                    evaluatorView.setVisibility(View.VISIBLE);
                    evaluatorView.setText("评价人:" + evaluate.evaluatorName);
                }else{
                    evaluatorView.setVisibility(View.GONE);
                }
            }


            // A recycled row still holds the star rows of its previous binding, so they are
            // cleared before new ones are added.
            evaluateTypesContainer.removeAllViews();
            if (evaluate != null) {
                nameView.setText("现场评价:" + evaluate.userName);
            }
            if (evaluate.list != null && evaluate.list.size() > 0) {
                // One params object is shared by every star row; its top margin is 20 pixels,
                // since LayoutParams margins are in pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = 20;
                for (EvaluateType type : evaluate.list) {
                    StarProgressLayout slayout = new StarProgressLayout(context);
                    // Each EvaluateType becomes its own StarProgressLayout, in the list's order.
                    slayout.setData(type);
                    evaluateTypesContainer.addView(slayout, params);
                }

            }
        }
    }
}
