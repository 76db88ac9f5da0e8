/*
 * Lists the first page of notices and opens a detail screen for the tapped one. initListeners
 * sends an "n_notice" request for pageNum 1. On success, the JSON array reply is turned into
 * NoticeDetail objects and a new NoticeAdapter is set. A tap passes the tapped notice to
 * MineNoticeDetailActivity as a Serializable extra.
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
import com.mivarex.zhongzijianzhi.model.rep.NoticeDetail;
import com.mivarex.zhongzijianzhi.model.req.ListRequest;
import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MineNoticeActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_notice_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        listView = (ListView) findViewById(R.id.listview);
        // The adapter is read back from the list at tap time, so taps can only arrive once
        // loadNotices has installed a NoticeAdapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeAdapter a = (NoticeAdapter) parent.getAdapter();
                Intent intent = new Intent(context, MineNoticeDetailActivity.class);
                // MineNoticeDetailActivity reads this extra with getSerializableExtra under the
                // same "data" key, so both sides must keep that key.
                intent.putExtra("data", a.getNoticeAt(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        loadNotices();
    }

    @Override
    protected String getTitleText() {
        return "通知公告";
    }

    /**
     * Only page 1 is requested. An empty reply leaves the list empty with no message.
     */
    private void loadNotices() {
        ListRequest request =  new ListRequest();
        request.pageNum = 1;

        NetClient.getInstance().sendRequest(context, "n_notice", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // Any element that is not a JSON object throws JSONException, which prints
                        // the trace and skips setting the adapter, so nothing is shown.
                        JSONArray j = new JSONArray(data);
                        ArrayList<NoticeDetail> msgs = new ArrayList<>();
                        for (int i = 0; i < j.length(); i ++) {
                            msgs.add(JsonUtils.fromJson(j.getJSONObject(i), NoticeDetail.class));
                        }

                        listView.setAdapter(new NoticeAdapter(msgs));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }


    /**
     * Keeps the list it is given; getCount treats a null list as empty. getNoticeAt indexes it
     * directly, so positions outside the list throw.
     */
    class NoticeAdapter extends BaseAdapter {
        ArrayList<NoticeDetail> items;

        @Override
        public Object getItem(int position) {
            return getNoticeAt(position);
        }

        public NoticeAdapter(ArrayList<NoticeDetail> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return null != items ? items.size() : 0;
        }

        public NoticeDetail getNoticeAt(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row through the holder in its tag. A new row is inflated from
         * item_mine_notice and scaled once with AutoUtils.auto.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeViewHolder holder;
            if (null == convertView) {
                holder = new NoticeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_notice, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);

                AutoUtils.auto(convertView);
            } else {
                holder = (NoticeViewHolder) convertView.getTag();
            }

            NoticeDetail notice = getNoticeAt(position);
            if (null != notice) {
                holder.nameView.setText(notice.title);
                holder.timeView.setText(DateUtils.formatDate(notice.createTime));
            }

            return convertView;
        }

        class NoticeViewHolder {
            TextView nameView;
            TextView timeView;
        }
    }
}
