/*
 * Shows a project screen built from one JSON string: a header holding a project list, a "more"
 * link and a filter button, above a list of activities. The string comes from the "data" argument
 * in initData, or later from setData. bindData parses it into a ProjectResponse kept in response,
 * whose activity list is kept in activities and handed to a new ActivitAdapter. The filter button
 * builds choices from activities; when FilterFragment reports a selection, a filtered copy is
 * swapped into the same adapter, and an empty selection restores the full list. initData and
 * bindData use the list and header views that initView finds, so those views must exist first.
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
import com.mivarex.zhongzijianzhi.activity.MoreProjectListActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectActivitListActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectFeedbackDetailActivity;
import com.mivarex.zhongzijianzhi.constant.TypeLabels;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.fragment.FilterFragment;
import com.mivarex.zhongzijianzhi.helper.PhotoUtils;
import com.mivarex.zhongzijianzhi.model.FileterType;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.mivarex.zhongzijianzhi.model.rep.ProjectDetail;
import com.mivarex.zhongzijianzhi.model.rep.ProjectResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectFactoryFragment extends BaseFragment {
    /**
     * Last JSON string received, either from the arguments or from setData.
     */
    String data;
    ListView listView;
    /**
     * Last parsed response. It stays unchanged when a later string is empty, and the "more" button
     * does nothing while it is null.
     */
    ProjectResponse response;
    ListView projectListView;
    View emptyView;
    TextView emptyInfoView;
    /**
     * Full, unfiltered activity list from response. Filter choices are built from it, filtered
     * lists are copied out of it, and it is restored when the selection is empty.
     */
    ArrayList<ActivitDetail> activities;
    /**
     * Replaced by every bindData call that has a response, so the filter and click handlers always
     * use the latest instance.
     */
    ActivitAdapter adapter;
    TextView moreButton;
    TextView filterView;
    /**
     * One-shot deep-link style action read from the arguments and passed to handleAction.
     */
    String action;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_factory;
    }

    @Override
    protected void initView(View v) {
        listView = (ListView) v.findViewById(R.id.listview);
        // The header is added here, before bindData sets an adapter, so it occupies position 0 of
        // listView and shifts every activity row down by one.
        initHeaderView();

    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            data = bundle.getString("data");
            action = bundle.getString("action");
            // Taken once, so a recreated view with the same arguments does not start it again.
            bundle.remove("action");
        }
        // With no arguments data stays null, so bindData shows the empty states unless a response
        // was parsed earlier.
        bindData(data);
        // handleAction does nothing for null or unknown values.
        handleAction(action);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // ListView positions include header rows; with the one header, a click on the
                // first activity gives i = 1 and position 0.
                int position = i - listView.getHeaderViewsCount();
                // a click on the header view has no activity entry behind it
                if (position < 0) {
                    return;
                }
                Intent intent = new Intent(getContext(), ProjectFeedbackDetailActivity.class);
                // The lookup goes through the adapter's current list, so after filtering the
                // position indexes the filtered activities, not the field activities.
                intent.putExtra("activit", adapter.getActivitDetail(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Inflates the header, keeps its child views in fields that bindData toggles, attaches it to
     * listView, and wires the "more" and filter buttons.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.headerview_project_factory, null);
        moreButton = (TextView) headerView.findViewById(R.id.project_more);
        filterView = (TextView) headerView.findViewById(R.id.filter);
        emptyInfoView = (TextView) headerView.findViewById(R.id.info_empty);
        emptyView = headerView.findViewById(R.id.project_empty);
        projectListView = (ListView) headerView.findViewById(R.id.project_listview);
        listView.addHeaderView(headerView);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens until a response has been parsed. The target screen is started
                // without extras.
                if (response != null) {
                    Intent intent = new Intent(getBaseActivity(), MoreProjectListActivity.class);
                    startActivity(intent);
                }
            }
        });
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices are built as two runs. data starts with an itemType 1 entry "店面"
                // followed by one itemType 3 entry per distinct activity name, and locationFilter
                // starts with an itemType 1 entry "区域" followed by one itemType 2 entry per
                // distinct area name; locationFilter is appended after the loop. Example:
                // activities A@X, B@X and A@Y give [店面, A, B, 区域, X, Y].
                List<FileterType> data = new ArrayList<>();
                List<FileterType> locationFilter = new ArrayList<>();
                // Both maps serve only as seen-sets for de-duplication; their values are never
                // read.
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
                        // Names and areas have a map each, so an area whose name equals an
                        // activity name is still listed as a location filter.
                        if (!categroyMap.containsKey(activities.get(i).activityName)) {
                            FileterType filter = new FileterType();
                            filter.itemType = 3;
                            filter.value = activities.get(i).activityName;
                            data.add(filter);
                            categroyMap.put(filter.value, filter.value);
                        }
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
                // Passes the built choices to FilterFragment under the tag "filter" with container
                // R.id.filterFrame. The callback receives the selected entries.
                FilterFragment.show(getActivity(), "filter", R.id.filterFrame, data, new Callback<List<FileterType>>() {
                    @Override
                    public void onResult(List<FileterType> result) {
                        // An empty or null selection restores all activities.
                        if (result != null && result.size() > 0) {
                            // The filtered list keeps the order of the full list. A selected value
                            // may match either an activity name or an area name, so choosing names
                            // and areas together gives their union. Example: with A@X, B@X and
                            // C@Y, selecting B and Y keeps B@X and C@Y.
                            List<ActivitDetail> activities = new ArrayList<>();
                            for (ActivitDetail detail : ProjectFactoryFragment.this.activities) {
                                for (FileterType type : result) {
                                    // An activity is added once, for the first selected value that
                                    // matches, even when both its name and its area are chosen.
                                    if (type.value.equals(detail.activityName)||type.value.equals(detail.areaInfo.name)) {
                                        activities.add(detail);
                                        break;
                                    }
                                }

                            }
                            // Only the adapter's list changes; the field activities stays whole,
                            // so the next filter again starts from every activity.
                            adapter.setActivities(activities);
                        } else {
                            adapter.setActivities(ProjectFactoryFragment.this.activities);
                        }
                    }
                });
            }
        });
    }

    /**
     * Parses data only when it is non-empty, then refreshes the header and the list from response.
     * An empty or null string leaves response as it was, so the previous response is bound again;
     * while response is still null, every empty state is shown.
     */
    private void bindData(String data) {
        if (!TextUtils.isEmpty(data)) {
            response = JsonUtils.fromJson(data, ProjectResponse.class);
        }
        if (response != null) {
            activities = response.directorActivityResList;
            // A fresh adapter is set on each bind, which drops any filter applied before.
            adapter = new ActivitAdapter(activities);
            listView.setAdapter(adapter);
            // emptyView sits inside the header, so it appears above the activity rows rather than
            // replacing the list.
            if (adapter.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Project rows go into the header's inner projectListView; when there are none,
            // emptyInfoView is shown in its place.
            if (response.projectDataList != null && response.projectDataList.size() > 0) {
                projectListView.setVisibility(View.VISIBLE);
                emptyInfoView.setVisibility(View.GONE);
                projectListView.setAdapter(new ProjectDetailAdapter(response.projectDataList));
            } else {
                projectListView.setVisibility(View.GONE);
                emptyInfoView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            projectListView.setVisibility(View.GONE);
            emptyInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for newer JSON after creation. It relies on initView having run, because
     * bindData touches the header views.
     */
    public void setData(String data) {
        this.data = data;
        bindData(data);
    }

    /**
     * Opens ProjectActivitListActivity for the two known action strings. goFeedback is true for
     * the uploadpicture action and false for the effectevaluate action; null or any other value
     * does nothing.
     */
    public void handleAction(String action) {
        if ("jianzhikeapp://3/project/uploadpicture".equals(action)) {
            Intent intent = new Intent(getContext(), ProjectActivitListActivity.class);
            intent.putExtra("goFeedback", true);
            startActivity(intent);

        } else if ("jianzhikeapp://3/project/effectevaluate".equals(action)) {
            Intent intent = new Intent(getContext(), ProjectActivitListActivity.class);
            intent.putExtra("goFeedback", false);
            startActivity(intent);

        }
    }

    /**
     * Adapter over a replaceable list of ActivitDetail rows, where a null list counts as empty.
     * Each row shows an image, a title, the store front with its area, and the joined promotion
     * names.
     */
    class ActivitAdapter extends BaseAdapter {
        List<ActivitDetail> activities;

        @Override
        public int getCount() {
            return activities != null ? activities.size() : 0;
        }

        public ActivitAdapter(List<ActivitDetail> activities) {
            this.activities = activities;
        }

        /**
         * There is no range check; callers pass positions already adjusted for the header.
         */
        public ActivitDetail getActivitDetail(int position) {
            return activities.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getActivitDetail(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id given to click listeners carries nothing.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActivitViewHolder vh;
            // A new row is inflated and its child views are cached in the tag; a recycled row
            // reuses the cached holder, so every field must be set again on each bind.
            if (convertView == null) {
                vh = new ActivitViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_project_activit, null);
                vh.imageView = (ImageView) convertView.findViewById(R.id.image);
                vh.addressView = (TextView) convertView.findViewById(R.id.address);
                vh.titleView = (TextView) convertView.findViewById(R.id.title);
                vh.sellersView = (TextView) convertView.findViewById(R.id.sellers);
                convertView.setTag(vh);
                // Runs only for freshly inflated rows, not for recycled ones.
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                vh = (ActivitViewHolder) convertView.getTag();
            }
            ActivitDetail detail = getActivitDetail(position);
            if (detail != null) {
                // The address line is "storeFrontName | area name", for example "Shop 1 | North".
                vh.addressView.setText(detail.storeFrontName + " | " + detail.areaInfo.name);
                vh.titleView.setText(detail.activityName);
                // With no promotions the text is cleared, so a recycled row does not show the
                // previous row's sellers.
                if (detail.promotionList != null && detail.promotionList.size() > 0) {
                    // Promotion names are joined with "、"; for example, names P and Q give "P、Q".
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
                // The image is loaded on every bind, so recycled rows get the current row's
                // picture.
                PhotoUtils.loadImage(getContext(), detail.imgUrl, vh.imageView);
            }
            return convertView;
        }

        class ActivitViewHolder {
            ImageView imageView;
            TextView titleView;
            TextView addressView;
            TextView sellersView;
        }

        /**
         * Stores the given list without copying it and redraws the rows; null shows no rows.
         */
        public void setActivities(List<ActivitDetail> activities) {
            this.activities = activities;
            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the header's project list. Each row shows the project name and, when kind is
     * non-empty, a tag label taken from TypeLabels.getTypeLabel.
     */
    class ProjectDetailAdapter extends BaseAdapter {
        ArrayList<ProjectDetail> details;

        public ProjectDetailAdapter(ArrayList<ProjectDetail> details) {
            this.details = details;
        }

        public int getCount() {
            return details != null ? details.size() : 0;
        }

        public ProjectDetail getProjectDetail(int position) {
            return details.get(position);
        }

        public Object getItem(int position) {
            return getProjectDetail(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ProjectViewHolder vh;
            if (convertView == null) {
                vh = new ProjectViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_project_list, null);
                vh.descView = (TextView) convertView.findViewById(R.id.desc);
                vh.tagView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(vh);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                vh = (ProjectViewHolder) convertView.getTag();
            }
            ProjectDetail detail = getProjectDetail(position);
            if (detail != null) {
                vh.descView.setText(detail.name);
                // The tag is hidden for an empty kind, so a recycled row does not keep an old
                // label.
                if (!TextUtils.isEmpty(detail.kind)) {
                    vh.tagView.setVisibility(View.VISIBLE);
                    vh.tagView.setText(TypeLabels.getTypeLabel(detail.kind));
                } else {
                    vh.tagView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        class ProjectViewHolder {
            TextView descView;
            TextView tagView;
        }
    }
}
