/*
 * Shows a paged list of projects with pull-to-refresh and load-more. One shared ProjectRequest
 * carries the page number. requestProjects creates it on first use, the load-more handler raises
 * pageNum before each call, the refresh handler empties the adapter and replaces the request with
 * one at page 1, and a failed request steps pageNum back. Each successful response is parsed into
 * ProjectDetail rows and appended to the adapter, and the load-more container is told whether
 * another page may exist. The first page is requested from initListeners.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.constant.TypeLabels;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.model.rep.ProjectDetail;
import com.mivarex.zhongzijianzhi.model.req.ProjectRequest;
import com.mivarex.zhongzijianzhi.widget.LoadMoreFooterView;
import com.zhy.autolayout.utils.AutoUtils;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 更多项目资料
 */
public class MoreProjectListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_project;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    private ListView listView;
    private ProjectListAdapter adapter;
    private LoadMoreListViewContainer loadMoreContainer;
    private PtrClassicFrameLayout refreshLayout;

    @Override
    protected void initViews() {
        bindBackButton();
        //初始化列表
        listView = (ListView) findViewById(R.id.listview);
        //初始化更多加载
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        initLoadMoreFooter();
        //设置加载更多的处理
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            // pageNum is raised before the request so that it asks for the next page. If the
            // request fails, onFailure lowers pageNum again.
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                //更多加载，做分页请求网络并加载数据
                //更新页号
                projectRequest.pageNum++;
                //继续请求网络
                requestProjects();
            }
        });
        //初始化下拉刷新
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            // The order matters: rows are cleared and the request is replaced with one at page 1
            // before the request goes out, so the fresh first page replaces the old rows instead
            // of being added after them.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新，由于重置了页号，所以需要重新进行网络请求，并重新加载数据项
                //先清空列表
                adapter.clearItems();
                //然后重置请求
                resetRequest();
                //最后请求网络获取最新项目列表
                requestProjects();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the list content is scrolled to its top, using the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The adapter starts with no backing list. The refresh handler above reads adapter only
        // when a refresh begins, and by then this assignment has run.
        adapter = new ProjectListAdapter(null);
        listView.setAdapter(adapter);
    }

    /**
     * 设置加载更多的尾部视图
     */
    public void initLoadMoreFooter() {
        // The same footer view serves as the container's load-more view and as its UI handler, so
        // the container drives its states. It starts GONE.
        LoadMoreFooterView footerView = new LoadMoreFooterView(context);
        footerView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        //请求项目列表
        requestProjects();
    }

    @Override
    protected String getTitleText() {
        return "项目资料";
    }

    /**
     * items stays null until the first page arrives, and getCount treats null as zero rows.
     */
    class ProjectListAdapter extends BaseAdapter {
        ArrayList<ProjectDetail> items;

        public ProjectListAdapter(ArrayList<ProjectDetail> items) {
            this.items = items;
        }

        public void addItems(ArrayList<ProjectDetail> projectDetails) {
            // With no list yet, the parsed list itself becomes the backing store. Later pages are
            // appended to it.
            if (items == null) {
                items = projectDetails;
            } else {
                items.addAll(projectDetails);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getProjectAt(position);
        }

        public ProjectDetail getProjectAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are addressed by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProjectViewHolder holder;
            // A new row inflates the item layout and keeps its two TextViews in a holder on the
            // view's tag. A recycled row reuses that holder, so AutoUtils.auto scales each row
            // view only once, when it is created.
            if (convertView == null) {
                holder = new ProjectViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_project_list, null);
                holder.descView = (TextView) convertView.findViewById(R.id.desc);
                holder.tagView = (TextView) convertView.findViewById(R.id.tag);
                convertView.setTag(holder);
                AutoUtils.auto(convertView);
            } else {
                holder = (ProjectViewHolder) convertView.getTag();
            }

            ProjectDetail detail = getProjectAt(position);
            if (detail != null) {
                holder.descView.setText(detail.name);
                // A recycled row may still show a tag from an earlier project, so the tag is
                // hidden explicitly when kind is empty. Otherwise the label comes from
                // TypeLabels.getTypeLabel.
                if (!TextUtils.isEmpty(detail.kind)) {
                    holder.tagView.setVisibility(View.VISIBLE);
                    holder.tagView.setText(TypeLabels.getTypeLabel(detail.kind));
                } else {
                    holder.tagView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Empties the list in place and leaves items non-null, so the next addItems appends to the
         * same list.
         */
        public void clearItems() {
            if (items != null) {
                items.clear();
            }

            notifyDataSetChanged();
        }

        class ProjectViewHolder {
            TextView descView;
            TextView tagView;
        }
    }

    /**
     * Paging state shared by load-more, refresh and the response callbacks. It is null until the
     * first request.
     */
    ProjectRequest projectRequest;

    /**
     * Each reset builds a new request at page 1 with 15 rows per page. onSuccess compares the
     * returned row count against this pageSize.
     */
    private void resetRequest() {
        projectRequest = new ProjectRequest();
        //初始化页号
        projectRequest.pageNum = 1;
        //初始化分页大小
        projectRequest.pageSize = 15;
    }

    private void requestProjects() {
        if (projectRequest == null) {
            resetRequest();
        }
        NetClient.getInstance().sendRequest(context, "projectdata", projectRequest, new NetClient.NetCallback() {
            // Worked example with pageSize 15: a page of 15 rows reports that more may follow, and
            // a page of 9 rows reports that no more will. Inside that non-empty branch isEmpty()
            // is false, so the first argument is false. An empty body or an empty parsed list
            // reports no more pages, and it marks the result empty only when the adapter holds no
            // rows at all.
            @Override
            public void onSuccess(int status, String body) {
                //停止刷新动画，
                refreshLayout.refreshComplete();
                //解析返回包体，加载数据
                if (!TextUtils.isEmpty(body)) {
                    //从返回数据中解析项目列表
                    ArrayList<ProjectDetail> projectDetails = JsonUtils.fromJsonList(body, ProjectDetail.class);
                    //加载数据
                    if (projectDetails != null && projectDetails.size() > 0) {
                        //设置是否还有更多
                        loadMoreContainer.loadMoreFinish(projectDetails.isEmpty(), projectDetails.size() == projectRequest.pageSize);
                        //加载数据
                        adapter.addItems(projectDetails);
                    } else {
                        //全部加载完毕
                        loadMoreContainer.loadMoreFinish(adapter.getCount() == 0, false);
                    }
                } else {
                    //全部加载完毕
                    loadMoreContainer.loadMoreFinish(adapter.getCount() == 0, false);
                }
            }

            // Page 1 is never lowered. Passing true, true to loadMoreFinish reports an empty
            // result while still allowing another load, which then asks for the lowered page.
            @Override
            public void onFailure(int status, String err) {
                //停止刷新动画，
                refreshLayout.refreshComplete();
                // The failed page is asked for again by the next load-more.
                if (projectRequest.pageNum > 1) {
                    projectRequest.pageNum--;
                }
                loadMoreContainer.loadMoreFinish(true, true);
            }
        });
    }
}
