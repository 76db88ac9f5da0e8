/*
 * Lists activities fetched from the sitecondition endpoint and opens either the feedback screen or
 * the evaluation screen for the tapped row. The mode comes from the goFeedback intent extra, which
 * is read in initListeners before the list is loaded. Both screens receive the tapped
 * ActivitDetail under the "activit" extra and are started with request code 1002. When either
 * screen returns RESULT_OK with that code, this list finishes too.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

/**
 * 活动列表
 */
public class ProjectActivitListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_project_activit;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    private ListView listView;
    private ActivityListAdapter adapter;
    /**
     * false selects the evaluation screen. It is set from the intent before loading starts, so it
     * is in place before any row exists to be tapped.
     */
    boolean feedbackMode = false;

    @Override
    protected void initViews() {
        bindBackButton();

        //初始化列表
        listView = (ListView) findViewById(R.id.listview);
        adapter = new ActivityListAdapter(null);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into the adapter's list. The id argument is 0 for
                // every row and is not used.
                if (feedbackMode) {
                    //反馈
                    Intent intent = new Intent(context, ProjectFeedbackActivity.class);
                    intent.putExtra("activit", adapter.getActivityAt(position));
                    startActivityForResult(intent, 1002);
                } else {
                    //评价
                    Intent intent = new Intent(context, ProjectEvaluateActivity.class);
                    intent.putExtra("activit", adapter.getActivityAt(position));
                    startActivityForResult(intent, 1002);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        feedbackMode = getIntent().getBooleanExtra("goFeedback", false);
        //获取活动列表
        loadActivities();
    }

    @Override
    protected String getTitleText() {
        return "活动列表";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1002 together with RESULT_OK closes this screen. Both click branches
        // use that code, and a cancelled child screen leaves the list open.
        if (resultCode == RESULT_OK && requestCode == 1002) {
            //反馈或评价成功
            finish();
        }
    }

    /**
     * items is null until loadActivities delivers a non-empty list, and getCount reports zero rows
     * in that state.
     */
    class ActivityListAdapter extends BaseAdapter {
        ArrayList<ActivitDetail> items;

        public ActivityListAdapter(ArrayList<ActivitDetail> items) {
            this.items = items;
        }

        public void addItems(ArrayList<ActivitDetail> activities) {
            // The first list is adopted as the backing store itself. Any later call appends to it.
            if (items == null) {
                items = activities;
            } else {
                items.addAll(activities);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getActivityAt(position);
        }

        public ActivitDetail getActivityAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActivityViewHolder holder;
            // A new row inflates the layout and keeps its three TextViews in a holder on the tag.
            // Recycled rows read the holder back, so AutoUtils.auto runs once per row view.
            if (convertView == null) {
                holder = new ActivityViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_activit_list, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.addressView = (TextView) convertView.findViewById(R.id.address);
                holder.sellersView = (TextView) convertView.findViewById(R.id.sellers);
                convertView.setTag(holder);
                AutoUtils.auto(convertView);
            } else {
                holder = (ActivityViewHolder) convertView.getTag();
            }

            ActivitDetail detail = getActivityAt(position);
            if (detail != null) {
                holder.titleView.setText(detail.activityName);
                holder.addressView.setText(detail.storeFrontName);
                // A row with no users clears sellersView, so a recycled row shows no earlier names.
                if(detail.userList != null && detail.userList.size() > 0){
                    // Seller names are joined with 、 between them. For example, three users named
                    // A, B and C give A、B、C, and a single user gives just that name.
                    StringBuffer buffer = new StringBuffer();
                    for(int i=0; i<detail.userList.size(); i++){
                        if(i > 0){
                            buffer.append("、");
                        }
                        buffer.append(detail.userList.get(i).name);
                    }
                    holder.sellersView.setText(buffer.toString());
                } else {
                    holder.sellersView.setText("");
                }
            }

            return convertView;
        }

        class ActivityViewHolder {
            TextView titleView;
            TextView addressView;
            TextView sellersView;
        }
    }

    //获取活动列表
    private void loadActivities() {
        // The request sends no body object. A failure or an empty result leaves the list empty and
        // shows no message.
        NetClient.getInstance().sendRequest(context, "sitecondition", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int status, String body) {
                if (!TextUtils.isEmpty(body)) {
                    // Rows are added only when at least one was parsed, so an empty array never
                    // calls addItems.
                    ArrayList<ActivitDetail> list = JsonUtils.fromJsonList(body, ActivitDetail.class);
                    if (list != null && list.size() > 0) {
                        //加入列表中
                        adapter.addItems(list);
                    }
                }
            }

            @Override
            public void onFailure(int status, String err) {
            }
        });
    }
}
