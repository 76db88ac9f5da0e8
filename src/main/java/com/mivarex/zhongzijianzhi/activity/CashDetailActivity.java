/*
 * Shows the step-by-step history of one withdrawal. The WageDetail passed as the "detail" extra
 * supplies the bill id, and loadBillHistory posts it to the "billhistory" endpoint. The returned
 * JSON array is parsed into CashDetail entries and handed to CashRecordAdapter, which draws each
 * step as a timeline row. Loading needs initData to have stored wageDetail before initListeners
 * runs; otherwise nothing is requested.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.CashDetail;
import com.mivarex.zhongzijianzhi.model.rep.WageDetail;
import com.mivarex.zhongzijianzhi.model.req.WithdrawalRequest;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashDetailActivity extends BaseActivity {

    private ListView listView;
    /**
     * Serializable extra naming the withdrawal. When it is absent, no history is loaded and the
     * list stays empty.
     */
    private WageDetail wageDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_record_detail;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "提现详情";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        wageDetail = (WageDetail)intent.getSerializableExtra("detail");
    }

    @Override
    protected void initListeners() {
        if (wageDetail != null){
            loadBillHistory();
        }
    }

    private void loadBillHistory(){
        WithdrawalRequest request = new WithdrawalRequest();
        request.billid = wageDetail.id + "";
        NetClient.getInstance().sendRequest(context, "billhistory", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array leaves the list without an adapter, and a parse error is only
                    // printed. In both cases the screen shows no rows.
                    if (jsonArray.length() > 0){
                        ArrayList<CashDetail> items = new ArrayList<>();
                        boolean showRed = false;
                        // Null array elements are skipped. For example, statuses [1, 3, 0] give
                        // two items, because the loop stops at the 3 and drops the 0 after it, and
                        // showRed becomes true. Statuses [0, 1] give two items with showRed false.
                        for (int i =0;i < jsonArray.length();i++){
                            JSONObject item = jsonArray.optJSONObject(i);
                            if (item != null){
                                CashDetail data=JsonUtils.fromJson(item, CashDetail.class);
                                items.add(data);
                                // a status 3 entry ends the history and turns the whole list red
                                if (data.status == 3){
                                    showRed = true;
                                    break;
                                }
                            }
                        }
                        listView.setAdapter(new CashRecordAdapter(items, showRed));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    /**
     * Turns the parsed entries into timeline rows. When isRed is set, every row gets one red
     * style; otherwise each row is styled by its own status.
     */
    class CashRecordAdapter extends BaseAdapter{

        ArrayList<CashDetail> items;
        boolean isRed;

        public CashRecordAdapter(ArrayList<CashDetail> items, boolean isRed){
            this.items = items;
            this.isRed = isRed;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getDetail(position);
        }

        public CashDetail getDetail(int position){
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id; every position reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows inflate item_cash_record, cache their views in a ViewHolder tag, and are
            // scaled by AutoUtils. Recycled rows reuse the tag, so the visual properties below are
            // set again on each call to clear the previous row's state.
            if (convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_cash_record, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.img1);
                holder.dividerView = (ImageView) convertView.findViewById(R.id.img2);
                holder.descView = (TextView) convertView.findViewById(R.id.desc);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
                AutoUtils.auto(convertView);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            CashDetail item = getDetail(position);
            holder.titleView.setText(item.title);
            // The description is hidden first and shown again below only for a non-empty text, so
            // a recycled row does not keep an old description.
            holder.descView.setVisibility(View.GONE);
            if (isRed){
                holder.timeView.setVisibility(View.VISIBLE);
                holder.titleView.setTextColor(getResources().getColor(R.color.color_d52c2a));
                // In the red style the last row gets the red2 icon and earlier rows get red1. With
                // three items, rows 0 and 1 show red1 and row 2 shows red2.
                holder.iconView.setImageResource(position == (getCount() -1 )? R.mipmap.red2: R.mipmap.red1);
                holder.dividerView.setImageResource(R.mipmap.red_divider);
            }else{
                // Outside the red style, status 0 rows hide the time and use the unselected tab
                // colour with blue1. Status 1 rows show the time in green with blue2.
                if (item.status == 0){
                    holder.timeView.setVisibility(View.GONE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.color_tab_text_unselect));
                    holder.iconView.setImageResource(R.mipmap.blue1);
                    holder.dividerView.setImageResource(R.mipmap.blue_diveder);
                }else if (item.status == 1){
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(getResources().getColor(R.color.color_34b63f));
                    holder.iconView.setImageResource(R.mipmap.blue2);
                    holder.dividerView.setImageResource(R.mipmap.blue_diveder);
                }
            }

            if (item != null) {
                if (!TextUtils.isEmpty(item.text)) {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(item.text);
                }
                holder.timeView.setText(item.time);
            }
            // The connector after the last row is hidden so the timeline ends at the final step.
            // Other rows show it again because a recycled view may have had it hidden.
            if (position == (getCount() - 1)){
                holder.dividerView.setVisibility(View.GONE);
            }else{
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder{
            ImageView iconView, dividerView;
            TextView titleView, descView, timeView;
        }
    }
}
