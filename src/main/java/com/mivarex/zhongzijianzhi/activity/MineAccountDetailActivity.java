/*
 * Shows two paged lists of wage records, one for salary entries from the "salary" request and one
 * for withdrawals from "withdrawallist", switched by two tab views. The selected tab decides every
 * action. Load-more, pull-to-refresh, reloadCurrentTab and the two load callbacks all check
 * salaryTab or cashTab first. Each tab keeps its own ListRequest as its page cursor and its own
 * cached list. The single adapter shows one of those lists, along with a flag that sets the row
 * format and which detail screen a tap opens. The first load comes from initListeners and reads
 * the tab selection that initData sets.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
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
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.WageDetail;
import com.mivarex.zhongzijianzhi.model.req.ListRequest;
import com.mivarex.zhongzijianzhi.widget.LoadMoreFooterView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MineAccountDetailActivity extends BaseActivity {
    private ListView listView;
    private PtrClassicFrameLayout ptrLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * The last request sent for each tab. loadSalary and loadCash store it here, and load-more
     * steps its pageNum forward on the same object.
     */
    private ListRequest salaryRequest;
    private ListRequest cashRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_account_detail;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void initViews() {
        leftButton = (ImageView) findViewById(R.id.ib_title_left);
        // The tab fields are declared further down in the class; their selected state is the only
        // record of which list is active.
        salaryTab = (TextView) findViewById(R.id.tv_title1);
        cashTab = (TextView) findViewById(R.id.tv_title2);
        bindBackButton();

        listView = (ListView) findViewById(R.id.listview);
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        initLoadMoreView();

        // The first load-more for a tab with no request starts at page 1; after that the page
        // number grows. For example, after a full page 1 of 10 rows, the next load-more asks for
        // page 2 with the same request object.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
                if (salaryTab.isSelected()) {
                    if (null == salaryRequest) {
                        salaryRequest = createListRequest();
                    } else {
                        salaryRequest.pageNum++;
                    }
                    loadSalary(salaryRequest);
                } else {
                    if (null == cashRequest) {
                        cashRequest = createListRequest();
                    } else {
                        cashRequest.pageNum++;
                    }
                    loadCash(cashRequest);
                }
            }
        });

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        // Ties the pull header's last-update time to this activity.
        ptrLayout.setLastUpdateTimeRelateObject(this);
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Unlike reloadCurrentTab, refresh clears the cached list in place and rebinds it
                // at once, so the screen empties before the fetch. The page-1 results are then
                // appended into that now-empty list. If the list is still null, the adapter gets
                // null and shows no rows.
                if (salaryTab.isSelected()) {
                    if (null != salaryDetails) {
                        salaryDetails.clear();
                    }
                    adapter.setData(salaryDetails, true);
                    loadSalary(createListRequest());
                } else {
                    if (null != cashDetails) {
                        cashDetails.clear();
                    }
                    adapter.setData(cashDetails, false);
                    loadCash(createListRequest());
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the list cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
    }

    private TextView salaryTab;
    private TextView cashTab;

    WageDetailAdapter adapter;

    @Override
    protected void initData() {
        // The "isSalary" extra picks the tab shown first; salary records unless it is false.
        boolean isSalary = getIntent().getBooleanExtra("isSalary", true);
        // The two tabs are kept mutually exclusive from the start and by both click handlers.
        salaryTab.setSelected(isSalary);
        cashTab.setSelected(!isSalary);

        salaryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already active does nothing; otherwise the selection
                // swaps and the new tab reloads from page 1.
                if (!salaryTab.isSelected()) {
                    salaryTab.setSelected(true);
                    cashTab.setSelected(false);
                    reloadCurrentTab();
                }
            }
        });
        cashTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cashTab.isSelected()) {
                    cashTab.setSelected(true);
                    salaryTab.setSelected(false);
                    reloadCurrentTab();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is read from what the adapter shows, which until the new tab's
                // first page arrives is still the previous tab's list.
                if (adapter.isSalary) {
                    Intent intent = new Intent(context, SalaryDetailActivity.class);
                    // Header rows are subtracted to get an adapter index. With no header, position
                    // 3 maps to item 3; with one header, position 1 maps to item 0.
                    intent.putExtra("detail", adapter.getItemAt(position - listView.getHeaderViewsCount()));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, CashDetailActivity.class);
                    intent.putExtra("detail", adapter.getItemAt(position - listView.getHeaderViewsCount()));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Each tab's list is null until its first successful page, and reloadCurrentTab resets it to
     * null. The adapter holds the same list object, so appending to it also changes what the
     * adapter shows.
     */
    List<WageDetail> salaryDetails;
    List<WageDetail> cashDetails;

    @Override
    protected void initListeners() {
        // The adapter starts with no list, so getCount is 0 until the first page arrives.
        adapter = new WageDetailAdapter(null);
        listView.setAdapter(adapter);
        reloadCurrentTab();
    }

    private ListRequest createListRequest() {
        ListRequest request = new ListRequest();
        // Every new request starts at page 1 with 10 rows per page; load-more fullness is judged
        // against this pageSize.
        request.pageNum = 1L;
        request.pageSize = 10L;
        return request;
    }

    public void initLoadMoreView() {
        LoadMoreFooterView footerView = new LoadMoreFooterView(context);
        // The footer starts hidden and is registered both as the load-more view and as its UI
        // handler.
        footerView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);
    }

    private void loadSalary(final ListRequest request) {
        // Stored so that a later load-more increments this same request, including one created by
        // refresh or reload.
        salaryRequest = request;
        NetClient.getInstance().sendRequest(context, "salary", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int statusCode, String responseData) {
                // The refresh spinner is stopped before the tab check, so it also stops when the
                // response is dropped.
                ptrLayout.refreshComplete();
                if (!salaryTab.isSelected()) {
                    // The user has switched to the withdrawal tab since; its own request fills the
                    // list, and coming back to this tab reloads it.
                    return;
                }
                if (!TextUtils.isEmpty(responseData)) {
                    List<WageDetail> datas = JsonUtils.fromJsonList(responseData, WageDetail.class);
                    if (datas != null) {
                        // a full page means more may follow
                        loadMoreContainer.loadMoreFinish(datas.isEmpty(), datas.size() == request.pageSize);
                        // After a reload the list is null, so page 1 becomes the list itself;
                        // later pages are appended to it.
                        if (null == salaryDetails) {
                            salaryDetails = datas;
                        } else {
                            salaryDetails.addAll(datas);
                        }

                        adapter.setData(salaryDetails, true);
                    } else {
                        // A response that parses to null, or an empty response, ends loading the
                        // same way as a failure.
                        loadMoreContainer.loadMoreFinish(true, true);
                    }
                } else {
                    loadMoreContainer.loadMoreFinish(true, true);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ptrLayout.refreshComplete();
                // A failed request also stops the refresh spinner and ends the load-more state, so
                // the spinners never hang. The page is stepped back, so the next load-more asks
                // for the failed page again.
                request.pageNum--;
                loadMoreContainer.loadMoreFinish(true, true);
            }
        });
    }

    private void loadCash(final ListRequest request) {
        // Mirrors loadSalary, using the withdrawal request, cashTab and cashDetails, and binding
        // the adapter with the withdrawal flag.
        cashRequest = request;
        NetClient.getInstance().sendRequest(context, "withdrawallist", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int statusCode, String responseData) {
                ptrLayout.refreshComplete();
                // A response that arrives after switching to the salary tab is dropped, as in
                // loadSalary.
                if (!cashTab.isSelected()) {
                    return;
                }
                if (!TextUtils.isEmpty(responseData)) {
                    List<WageDetail> datas = JsonUtils.fromJsonList(responseData, WageDetail.class);
                    if (datas != null) {
                        loadMoreContainer.loadMoreFinish(datas.isEmpty(), datas.size() == request.pageSize);
                        if (null == cashDetails) {
                            cashDetails = datas;
                        } else {
                            cashDetails.addAll(datas);
                        }

                        adapter.setData(cashDetails, false);
                    } else {
                        loadMoreContainer.loadMoreFinish(true, true);
                    }
                } else {
                    loadMoreContainer.loadMoreFinish(true, true);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ptrLayout.refreshComplete();
                // Steps the page back so the next load-more repeats the failed page.
                request.pageNum--;
                loadMoreContainer.loadMoreFinish(true, true);
            }
        });
    }

    /**
     * Called for the first load and on tab switch: drops the cached rows of the selected tab and
     * refetches page 1.
     * The adapter is only rebound when that fetch succeeds, so the previous tab's rows stay on
     * screen until then. The rows are dropped rather than cleared in place, because the adapter
     * may still be showing that very list.
     */
    private void reloadCurrentTab() {
        if (salaryTab.isSelected()) {
            salaryDetails = null;

            loadSalary(createListRequest());
        } else {
            cashDetails = null;
            loadCash(createListRequest());
        }
    }


    class WageDetailAdapter extends BaseAdapter {
        /**
         * The activity's own list for the active tab, not a copy; it can be null.
         */
        List<WageDetail> items;

        @Override
        public Object getItem(int i) {
            return getItemAt(i);
        }

        /**
         * Set together with the list in setData; it picks the row format in getView and which
         * detail screen a row tap opens.
         */
        boolean isSalary;

        public WageDetailAdapter(List<WageDetail> list) {
            items = list;
        }

        public void setData(List<WageDetail> list, boolean isSalary) {
            items = list;
            this.isSalary = isSalary;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (items != null) ? items.size() : 0;
        }

        public WageDetail getItemAt(int position) {
            // No bounds check; callers pass positions that come from the list itself.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are looked up by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated only when none is recycled; the holder rides on the
            // view's tag so reused rows skip the findViewById calls.
            WageRecordViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_wages_record, null);
                holder = new WageRecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (WageRecordViewHolder) convertView.getTag();
            }

            holder.bindDetail(getItemAt(position), isSalary);
            return convertView;
        }
    }

    private class WageRecordViewHolder {
        private View itemView;
        TextView descText;
        TextView timeText;
        TextView moneyText;

        public WageRecordViewHolder(View view) {
            itemView = view;
            bindViews();
        }

        protected void bindViews() {
            descText = (TextView) itemView.findViewById(R.id.desc);
            timeText = (TextView) itemView.findViewById(R.id.time);
            moneyText = (TextView) itemView.findViewById(R.id.money);
        }

        /**
         * The sign is chosen from the text of wages. A salary of 150 shows "+150" with the
         * color_1e8c22 color, and a salary of -20 shows "-20" with color_d52c2a. A withdrawal of
         * 50 always shows "-50" with color_0e79dc. A null detail leaves the recycled row's old
         * text in place.
         */
        public void bindDetail(WageDetail detail, boolean isSalary) {
            if (null != detail) {
                descText.setText(detail.title);
                timeText.setText(DateUtils.formatMillis(detail.createTime));
                String wages = String.valueOf(detail.wages);
                moneyText.setText(String.format(isSalary ? (wages.indexOf('-') > -1 ? "%s" : "+%s") : "-%s", wages));

                if (isSalary && wages.indexOf('-') == -1) {
                    moneyText.setTextColor(getResources().getColor(R.color.color_1e8c22));
                } else if (isSalary && wages.indexOf('-') > -1) {
                    moneyText.setTextColor(getResources().getColor(R.color.color_d52c2a));
                } else {
                    //提现
                    moneyText.setTextColor(getResources().getColor(R.color.color_0e79dc));
                }
            }

        }
    }
}
