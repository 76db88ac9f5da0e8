/*
 * Shows a paged list of recruitment jobs for one tag passed in as the serializable "data"
 * argument. When the tag is present, initData triggers a refresh 300 ms later. A refresh clears
 * the adapter, resets the request to page 1 with size 10 and the tag's id, and asks for
 * "n_recruitmrnt"; a load-more raises pageNum by one and asks again. Each response is parsed into
 * RecruitmentListDetail and appended to JobAdapter, and the load-more container is told whether
 * the page was empty and whether more may follow. Every job row shows its own tags through a
 * horizontal TagAdapter, and its detail view opens RecruitDetailActivity.
 */
package com.mivarex.zhongzijianzhi.fragment.recruit;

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
import com.mivarex.zhongzijianzhi.activity.RecruitDetailActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentListDetail;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentTagDetail;
import com.mivarex.zhongzijianzhi.model.req.RecruitDetailRequest;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.widget.HorizontalListView;
import com.mivarex.zhongzijianzhi.widget.LoadMoreFooterView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 招聘 - 按标签分页的职位列表
 */

public class RecruitDetailFragment extends BaseFragment {

    /**
     * Query for the current page. It is built by initRequest; load-more raises pageNum and a
     * failure lowers it again.
     */
    private RecruitDetailRequest request;

    private ListView listView;
    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreListViewContainer loadMoreContainer;

    private JobAdapter adapter;

