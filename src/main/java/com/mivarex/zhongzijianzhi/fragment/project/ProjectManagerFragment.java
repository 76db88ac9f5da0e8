/*
 * Shows a manager's list of project activities parsed from a JSON array, together with buttons for
 * filtering, evaluating, inviting, sharing and feedback. The JSON comes from the "data" argument
 * in initData, or later from setData. bindData parses it into the activities field and pushes it
 * into one adapter that initData creates first; the filter callback later swaps a filtered copy
 * into that adapter. An "action" argument is handled once, after binding, and may open
 * ProjectActivitListActivity.
 */
package com.mivarex.zhongzijianzhi.fragment.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.activity.InviteDetailActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectActivitListActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectFeedbackDetailActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.fragment.FilterFragment;
import com.mivarex.zhongzijianzhi.helper.LogUtil;
import com.mivarex.zhongzijianzhi.model.FileterType;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectManagerFragment extends BaseFragment {
    String data;
    TextView filterView;
    TextView evaluateView;
    TextView inviteView;
    TextView shareView;
    TextView feedbackView;
    TextView emptyView;
    String action;
    ListView listView;
    /**
     * Full list from the last parsed data. The filter builds its choices from it and restores it
     * when the selection is empty.
     */
    List<ActivitDetail> activities;
    /**
     * A single adapter for the fragment's life; bindData and the filter replace its list, never
     * the adapter itself.
     */
    ManagerActivitAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_manager;
    }

    @Override
    protected void initView(View v) {
        filterView = (TextView) v.findViewById(R.id.filter);
        evaluateView = (TextView) v.findViewById(R.id.evaluate);
        inviteView = (TextView) v.findViewById(R.id.invite);
        shareView = (TextView) v.findViewById(R.id.share);
        feedbackView = (TextView) v.findViewById(R.id.feedback);
        emptyView = (TextView) v.findViewById(R.id.empty);
        listView = (ListView) v.findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = bundle.getString("data");
            action = bundle.getString("action");
            // Taken once, so a recreated view with the same arguments does not reopen the target.
            bundle.remove("action");
        }
        // Created empty before bindData runs, because bindData calls adapter.setActivities
        // directly.
        adapter = new ManagerActivitAdapter(null);
        listView.setAdapter(adapter);
        bindData(data);
        handleAction(action);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same two-run choice list as the factory screen. data holds "店面" and
                // then the distinct activity names, and locationFilter holds "区域" and then the
                // distinct area names, appended after the loop. Example: A@X, B@X and A@Y give
                // [店面, A, B, 区域, X, Y].
                List<FileterType> data = new ArrayList<>();
                List<FileterType> locationFilter = new ArrayList<>();
                Map<String, String> categroyMap = new HashMap<>();
                Map<String, String> areaMap = new HashMap<>();
                FileterType locationFilterType = new FileterType();
                locationFilterType.itemType = 1;
                locationFilterType.value = "区域";
                locationFilter.add(locationFilterType);
                FileterType categroyFilterType = new FileterType();

                categroyFilterType.itemType = 1;
                categroyFilterType.value = "店面";
                data.add(categroyFilterType);
                if (activities != null && activities.size() > 0) {
                    for (int i = 0; i < activities.size(); i++) {
                        if (!categroyMap.containsKey(activities.get(i).activityName)) {
                            FileterType filter = new FileterType();
                            filter.itemType = 3;
                            filter.value = activities.get(i).activityName;
                            data.add(filter);
                            categroyMap.put(filter.value, filter.value);
                        }
                        // Areas have their own map, so an area spelled like an activity name still
                        // gets a location entry.
                        if (!areaMap.containsKey(activities.get(i).areaInfo.name)) {
                            FileterType filter = new FileterType();
                            filter.itemType = 2;
                            filter.value = activities.get(i).areaInfo.name;
                            locationFilter.add(filter);
                            areaMap.put(filter.value, filter.value);
                        }
                    }
                }
                data.addAll(locationFilter);
                // Hands the choices to FilterFragment under the tag "filter" in R.id.filterFrame.
                // The callback gets the selected entries.
                FilterFragment.show(getActivity(), "filter", R.id.filterFrame, data, new Callback<List<FileterType>>() {
                    @Override
                    public void onResult(List<FileterType> result) {
                        // An empty selection shows all activities again.
                        if (result != null && result.size() > 0) {
                            // Order follows the full list, and a value may match an activity name
                            // or an area name, so mixed selections give the union. Example:
                            // selecting B and Y from A@X, B@X and C@Y keeps B@X and C@Y.
                            List<ActivitDetail> activities = new ArrayList<>();
                            for (ActivitDetail detail : ProjectManagerFragment.this.activities) {
                                for (FileterType type : result) {
                                    // The first matching selected value adds the activity, once.
                                    if (type.value.equals(detail.activityName)||type.value.equals(detail.areaInfo.name)) {
                                        activities.add(detail);
                                        break;
                                    }
                                }

                            }
                            adapter.setActivities(activities);
                        } else {
                            adapter.setActivities(ProjectManagerFragment.this.activities);
                        }
                    }
                });
            }
        });
        // Opens the activity list with goFeedback false, the same target as the effectevaluate
        // action.
        evaluateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProjectActivitListActivity.class);
                intent.putExtra("goFeedback", false);
                startActivity(intent);
            }
        });
        inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InviteDetailActivity.class);
                startActivity(intent);
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the ShareAction panel with fixed text for the QQ, WEIXIN and WEIXIN_CIRCLE
                // targets. The listener only logs and shows a toast naming the platform on
                // success, error or cancel.
                new ShareAction(getBaseActivity()).withText("hello")
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onResult(SHARE_MEDIA platform) {
                                LogUtil.logWithTag("plat", "platform" + platform);
                                ToastUtils.show(getBaseActivity(), platform + " 分享成功啦");

                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, Throwable t) {
                                ToastUtils.show(getBaseActivity(), platform + " 分享失败啦");
                                // t may be null, so its message is read only when t is present.
                                if (t != null)
                                    LogUtil.logWithTag("throw", "throw:" + t.getMessage());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform) {
                                ToastUtils.show(getBaseActivity(), platform + " 分享取消了");
                            }
                        }).open();
            }
        });
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goFeedback true matches the uploadpicture action.
                Intent intent = new Intent(getContext(), ProjectActivitListActivity.class);
                intent.putExtra("goFeedback", true);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // There is no header here, so i indexes the adapter directly. The adapter is read
                // from adapterView, so after filtering the click maps to the filtered row.
                Intent intent = new Intent(getContext(), ProjectFeedbackDetailActivity.class);
                intent.putExtra("activit", ((ManagerActivitAdapter)adapterView.getAdapter()).getActivitDetail(i));
                startActivity(intent);
            }
        });
    }

    /**
     * Empty data keeps the previous activities. Setting the parsed list replaces the adapter's
     * contents, which also drops an active filter. Then exactly one of listView and emptyView is
     * left visible.
     */
    private void bindData(String data) {
        if (!TextUtils.isEmpty(data)) {
            activities = JsonUtils.fromJsonList(data, ActivitDetail.class);
        }
        adapter.setActivities(activities);
        if (adapter.getCount() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry for newer JSON; it needs the adapter and the views from initView and initData
     * to exist.
     */
    public void setData(String data) {
        this.data = data;
        bindData(data);
    }

    /**
     * Handles the two known action strings, with the same goFeedback values as the feedback and
     * evaluate buttons; null or any other value does nothing.
     */
    public void handleAction(String action) {
        if ("jianzhikeapp://0/project/uploadpicture".equals(action)) {
            Intent intent = new Intent(getContext(), ProjectActivitListActivity.class);
            intent.putExtra("goFeedback", true);
            startActivity(intent);

        } else if ("jianzhikeapp://0/project/effectevaluate".equals(action)) {
            Intent intent = new Intent(getContext(), ProjectActivitListActivity.class);
            intent.putExtra("goFeedback", false);
            startActivity(intent);

        }
    }

    /**
     * Same row binding as the factory adapter, except that the address shows only storeFrontName
     * and no image is loaded. A null list counts as empty.
     */
    class ManagerActivitAdapter extends BaseAdapter {
        List<ActivitDetail> activities;

        @Override
        public int getCount() {
            return activities != null ? activities.size() : 0;
        }

        public ManagerActivitAdapter(List<ActivitDetail> activities) {
            this.activities = activities;
        }

        public ActivitDetail getActivitDetail(int position) {
            return activities.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getActivitDetail(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflated rows cache their child views in the tag and recycled rows reuse them, so each
         * field is set again on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ManagerActivitViewHolder vh;
            if (convertView == null) {
                vh = new ManagerActivitViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_project_activit, null);
                vh.imageView = (ImageView) convertView.findViewById(R.id.image);
                vh.addressView = (TextView) convertView.findViewById(R.id.address);
                vh.titleView = (TextView) convertView.findViewById(R.id.title);
                vh.sellersView = (TextView) convertView.findViewById(R.id.sellers);
                convertView.setTag(vh);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                vh = (ManagerActivitViewHolder) convertView.getTag();
            }
            ActivitDetail detail = getActivitDetail(position);
            if (detail != null) {
                vh.addressView.setText(detail.storeFrontName);
                vh.titleView.setText(detail.activityName);
                // With no promotions the sellers text is cleared, so a recycled row shows no
                // stale text.
                if (detail.promotionList != null && detail.promotionList.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < detail.promotionList.size(); i++) {
                        if (i > 0) {
                            buffer.append("、");
                        }
                        buffer.append(detail.promotionList.get(i).name);
                    }
                    vh.sellersView.setText(buffer.toString());
                } else {
                    vh.sellersView.setText("");
                }
            }
            return convertView;
        }

        class ManagerActivitViewHolder {
            ImageView imageView;
            TextView titleView;
            TextView addressView;
            TextView sellersView;
        }

        /**
         * Stores the list without copying it and redraws; null shows no rows.
         */
        public void setActivities(List<ActivitDetail> activities) {
            this.activities = activities;
            notifyDataSetChanged();
        }
    }
}
