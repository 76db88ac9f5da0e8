/*
 * Shows a paged list of invitation records under a header holding the user's invitation code, with
 * pull-to-refresh and load-more. The request field carries the paging state: resetRequest builds
 * page 1 of size 10, load-more advances pageNum, and refresh clears the adapter and resets the
 * request. Every path ends in loadInviteDetails, which posts the request, fills the header,
 * appends the returned page to the adapter and tells the load-more container whether the list is
 * empty and whether more pages may follow. The first page is requested from initListeners, where
 * request is still null and gets created on demand.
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
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.Account;
import com.mivarex.zhongzijianzhi.model.rep.InviteDetail;
import com.mivarex.zhongzijianzhi.model.req.InviteDetailRequest;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.widget.LoadMoreFooterView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteDetailActivity extends BaseActivity {

    private PtrClassicFrameLayout refreshLayout;
    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private InviteAdapter adapter;
    /**
     * Current paging state; pageNum is the page most recently asked for, and it is stepped back
     * when a load fails.
     */
    private InviteDetailRequest request;
    private TextView inviteCodeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_detail;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        listView = (ListView) findViewById(R.id.listview);
        // On older Android versions addHeaderView must come before setAdapter, which happens in
        // initData.
        addHeaderView();
        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
        setupLoadMoreView();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The page is advanced before the request is sent; a failed request steps it back.
                request.pageNum++;
                loadInviteDetails();
            }
        });
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing first means the refreshed page replaces the list instead of being
                // appended after the old rows.
                adapter.clearItems();
                resetRequest();
                loadInviteDetails();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    private void addHeaderView() {
        View header = LayoutInflater.from(context).inflate(R.layout.view_invite_detail_header, null);
        inviteCodeView = (TextView) header.findViewById(R.id.invite_code);
        listView.addHeaderView(header);
    }

    /**
     * type is 1 when the logged-in account's roleId equals the CU_XIAO_YUAN type and 0 otherwise;
     * getAccount's result is used without a null check, so an account must be present.
     */
    private void resetRequest() {
        request = new InviteDetailRequest();
        request.pageNum = 1;
        request.pageSize = 10;
        request.type = LoginManager.getInstance().getAccount(getApplicationContext()).roleId
                == Account.USER_TYPE.CU_XIAO_YUAN.getType() ? 1 : 0;
    }

    @Override
    protected void initData() {
        // The adapter starts without a list; the first addItems adopts the parsed list itself.
        adapter = new InviteAdapter(null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        // request is null on this first call, so loadInviteDetails creates page 1 before sending.
        loadInviteDetails();
    }

    @Override
    protected String getTitleText() {
        return "邀请详情";
    }

    public void setupLoadMoreView() {
        final LoadMoreFooterView footerView = new LoadMoreFooterView(context);
        // Starts hidden; the same footer is also registered as the UI handler for load-more state
        // changes.
        footerView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(footerView);
        loadMoreContainer.setLoadMoreUIHandler(footerView);
    }

    private void loadInviteDetails() {
        if (request == null) {
            resetRequest();
        }
        NetClient.getInstance().sendRequest(context, "invoication_detail", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int resultCode, String result) {
                // Called on every response, since the same load serves both a pull-to-refresh and
                // a load-more.
                refreshLayout.refreshComplete();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json != null) {
                            // The header code is rewritten from each page's response, not only the
                            // first.
                            inviteCodeView.setText(json.optString("invitationCode"));
                            ArrayList<InviteDetail> details = JsonUtils.fromJsonList(json.optString("list"), InviteDetail.class);
                            if (details != null && details.size() > 0) {
                                // The first argument is always false in this branch because the
                                // page has items. hasMore is true only for a full page, so with
                                // pageSize 10 a page of 10 expects more and a page of 7 ends
                                // loading.
                                loadMoreContainer.loadMoreFinish(
                                        details.isEmpty(), details.size() == request.pageSize);
                                adapter.addItems(details);
                            } else {
                                // An empty page or an empty body means there are no more pages. A
                                // failure or a JSON parse error steps the page back and is reported
                                // as (true, true), so the next load-more asks for that page again.
                                loadMoreContainer.loadMoreFinish(adapter.getCount() == 0, false);
                            }
                        } else {
                            loadMoreContainer.loadMoreFinish(true, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        request.pageNum--;
                        loadMoreContainer.loadMoreFinish(true, true);
                    }
                } else {
                    loadMoreContainer.loadMoreFinish(adapter.getCount() == 0, false);
                }
            }

            @Override
            public void onFailure(int resultCode, String result) {
                refreshLayout.refreshComplete();
                // If the very first load fails, pageNum drops from 1 to 0, and the next load-more
                // raises it back to 1.
                request.pageNum--;
                loadMoreContainer.loadMoreFinish(true, true);
            }
        });
    }

    /**
     * The list handed in, or the first one given to addItems, is kept by reference, and later
     * pages are added into it.
     */
    class InviteAdapter extends BaseAdapter {
        ArrayList<InviteDetail> items;

        public InviteAdapter(ArrayList<InviteDetail> items) {
            this.items = items;
        }

        public void addItems(ArrayList<InviteDetail> items) {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // With no list yet the count is 0, so only the header shows.
            return items != null ? items.size() : 0;
        }

        public void clearItems() {
            if (items != null) {
                // Clearing empties the same list object, so later addItems calls append to it
                // rather than adopt a new one.
                items.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public InviteDetail getItemAt(int position) {
            // ListView offsets positions past the header before calling the adapter, so position
            // indexes items directly.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when no recycled view is given, so AutoUtils.auto runs once
            // per inflated row and the holder spares repeated view lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_record, null);
                holder.descView = (TextView) convertView.findViewById(R.id.desc);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.receiveView = (TextView) convertView.findViewById(R.id.receive);
                convertView.setTag(holder);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final InviteDetail item = getItemAt(position);
            if (item != null) {
                holder.nameView.setText(item.name);
                holder.receiveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                InviteDetail.CompleteState state = item.getState();
                holder.descView.setText(state.getMsg());
                // Both branches set the enabled state because a recycled row still carries the
                // state of the item it showed before.
                if (state == InviteDetail.CompleteState.COMPLETED) {
                    holder.receiveView.setEnabled(true);
                } else {
                    holder.receiveView.setEnabled(false);
                }
            }
            return convertView;
        }

        class ViewHolder {
            TextView descView;
            TextView nameView;
            TextView receiveView;
        }
    }
}
