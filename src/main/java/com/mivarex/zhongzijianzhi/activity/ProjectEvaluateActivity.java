/*
 * Lets the user score an activity on site for one chosen person and send the scores. initData
 * reads the activity detail and the current user from the intent. initListeners picks the starting
 * person, fills the person grid and requests the evaluation entries; when that response arrives,
 * the entries become star or slider rows in evaluateTypesLayout. submitEvaluate reads those rows
 * back in order into two parallel comma-separated strings and sends them with the activity id and
 * the chosen person's id, then finishes with RESULT_OK on success. The chosen person is held in
 * selectedSeller, which the grid click handler and the submit step share.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.EvaluateType;
import com.mivarex.zhongzijianzhi.model.SellerEvaluate;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.mivarex.zhongzijianzhi.model.rep.EvaluateTypeListResponse;
import com.mivarex.zhongzijianzhi.model.rep.SellerDetail;
import com.mivarex.zhongzijianzhi.model.req.EvaluateSubmitRequest;
import com.mivarex.zhongzijianzhi.model.req.EvaluateTypeRequest;
import com.mivarex.zhongzijianzhi.widget.SliderProgressLayout;
import com.mivarex.zhongzijianzhi.widget.StarProgressLayout;

import java.util.List;

public class ProjectEvaluateActivity extends BaseActivity {
    private ActivitDetail activityDetail;
    private TextView namesView;
    /**
     * Stays null when the activity or its user list is missing or empty; submit then sends an
     * empty steering id.
     */
    private SellerDetail selectedSeller;
    private LinearLayout sellersLayout;
    private TextView sellerNameView;
    private GridView sellerGrid;
    private ImageView arrowView;
    /**
     * Only its userId is read, to preselect the matching person when there is more than one.
     */
    private SellerEvaluate currentUser;
    /**
     * Holds one row per evaluation entry in server order; submit walks the children by index, so
     * this order fixes the order of ids and scores.
     */
    private LinearLayout evaluateTypesLayout;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_evaluate;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();

        sellersLayout = (LinearLayout) findViewById(R.id.sellersLayout);
        sellerNameView = (TextView) findViewById(R.id.seller);
        sellerGrid = (GridView) findViewById(R.id.gridview);
        namesView = (TextView) findViewById(R.id.names);
        arrowView=(ImageView)findViewById(R.id.arrow);
        evaluateTypesLayout=(LinearLayout)findViewById(R.id.evaluate_types);
    }

    @Override
    protected void initData() {
        activityDetail = (ActivitDetail) getIntent().getSerializableExtra("activit");
        currentUser = (SellerEvaluate) getIntent().getSerializableExtra("curUser");
    }

    @Override
    protected void initListeners() {
        // With no activity or no user list, nothing is selected and the grid gets no adapter; the
        // evaluation types are still requested below.
        if (activityDetail != null&&activityDetail.userList!=null) {
            // With several people the selector row is shown and the person whose id equals
            // currentUser.userId is preselected, e.g. users with ids 7 and 9 and a userId of 9
            // select the second.
            if (activityDetail.userList.size() > 1) {
                if(currentUser!=null) {
                    for (SellerDetail user : activityDetail.userList) {
                        if (user.id == currentUser.userId) {
                            selectedSeller = user;
                            break;
                        }
                    }
                }
                // Falls back to the first person when no current user was passed or no id matched.
                if (selectedSeller == null) {
                    selectedSeller = activityDetail.userList.get(0);
                }
                namesView.setText("现场评价");
                sellersLayout.setVisibility(View.VISIBLE);
                sellerNameView.setText(selectedSeller.name);
            } else if (activityDetail.userList.size() == 1) {
                selectedSeller = activityDetail.userList.get(0);
                sellersLayout.setVisibility(View.GONE);
                namesView.setText("现场评价(" + selectedSeller.name + ")");
            }
            sellerGrid.setAdapter(new SellerAdapter(activityDetail.userList));
        }

        // The request is asynchronous and rows appear only when its response arrives, so a submit
        // before then sends empty id and score strings.
        loadEvaluateTypes();

        sellerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the SellerDetail at that position, so the cast holds; the grid
                // then closes as if the name had been tapped again.
                selectedSeller = (SellerDetail) parent.getAdapter().getItem(position);
                sellerNameView.setText(selectedSeller.name);
                sellerGrid.setVisibility(View.GONE);
                arrowView.setBackgroundResource(R.mipmap.arror_down);
            }
        });

        sellerNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name toggles the grid, and the arrow icon follows the grid's state.
                // Choosing an item hides the grid and turns the arrow back down.
                if (sellerGrid.getVisibility() == View.GONE) {
                    sellerGrid.setVisibility(View.VISIBLE);
                    arrowView.setBackgroundResource(R.mipmap.arror_up);
                } else {
                    sellerGrid.setVisibility(View.GONE);
                    arrowView.setBackgroundResource(R.mipmap.arror_down);
                }
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluate();
            }
        });
    }

    @Override
    protected String getTitleText() {
        return "现场评价";
    }

    /**
     * Turns the rating rows into the request and posts it; the server response body is not read,
     * only success triggers the toast and finish.
     */
    private void submitEvaluate(){
        StringBuffer etIds=new StringBuffer();
        StringBuffer scores=new StringBuffer();

        if(evaluateTypesLayout.getChildCount()>0){
            for(int i=0;i<evaluateTypesLayout.getChildCount();i++){
                // A separator goes before every row after the first in both strings, keeping them
                // aligned by position: three rows with type ids 4, 5, 6 and scores 3, 5, 2 give
                // "4,5,6" and "3,5,2".
                if(i>0){
                    etIds.append(",");
                    scores.append(",");
                }
                // Both row kinds expose getTypeId and getStarNum, and loadEvaluateTypes only adds
                // these two kinds, so each child contributes one id and one score.
                if(evaluateTypesLayout.getChildAt(i) instanceof StarProgressLayout) {
                    StarProgressLayout layout = (StarProgressLayout) evaluateTypesLayout.getChildAt(i);
                    etIds.append(layout.getTypeId());
                    scores.append(layout.getStarNum());
                }else if(evaluateTypesLayout.getChildAt(i) instanceof SliderProgressLayout) {
                    SliderProgressLayout layout =(SliderProgressLayout) evaluateTypesLayout.getChildAt(i);
                    etIds.append(layout.getTypeId());
                    scores.append(layout.getStarNum());
                }
            }
        }

        EvaluateSubmitRequest req = new EvaluateSubmitRequest();
        req.activityEvaluateIds = etIds.toString();
        req.scores = scores.toString();
        req.activityId=activityDetail.activityId;
        // When no person is selected the id is sent as an empty string rather than left out.
        req.steeringId = (selectedSeller!=null)?(selectedSeller.id + ""):"";

        NetClient.getInstance().sendRequest(context, "activityuserevulate", req, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String response) {
                ToastUtils.show(context,"提交成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * Fetches the evaluation entries for this activity and appends one rating row per entry; it is
     * called once from initListeners, so rows are not duplicated.
     */
    private void loadEvaluateTypes(){
        EvaluateTypeRequest req=new EvaluateTypeRequest();
        req.activityId=activityDetail.activityId;

        NetClient.getInstance().sendRequest(context, "activityevulateentrance", req, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String response) {
                // An empty response, a parse result of null or a missing list leaves the layout
                // with no rows.
                if(!TextUtils.isEmpty(response)){
                    EvaluateTypeListResponse data= JsonUtils.fromJson(response,EvaluateTypeListResponse.class);
                    if(data!=null&&data.evaluateTypeList!=null){
                        // One LayoutParams instance is shared by every row, giving each a 20 pixel
                        // top margin.
                        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.topMargin=20;
                        for(EvaluateType el:data.evaluateTypeList){
                            // Each entry's maximum is set to 5 before its row is built, whatever
                            // value the server sent.
                            el.totalScore=5;
                            // evaluateType 1 uses sliders, anything else uses stars
                            if(data.evaluateType==1) {
                                // The kind is chosen from the response-level evaluateType, not per
                                // entry, so all rows from one response are the same kind.
                                SliderProgressLayout layout = new SliderProgressLayout(context);
                                layout.setData(el);
                                evaluateTypesLayout.addView(layout, lp);
                            }else{
                                StarProgressLayout layout = new StarProgressLayout(context);
                                layout.setData(el);
                                evaluateTypesLayout.addView(layout,lp);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * Backs the dropdown grid of people; a null list shows no cells, and clicks read the person
     * back through getItem.
     */
    class SellerAdapter extends BaseAdapter {
        List<SellerDetail> sellers;

        public SellerAdapter(List<SellerDetail> list) {
            this.sellers = list;
        }

        @Override
        public int getCount() {
            return sellers == null ? 0 : sellers.size();
        }

        @Override
        public Object getItem(int position) {
            return getSeller(position);
        }

        public SellerDetail getSeller(int position) {
            return sellers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; the click handler resolves the person by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A recycled cell is reused as it is, and only its name text is rebound below.
                view = LayoutInflater.from(context).inflate(R.layout.item_sellers, null);
            }
            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(getSeller(position).name);
            return view;
        }
    }
}
