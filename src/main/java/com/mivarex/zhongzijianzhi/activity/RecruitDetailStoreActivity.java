/*
 * Lists the store fronts of the recruitment passed in the "data" extra. initData reads the
 * recruitment, and initListeners gives its storeFrontList to StoreAdapter, which shows each
 * store's name and address. initListeners reads recruitment without a null check, so the extra has
 * to be present.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.mivarex.zhongzijianzhi.model.rep.StoreFrontDetail;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class RecruitDetailStoreActivity extends BaseActivity {
	private RecruitmentDetail recruitment;
	ListView listView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recruit_detail_store;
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
		recruitment = (RecruitmentDetail) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void initListeners() {
		// The adapter keeps this list reference; a null list gives an empty list view, since
		// getCount returns 0.
		listView.setAdapter(new StoreAdapter(recruitment.storeFrontList));
		loadData();
	}

	@Override
	protected String getTitleText() {
		return "店面列表";
	}

	private void loadData() {

	}

	class StoreAdapter extends BaseAdapter {
		ArrayList<StoreFrontDetail> stores;

		public StoreAdapter(ArrayList<StoreFrontDetail> stores) {
			this.stores = stores;
		}

		@Override
		public int getCount() {
			return stores != null ? stores.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getStoreAt(position);
		}

		public StoreFrontDetail getStoreAt(int position) {
			return stores.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its TextViews cached only when there is no view to recycle;
			// AutoUtils scales only these new rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_recruit_store, null);
				holder.areaView = (TextView) convertView.findViewById(R.id.area);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.addressView = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
				AutoUtils.auto(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			StoreFrontDetail store = getStoreAt(position);
			// A null store leaves the recycled row's earlier name and address in place.
			if (store != null) {
				holder.nameView.setText(store.name);
				holder.addressView.setText(store.address);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView areaView;
			TextView addressView;
		}
	}
}
