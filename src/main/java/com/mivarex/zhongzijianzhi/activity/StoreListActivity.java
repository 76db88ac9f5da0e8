/*
 * Shows a list of store fronts, limited to the ids passed in the "ids" extra, by loading them from
 * "n_store_front_list" into StoreAdapter. The adapter starts empty and is filled when the reply
 * arrives. Tapping a row opens StoreMapActivity with that row's StoreFrontDetail under the extra
 * key "stroe".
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
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.StoreFrontDetail;
import com.mivarex.zhongzijianzhi.model.req.StoreFrontRequest;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class StoreListActivity extends BaseActivity {
    private ListView listView;
    private StoreAdapter storeAdapter;
    private String storeIds;//要显示的门店id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_list;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        listView = (ListView) findViewById(R.id.listview);
        // Starts with a null list, so getCount reports 0 and the list is empty until loadStores
        // gets a reply.
        storeAdapter = new StoreAdapter(null);
        listView.setAdapter(storeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, StoreMapActivity.class);
                // StoreMapActivity reads the store back with getSerializableExtra under this exact
                // key. Both sides must use the same spelling.
                intent.putExtra("stroe", storeAdapter.getStore(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
        storeIds = getIntent().getStringExtra("ids");
    }

    @Override
    protected void initListeners() {
        loadStores();
    }

    @Override
    protected String getTitleText() {
        return "店面列表";
    }

    private void loadStores() {
        StoreFrontRequest request = new StoreFrontRequest();
        // storeIds is passed through unchanged, so a missing "ids" extra sends a null filter.
        request.ids = storeIds;
        NetClient.getInstance().sendRequest(context, "n_store_front_list", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    // An empty reply keeps whatever the adapter already shows. A parsed list, even
                    // an empty one, replaces it.
                    ArrayList<StoreFrontDetail> stores = JsonUtils.fromJsonList(data, StoreFrontDetail.class);
                    storeAdapter.setStores(stores);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Holds the list the rows are drawn from. setStores swaps in a new list and calls
     * notifyDataSetChanged so the ListView redraws.
     */
    class StoreAdapter extends BaseAdapter {
        ArrayList<StoreFrontDetail> stores;

        @Override
        public Object getItem(int position) {
            return getStore(position);
        }

        public StoreAdapter(ArrayList<StoreFrontDetail> stores) {
            this.stores = stores;
        }

        public void setStores(ArrayList<StoreFrontDetail> stores) {
            this.stores = stores;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return stores != null ? stores.size() : 0;
        }

        public StoreFrontDetail getStore(int position) {
            return stores.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Clicks are handled by position, not by this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new view is inflated only when none is handed in. Its four text
            // views are kept in a ViewHolder stored as the view's tag, so later binds skip
            // findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_recruit_store, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.address);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                viewHolder.areaView = (TextView) convertView.findViewById(R.id.area);

                convertView.setTag(viewHolder);
                // The AutoUtils adjustment runs only on a newly inflated row. Recycled rows
                // already carry it.
                AutoUtils.auto(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            StoreFrontDetail store = getStore(position);
            if (store != null) {
                viewHolder.nameView.setText(store.name);
                viewHolder.addressView.setText(store.address);
                // Shows the opening hours as start and end joined by "~".
                viewHolder.timeView.setText(store.startWorkTime + "~" + store.endWorkTime);
                viewHolder.areaView.setText(store.areaname);
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView addressView;
            TextView timeView;
            TextView areaView;
        }
    }
}
