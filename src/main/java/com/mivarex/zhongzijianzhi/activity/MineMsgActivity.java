/*
 * Shows the first page of the user's messages in a list. initListeners sends a "msg" request for
 * pageNum 1. On success, the JSON array reply is turned into NoticeDetail objects one element at a
 * time, and a new MessageAdapter is installed. Each row shows a title and a formatted creation
 * time, and rows do not respond to taps.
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
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.NoticeDetail;
import com.mivarex.zhongzijianzhi.model.req.ListRequest;
import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MineMsgActivity extends BaseActivity {
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_msg_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        loadMessages();
    }

    @Override
    protected String getTitleText() {
        return "消息中心";
    }

    /**
     * Only page 1 is ever requested. An empty reply leaves the list untouched.
     */
    private void loadMessages() {
        ListRequest request =  new ListRequest();
        request.pageNum = 1;

        NetClient.getInstance().sendRequest(context, "msg", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // Every element must be a JSON object. Otherwise getJSONObject throws, the
                        // trace is printed, and no adapter is set, so one bad element drops the
                        // whole list.
                        JSONArray j = new JSONArray(data);
                        ArrayList<NoticeDetail> msgs = new ArrayList<>();
                        for (int i = 0; i < j.length(); i ++) {
                            msgs.add(JsonUtils.fromJson(j.getJSONObject(i), NoticeDetail.class));
                        }

                        // A new adapter replaces any earlier one, so the list always reflects the
                        // latest successful reply.
                        listView.setAdapter(new MessageAdapter(msgs));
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
     * directly, so the position must be in range.
     */
    class MessageAdapter extends BaseAdapter {
        ArrayList<NoticeDetail> items;

        @Override
        public Object getItem(int position) {
            return getNoticeAt(position);
        }

        public MessageAdapter(ArrayList<NoticeDetail> items) {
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
         * Rows are recycled through the holder stored as the view's tag. Only newly inflated rows
         * go through AutoUtils.auto, since recycled ones were scaled when first built.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            if (null == convertView) {
                holder = new MessageViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_mine_notice, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);

                AutoUtils.auto(convertView);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            NoticeDetail notice = getNoticeAt(position);
            if (null != notice) {
                holder.nameView.setText(notice.title);
                holder.timeView.setText(DateUtils.formatDate(notice.createTime));
            }

            return convertView;
        }

        class MessageViewHolder {
            TextView nameView;
            TextView timeView;
        }
    }
}
