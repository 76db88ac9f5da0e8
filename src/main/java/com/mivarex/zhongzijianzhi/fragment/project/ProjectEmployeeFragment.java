/*
 * Shows one project's summary (name, store, master control and work hours) and a list of its
 * project data entries, parsed from a JSON string. The JSON comes from the "data" argument in
 * initData or later from setDataJson. The buttons open the check-in, calendar, sales report,
 * leave, photo feedback and more-projects screens, and most of them pass the parsed
 * ProjectResponse under "data". An "action" argument is handled once, right after binding, so the
 * screen it opens receives the parsed project.
 */
package com.mivarex.zhongzijianzhi.fragment.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.activity.AskingLeaveActivity;
import com.mivarex.zhongzijianzhi.activity.CheckinActivity;
import com.mivarex.zhongzijianzhi.activity.MoreProjectListActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectCalendarActivity;
import com.mivarex.zhongzijianzhi.activity.ProjectFeedbackActivity;
import com.mivarex.zhongzijianzhi.activity.SalesReportActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.constant.TypeLabels;
import com.mivarex.zhongzijianzhi.model.rep.ActivitDetail;
import com.mivarex.zhongzijianzhi.model.rep.ProjectDetail;
import com.mivarex.zhongzijianzhi.model.rep.ProjectResponse;
import com.mivarex.zhongzijianzhi.model.rep.SellerDetail;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectEmployeeFragment extends BaseFragment {
    TextView projectValue;
    TextView storeValue;
    TextView controlValue;
    TextView timeValue;
    TextView signButton;
    TextView leaveButton;
    TextView pictureButton;
    TextView reportButton;
    TextView moreButton;
    ListView projectList;
    /**
     * Set only by bindData; an empty or missing JSON leaves the previous value in place.
     */
    ProjectResponse project;

    /**
     * Holds the argument's action until handleAction runs; the argument itself is removed.
     */
    String action;
    String dataJson;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_project_employee;
    }

    @Override
    protected void initView(View view) {
        projectValue = (TextView) view.findViewById(R.id.project_value);
        storeValue = (TextView) view.findViewById(R.id.store_value);
        controlValue = (TextView) view.findViewById(R.id.control_value);
        timeValue = (TextView) view.findViewById(R.id.time_value);
        signButton = (TextView) view.findViewById(R.id.sign);
        leaveButton = (TextView) view.findViewById(R.id.leave);
        pictureButton = (TextView) view.findViewById(R.id.picture);
        reportButton = (TextView) view.findViewById(R.id.report);
        moreButton = (TextView) view.findViewById(R.id.project_more);
        projectList = (ListView) view.findViewById(R.id.project_listview);

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no project bound yet there is nothing to sign in to.
                if (project == null) {
                    return;
                }
                Intent intent = new Intent(getBaseActivity(), CheckinActivity.class);
                // Passes only the project id under "projectId", whereas the signin action in
                // handleAction passes the whole project under "data".
                intent.putExtra("projectId", project.id);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), ProjectCalendarActivity.class);
                // Passes the project as currently bound, including when none has been bound yet.
                intent.putExtra("data", project);
                startActivity(intent);
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), SalesReportActivity.class);
                intent.putExtra("data", project);
                startActivity(intent);
            }
        });

        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AskingLeaveActivity.class);
                intent.putExtra("data", project);
                startActivity(intent);
            }
        });

        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a single-seller ActivitDetail from the project so the feedback screen can
                // show it with its image-only flag set; with no project bound yet it does nothing.
                if (project == null) {
                    return;
                }
                ActivitDetail activit = new ActivitDetail();
                activit.activityId = project.id;
                activit.storeFrontName = project.storeFrontName;
                activit.storeFrontId = project.storeFrontId;
                activit.activityName = project.name;
                List<SellerDetail> details = new ArrayList<>();
                SellerDetail sellerDetail = new SellerDetail();
                sellerDetail.name = project.masterControlName;
                details.add(sellerDetail);
                activit.userList = details;


                Intent intent = new Intent(getBaseActivity(), ProjectFeedbackActivity.class);
                intent.putExtra("activit", activit);
                // The feedback screen also receives the "onlyImg" flag set to true.
                intent.putExtra("onlyImg", true);
                startActivity(intent);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MoreProjectListActivity.class);
                // Opens the project list screen with no extras.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle!=null) {
            // getString yields null when a key is absent, and bindData and handleAction both
            // accept null.
            dataJson = bundle.getString("data");
            action = bundle.getString("action");
            // The action is taken once; a recreated view with the same arguments does not run it
            // again.
            bundle.remove("action");
        }
        // Binding runs before the action so that handleAction's intents carry the parsed project.
        bindData(dataJson);
        handleAction(action);
    }

    private void bindData(String data) {
        if (!TextUtils.isEmpty(data)) {
            // Parsed into a fresh object each time; if the JSON is empty, whatever project was
            // bound before stays.
            project = JsonUtils.fromJson(data, ProjectResponse.class);
        }

        if (project!=null) {
            // A project without a data list keeps any adapter set by an earlier bind.
            if (project.projectDataList!=null) {
                projectList.setAdapter(new ProjectAdapter(project.projectDataList));
            }

            projectValue.setText(project.name);
            storeValue.setText(project.storeFrontName);
            controlValue.setText(project.masterControlName);
            // Joins start and end times with "~", for example "09:00~18:00"; a width of 1 pads
            // nothing for non-empty values.
            timeValue.setText(String.format("%1s~%2s", project.workStartTime, project.workEndTime));
        }
    }

    /**
     * Binds immediately, so the views from initView must already exist whenever the JSON parses to
     * a project.
     */
    public void setDataJson(String data) {
        this.dataJson = data;
        bindData(data);
    }

    class ProjectAdapter extends BaseAdapter {
        ArrayList<ProjectDetail> projects;

        @Override
        public Object getItem(int position) {
            return getProject(position);
        }

        public ProjectAdapter(ArrayList<ProjectDetail> projects) {
            this.projects = projects;
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty list rather than failing.
            return projects!=null?projects.size():0;
        }

        public ProjectDetail getProject(int position) {
            return projects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ProjectItemHolder holder;
            // Recycled rows reuse the holder stored in the tag; new rows inflate the layout and
            // are scaled by AutoUtils once.
            if (view==null) {
                holder = new ProjectItemHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_project_list, null);
                holder.nameView = (TextView) view.findViewById(R.id.desc);
                holder.tagView = (TextView) view.findViewById(R.id.tag);
                view.setTag(holder);

                AutoUtils.auto(view);
            } else {
                holder = (ProjectItemHolder) view.getTag();
            }
            ProjectDetail project = getProject(position);
            if (project != null) {
                holder.nameView.setText(project.name);
                // Both branches set visibility because recycled rows keep the tag state of the row
                // they last showed; the label text comes from TypeLabels for the kind code.
                if (!TextUtils.isEmpty(project.kind)) {
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText(TypeLabels.getTypeLabel(project.kind));
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        class ProjectItemHolder {
            TextView tagView;
            TextView nameView;
        }
    }

    /**
     * Matches the action against two exact URI strings and does nothing for any other value,
     * including null. Both matches start their screen with the bound project under "data".
     */
    public void handleAction(String action) {
        if ("jianzhikeapp://2/project/signin".equals(action)) {
            Intent intent = new Intent(getBaseActivity(), CheckinActivity.class);
            intent.putExtra("data", project);
            startActivity(intent);
        } else if ("jianzhikeapp://2/project/salesreport".equals(action)) {
            Intent intent = new Intent(getBaseActivity(), SalesReportActivity.class);
            intent.putExtra("data", project);
            startActivity(intent);
        }
    }
}