    /**
     * Tag from the arguments whose id filters the list. initRequest reads its id, so it must be
     * set before any request is built.
     */
    private RecruitmentTagDetail tagDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_job_item;
    }

    @Override
    protected void initView(View viewRoot) {
        loadMoreContainer = (LoadMoreListViewContainer) viewRoot.findViewById(R.id.load_more_list_view_container);
        // The footer is installed before the load-more handler so that the container already has
        // its view and UI handler.
        initLoadMoreFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // After page 1 has loaded, the next load-more asks for page 2, and so on.
                request.pageNum += 1;
                requestRecruitList();
            }
        });

        ptrLayout = (PtrClassicFrameLayout) viewRoot.findViewById(R.id.ptr_frame_layout);

        listView = (ListView) viewRoot.findViewById(R.id.listview);

        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing first and resetting to page 1 keeps the refreshed first page from being
                // appended after old rows.
                adapter.clearItems();
                initRequest();
                requestRecruitList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Starts with a null list, so getCount reports 0 until the first appendItems adopts a
        // page's list.
        adapter = new JobAdapter(null);
        listView.setAdapter(adapter);

        // Row taps do nothing; navigation happens through the detail view's own click listener set
        // in getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * Uses one footer view as both the load-more view and its UI handler. It starts hidden until
     * the container drives it.
     */
    public void initLoadMoreFooter() {
        LoadMoreFooterView footerView = new LoadMoreFooterView(getContext());
        footerView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);

    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            // Without a tag no refresh is scheduled, and the list stays empty.
            tagDetail = (RecruitmentTagDetail) getArguments().getSerializable("data");
            if (tagDetail != null) {
                // The delay runs autoRefresh after the view is set up, which goes through
                // onRefreshBegin and loads page 1.
                ptrLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ptrLayout.autoRefresh(true);
                    }
                }, 300);
            }
        }
    }

    /**
     * pageSize 10 is also the threshold used later to decide whether another page may exist.
     */
    private void initRequest() {
        request = new RecruitDetailRequest();
        request.pageNum = 1;
        request.pageSize = 10;
        request.tagId = tagDetail.id;
    }

    private void requestRecruitList() {
        // Builds the page-1 request if none exists yet.
        if (request == null) {
            initRequest();
        }

        NetClient.getInstance().sendRequestWithLoading(getBaseActivity(), "n_recruitmrnt",
                                                       request, new NetClient.NetCallback() {
                    @Override
                    public void onSuccess(int code, String result) {
                        if (!TextUtils.isEmpty(result)) {
                            RecruitmentListDetail listDetail = JsonUtils.fromJson(result, RecruitmentListDetail.class);
                            if (listDetail != null && listDetail.recruitmentListModalList != null) {
                                adapter.appendItems(listDetail.recruitmentListModalList);

                                // Container arguments are empty-result and has-more. For example,
                                // 10 rows with pageSize 10 give (false, true); 7 rows give (false,
                                // false); 0 rows give (true, false).
                                loadMoreContainer.loadMoreFinish(
                                        listDetail.recruitmentListModalList.isEmpty(),
                                        listDetail.recruitmentListModalList.size() >= request.pageSize);
                            } else {
                                // An unparsed body or missing list is reported as empty with
                                // has-more still true.
                                loadMoreContainer.loadMoreFinish(true, true);
                            }
                        }else {
                            loadMoreContainer.loadMoreFinish(true, true);
                        }

                        ptrLayout.refreshComplete();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // The failed page is asked for again by the next load-more.
                        request.pageNum -= 1;
                        // Ends both the pull spinner and the load-more state, whichever one
                        // started the request.
                        ptrLayout.refreshComplete();
                        loadMoreContainer.loadMoreFinish(true, true);
                    }
                }, false);
    }

    /**
     * List adapter for job rows that grows page by page.
     */
    class JobAdapter extends BaseAdapter {

        ArrayList<RecruitmentDetail> items;

        public JobAdapter(ArrayList<RecruitmentDetail> items) {
            this.items = items;
        }

        /**
         * The first call keeps the given list object itself, and later pages are added into that
         * same list.
         */
        public void appendItems(ArrayList<RecruitmentDetail> details) {
            if (this.items == null) {
                items = details;
            } else {
                items.addAll(details);
            }
            notifyDataSetChanged();
        }

        /**
         * Empties the list in place and keeps the same list object for later appends.
         */
        public void clearItems(){
            if (this.items != null) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getJobItem(position);
        }

        public RecruitmentDetail getJobItem(int position) {
            // Position must be within the current list size.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JobViewHolder holder = null;
            // Inflates and scales a row only when no recycled view is offered. Otherwise it reuses
            // the holder stored in the view's tag.
            if (convertView == null) {
                holder = new JobViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_listview, null);
                holder.detailView = (TextView) convertView.findViewById(R.id.detail);
                holder.titleView = (TextView) convertView.findViewById(R.id.desc);
                holder.wagesView = (TextView) convertView.findViewById(R.id.wages);
                holder.tagsView = (HorizontalListView) convertView.findViewById(R.id.tag_gridview);

                convertView.setTag(holder);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                holder = (JobViewHolder) convertView.getTag();
            }

            final RecruitmentDetail item = getJobItem(position);
            if (item != null) {
                holder.titleView.setText(item.title);
                holder.wagesView.setText(item.wages);

                // A recycled row keeps its TagAdapter and only swaps the tag list. A new row gets
                // a fresh adapter.
                if (holder.tagsView.getAdapter() != null && holder.tagsView.getAdapter()
                                                                           instanceof TagAdapter) {
                    ((TagAdapter) holder.tagsView.getAdapter()).setTags(item.tagList);
                } else {
                    holder.tagsView.setAdapter(new TagAdapter(item.tagList));
                }

                // Set again on every bind so the listener opens the item now shown in the row, not
                // the one the view held before recycling.
                holder.detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getBaseActivity(), RecruitDetailActivity.class);
                        intent.putExtra("data", item);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        class JobViewHolder {
            TextView titleView;
            TextView wagesView;
            TextView detailView;

            HorizontalListView tagsView;
        }
    }

    /**
     * Adapter for a job's tag names shown in a row's horizontal list.
     */
    class TagAdapter extends BaseAdapter {

        ArrayList<RecruitmentTagDetail> tags;

        public TagAdapter(ArrayList<RecruitmentTagDetail> tags) {
            this.tags = tags;
        }

        /**
         * Replaces the list reference rather than copying it, then redraws.
         */
        public void setTags(ArrayList<RecruitmentTagDetail> tags) {
            this.tags = tags;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null tag list shows no tags.
            return tags != null ? tags.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getTagItem(position);
        }

        public RecruitmentTagDetail getTagItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagViewHolder holder = null;
            if (convertView == null) {
                holder = new TagViewHolder();
                convertView = LayoutInflater.from(getContext())
                                            .inflate(R.layout.item_home_listview_gridview, null);
                // Only the tag name is shown, in the desc text view.
                holder.nameView = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                holder = (TagViewHolder) convertView.getTag();
            }

            RecruitmentTagDetail item = getTagItem(position);
            if (item != null) {
                holder.nameView.setText(item.name);
            }
            return convertView;
        }

        class TagViewHolder {

            TextView nameView;
        }
    }
}
