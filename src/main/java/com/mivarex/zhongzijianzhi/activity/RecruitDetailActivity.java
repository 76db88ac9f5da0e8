/*
 * Shows the detail screen for one recruitment and lets the user sign up for it. The detail passed
 * in the "data" extra supplies the id, requestDetail fetches the full record, and bindDetail fills
 * the title, tag grid, wages and requirement rows, hiding the company, schedule and address rows
 * when their data is empty. The fetched record replaces the recruitment field, and the click
 * handlers read that field. The schedule row passes it to RecruitDetailScheduleActivity, the
 * address text sends the store ids to StoreListActivity, consult offers the contact number for a
 * call, and apply either signs up or opens login.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.fragment.MineSelectFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentTagDetail;
import com.mivarex.zhongzijianzhi.model.rep.TheaterScheduleDetail;
import com.mivarex.zhongzijianzhi.model.req.PositionRequest;
import com.mivarex.zhongzijianzhi.model.req.RecruitSignupRequest;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class RecruitDetailActivity extends BaseActivity {
	/**
	 * Holds the intent's copy until requestDetail succeeds, then the server's record; every click
	 * handler reads whichever is current.
	 */
	RecruitmentDetail recruitment;
	private TextView recruitTitleView;
	private GridView tagGrid;
	private TextView wagesView;
	private View numberLayout;
	private TextView numberValue;
	private View sexLayout;
	private TextView sexValue;
	private View heightLayout;
	private TextView heightValue;
	private View weightLayout;
	private TextView weightValue;
	private View companyLayout;
	private TextView companyValue;
	private View scheduleLayout;
	private TextView scheduleValue;
	private TextView addressView;
	private TextView detailView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_recruit_detail;
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	protected void initViews() {
		bindBackButton();
		recruitTitleView = (TextView) findViewById(R.id.recruit_title);
		tagGrid = (GridView) findViewById(R.id.tag_gridview);
		wagesView = (TextView) findViewById(R.id.wages);
		numberLayout = findViewById(R.id.number_layout);
		numberValue = (TextView) findViewById(R.id.number_value);
		sexLayout = findViewById(R.id.sex_layout);
		sexValue = (TextView) findViewById(R.id.sex_value);
		heightLayout = findViewById(R.id.height_layout);
		heightValue = (TextView) findViewById(R.id.height_value);
		weightLayout = findViewById(R.id.weight_layout);
		weightValue = (TextView) findViewById(R.id.weight_value);
		companyLayout = findViewById(R.id.company_layout);
		companyValue = (TextView) findViewById(R.id.company_value);
		scheduleLayout = findViewById(R.id.schedule_layout);
		scheduleValue = (TextView) findViewById(R.id.schedule_value);
		addressView = (TextView) findViewById(R.id.address_name);
		detailView = (TextView) findViewById(R.id.detail_name);

		// Until the detail request returns, the object passed on is still the one that came in the
		// intent.
		findViewById(R.id.schedule_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, RecruitDetailScheduleActivity.class);
				i.putExtra("data", recruitment);
				startActivity(i);
			}
		});
		addressView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Joins the store ids with commas, so ids 3, 8 and 12 give "3,8,12"; with no
				// recruitment or no store list the extra is an empty string.
				StringBuffer s = new StringBuffer();
				if (recruitment != null && recruitment.storeFrontList != null) {
					for (int i = 0; i < recruitment.storeFrontList.size(); i++) {
						if (i > 0) {
							s.append(",");
						}
						s.append(recruitment.storeFrontList.get(i).id);
					}
				}
				Intent i = new Intent(context, StoreListActivity.class);
				i.putExtra("ids", s.toString());
				startActivity(i);
			}
		});
		findViewById(R.id.consult).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The picker lists this one number; picking it leads to the call logic in
				// showContactDialog.
				showContactDialog(recruitment.contactNum);
			}
		});
		findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Users who are logged in sign up straight away; all others are sent to
				// LoginActivity, and nothing here submits afterwards.
				if (LoginManager.getInstance().getAccount(getApplicationContext()).isLogin) {
					submitSignup();
				} else {
					Intent i = new Intent(context, LoginActivity.class);
					startActivity(i);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Null when the extra is absent; initListeners then skips the request and the views keep
		// their layout defaults.
		recruitment = (RecruitmentDetail) getIntent().getSerializableExtra("data");
	}

	@Override
	protected void initListeners() {
		// requestDetail reads recruitment.id, so it only runs when initData found a detail.
		if (recruitment != null) {
			requestDetail();
		}
	}

	@Override
	protected String getTitleText() {
		return "职位详情";
	}

	/**
	 * The fragment is added by tag with no container; commitAllowingStateLoss lets the commit go
	 * through even after state is saved, but such a commit can be lost if the activity is
	 * restored.
	 */
	private void showPickerFragment(Bundle bundle, Callback callback, String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(MineSelectFragment.newInstance(context, MineSelectFragment.class, bundle, callback), tag);
		ft.commitAllowingStateLoss();
	}

	private void bindDetail(RecruitmentDetail r) {
		recruitTitleView.setText(r.title);
		tagGrid.setAdapter(new TagAdapter(r.tagList));
		wagesView.setText(r.wages);
		numberValue.setText(String.valueOf(r.number));
		// A sex of 1 shows "女"; every other value, 0 included, shows "男".
		sexValue.setText(r.sex == 1 ? "女" : "男");
		heightValue.setText(String.valueOf(r.height));
		weightValue.setText(String.valueOf(r.weight));
		// The company row shows only when the publishing enterprise text is non-empty, so a stale
		// value never stays visible.
		if (!TextUtils.isEmpty(r.publishingEnterprise)) {
			companyLayout.setVisibility(View.VISIBLE);
			companyValue.setText(r.publishingEnterprise);
		} else {
			companyLayout.setVisibility(View.GONE);
		}
		if (r.theaterScheduleList != null && r.theaterScheduleList.size() > 0) {
			scheduleLayout.setVisibility(View.VISIBLE);
			scheduleValue.setText(buildScheduleText(r.theaterScheduleList));
		} else {
			scheduleLayout.setVisibility(View.GONE);
		}
		// The address text is only shown when there are stores, because its click lists exactly
		// these stores.
		if (r.storeFrontList != null && r.storeFrontList.size() > 0) {
			addressView.setVisibility(View.VISIBLE);
		} else {
			addressView.setVisibility(View.GONE);
		}
		detailView.setText(r.conetnt);
	}

	/**
	 * Joins each entry's des with "、", so entries "A" and "B" give "A、B"; a null or empty list
	 * gives "".
	 */
	private String buildScheduleText(ArrayList<TheaterScheduleDetail> list) {
		StringBuffer s = new StringBuffer();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					s.append("、");
				}
				s.append(list.get(i).des);
			}
		}
		return s.toString();
	}

	private void showContactDialog(String contactNum) {
		ArrayList<String> data = new ArrayList<String>();
		data.add(contactNum);
		Bundle b = new Bundle();
		b.putStringArrayList("data", data);
		b.putString("title", "联系我们");
		// A call starts only when the chosen string is non-empty and CALL_PHONE is already
		// granted; otherwise the choice does nothing, and no permission is requested.
		showPickerFragment(b, new Callback<String>() {
			@Override
			public void onResult(String ret) {
				if (!TextUtils.isEmpty(ret)) {
					// ACTION_CALL dials at once instead of opening the dialer, which is why the
					// permission check must pass first.
					Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ret));
					if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
						startActivity(it);
					}
				}
			}
		}, "contact");
	}

	/**
	 * Feeds tag names to the tag grid; a null list gives an empty grid, since getCount returns 0.
	 */
	class TagAdapter extends BaseAdapter {
		ArrayList<RecruitmentTagDetail> tags;

		public TagAdapter(ArrayList<RecruitmentTagDetail> tagList) {
			this.tags = tagList;
		}

		@Override
		public int getCount() {
			return tags != null ? tags.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getTagAt(position);
		}

		public RecruitmentTagDetail getTagAt(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every tag reports id 0, so ids cannot tell tags apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when there is no view to recycle and caches its TextView in the
			// view's tag; AutoUtils scaling runs only on new views, so recycled cells are not
			// scaled twice.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_home_listview_gridview, null);
				holder.descView = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
				AutoUtils.auto(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RecruitmentTagDetail item = getTagAt(position);
			// A null tag leaves the recycled view's earlier text in place.
			if (item != null) {
				holder.descView.setText(item.name);
			}
			return convertView;
		}

		class ViewHolder {
			TextView descView;
		}
	}

	private void requestDetail() {
		PositionRequest p = new PositionRequest();
		p.id = recruitment.id;
		// Sends the id under the "n_recruitmrnt_detail" key. An empty or unparsable response, or a
		// failure, leaves the screen unbound without any message.
		NetClient.getInstance().sendRequest(context, "n_recruitmrnt_detail", p, new NetClient.NetCallback() {
			@Override
			public void onSuccess(int code, String response) {
				if (!TextUtils.isEmpty(response)) {
					RecruitmentDetail r = JsonUtils.fromJson(response, RecruitmentDetail.class);
					if (r != null) {
						// The record is stored before binding so that later clicks on schedule,
						// stores, consult and apply use the fetched record.
						recruitment = r;
						bindDetail(r);
					}
				}
			}

			@Override
			public void onFailure(int error_code, String message) {

			}
		});
	}

	private void submitSignup() {
		RecruitSignupRequest r = new RecruitSignupRequest();
		// The user id comes from the logged-in account; on success a toast shows and the screen
		// closes whatever the code, and a failure leaves the screen as it is.
		r.recruitmentId = recruitment.id;
		r.userId = LoginManager.getInstance().getAccount(getApplicationContext()).id;
		NetClient.getInstance().sendRequest(context, "recruitmrnt_signup", r, new NetClient.NetCallback() {
			@Override
			public void onSuccess(int code, String response) {
				ToastUtils.show(context, "报名成功");
				finish();
			}

			@Override
			public void onFailure(int error_code, String message) {

			}
		});
	}
}
