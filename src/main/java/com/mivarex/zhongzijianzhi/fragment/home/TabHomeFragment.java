/*
 * Builds the home tab from one network request ("n_index_render"): a picture carousel with a page
 * indicator, a news line, a one-row menu of functions, a three-column grid of recruitment tags and
 * a list of recruitments. initView binds the widgets and initData wires their click handlers and
 * pull-to-refresh, then calls refreshData. refreshData shows or hides the login prompt and calls
 * requestHome, which parses the reply into HomeDetail and gives each section a fresh adapter. The
 * parsed tag list is also handed to MainActivity. A successful login result or a call to refresh
 * reloads everything through refreshData.
 */
package com.mivarex.zhongzijianzhi.fragment.home;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.activity.LoginActivity;
import com.mivarex.zhongzijianzhi.activity.MainActivity;
import com.mivarex.zhongzijianzhi.activity.RecruitDetailActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.helper.PhotoUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.AuthFuncDetail;
import com.mivarex.zhongzijianzhi.model.rep.CarouselFigureDetail;
import com.mivarex.zhongzijianzhi.model.rep.HomeDetail;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentDetail;
import com.mivarex.zhongzijianzhi.model.rep.RecruitmentTagDetail;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.widget.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 首页
 *
 */
public class TabHomeFragment extends BaseFragment {
    /**
     * Pull-to-refresh container around the whole page; requestHome calls refreshComplete on both
     * success and failure, so the refresh indicator always stops.
     */
    private PtrClassicFrameLayout ptrFrame;

    /**
     * Given a new CarouselAdapter on every successful response, so the indicator has to be bound
     * to it again each time.
     */
    private ViewPager viewPager;

    private CirclePageIndicator indicator;

    /**
     * Menu of functions; its column count is set to the number of functions, so they always sit on
     * a single row.
     */
    private GridView menuGrid;

    /**
     * Holds the news line; it is made INVISIBLE rather than GONE when there are no messages, so
     * its space in the layout stays reserved.
     */
    private LinearLayout msgLayout;

    private TextView msgText;

    private TextView loginText;

    private TextView recruitMore;

    /**
     * Recruitment tag grid; MenuTagAdapter's divider logic assumes this grid has three columns.
     */
    private GridView gridView;

    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_home;
    }

    @Override
    protected void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        menuGrid = (GridView) view.findViewById(R.id.menu_gridview);
        msgLayout = (LinearLayout) view.findViewById(R.id.msg_layout);
        msgText = (TextView) view.findViewById(R.id.msg);
        loginText = (TextView) view.findViewById(R.id.login);
        recruitMore = (TextView) view.findViewById(R.id.recruit_more);
        gridView = (GridView) view.findViewById(R.id.gridview);
        listView = (ListView) view.findViewById(R.id.listview);
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
    }

    @Override
    protected void initData() {
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // The same request code is checked in onActivityResult, where a successful login
                // triggers a reload.
                startActivityForResult(intent, MainActivity.loginRequestCode);
            }
        });

        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stays null until the first successful response sets one, so taps
                // before that do nothing.
                if (parent.getAdapter() != null) {
                    // The cast holds because menuGrid only ever receives an AuthMenuAdapter, in
                    // requestHome.
                    AuthFuncDetail authFunc = ((AuthMenuAdapter) parent.getAdapter()).getAuthFunc(position);
                    if (authFunc != null) {
                        ((MainActivity) getActivity()).handleDeepLink(authFunc.nativeUrl);
                    }
                }
            }
        });

        // "More" always opens the first job tab, index 0.
        recruitMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).selectJobTab(0);
            }
        });


        // The tapped grid position is passed unchanged as the job-tab index.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).selectJobTab(position);
            }
        });

        // Row taps do nothing here; a recruitment detail opens only through the detail text view's
        // listener set in RecruitAdapter.getView.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // With pull-to-refresh turned off, the library starts the refresh when the finger is
        // released past the threshold, not as soon as the threshold is reached.
        ptrFrame.setPullToRefresh(false);
        // Keys the header's remembered last-update time to this fragment.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestHome();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to the top, so normal upward
                // scrolling of the list is not taken as a refresh gesture.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // First load; refreshData also sets the login-dependent visibility before the request goes
        // out.
        refreshData();
    }

    private void requestHome() {
        // Sends no parameters; the same request serves both logged-in and logged-out users.
        NetClient.getInstance().sendRequest(getBaseActivity(), "n_index_render", null, new NetClient.NetCallback() {
                    @Override
                    public void onSuccess(int responseCode, String responseMsg) {
                        // Stops the refresh indicator before parsing, so it ends even when the
                        // body is empty or cannot be parsed.
                        ptrFrame.refreshComplete();
                        if (!TextUtils.isEmpty(responseMsg)) {
                            // If parsing gives null, nothing below runs and the views keep the
                            // previous content.
                            HomeDetail home = JsonUtils.fromJson(responseMsg, HomeDetail.class);
                            if (home != null) {
                                if (home.msgList == null || home.msgList.size() == 0) {
                                    msgLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    msgLayout.setVisibility(View.VISIBLE);
                                    // Only the first message's title is shown, after a fixed
                                    // prefix.
                                    msgText.setText(String.format("种子快讯：%s", (home.msgList != null && home.msgList.size() > 0 ? home.msgList.get(0).title : "")));
                                }
                                // A new adapter also throws away the old adapter's cached page
                                // views; a null figure list gives a pager with zero pages.
                                viewPager.setAdapter(new CarouselAdapter(home.carouselFigureList));
                                indicator.setViewPager(viewPager);
                                if (home.authFunctionList != null && home.authFunctionList.size() > 0) {
                                    // For example, 4 functions give 4 columns, so all 4 icons
                                    // share one row.
                                    menuGrid.setNumColumns(home.authFunctionList.size());
                                    menuGrid.setAdapter(new AuthMenuAdapter(home.authFunctionList));
                                    menuGrid.setVisibility(View.VISIBLE);
                                } else {
                                    menuGrid.setVisibility(View.GONE);
                                }
                                // Both adapters tolerate a null list because their getCount
                                // returns 0 in that case.
                                gridView.setAdapter(new MenuTagAdapter(home.recruitmentTagList));
                                listView.setAdapter(new RecruitAdapter(home.recruitmentList));
                                ((MainActivity) getActivity()).tagList = home.recruitmentTagList;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ptrFrame.refreshComplete();
                    }
                }
        );
    }

    /**
     * Called by MainActivity after the login state changes.
     */
    public void refresh() {
        // Reloads through refreshData, so the login prompt is updated before the request.
        refreshData();
    }

    public void refreshData() {
        // When logged out, the prompt is shown and the menu hidden; the response can still make
        // the menu visible again, because requestHome sets the menu's visibility from the returned
        // function list.
        if (!LoginManager.getInstance().getAccount(getActivity().getApplicationContext()).isLogin) {
            loginText.setVisibility(View.VISIBLE);
            menuGrid.setVisibility(View.GONE);
        } else {
            loginText.setVisibility(View.GONE);
        }
        // Requests the home data whatever the login state.
        requestHome();
    }

    //轮播图
    class CarouselAdapter extends PagerAdapter {
        /**
         * Inflated page views, keyed by position, kept across destroyItem so a page that comes
         * back reuses its view.
         */
        private SparseArray<View> views;

        private ArrayList<CarouselFigureDetail> figures;

        public CarouselAdapter(ArrayList<CarouselFigureDetail> figureList) {
            // The initial capacity matches the number of figures, or 0 when the list is null.
            views = new SparseArray<View>(figureList != null ? figureList.size() : 0);
            figures = figureList;
        }

        @Override
        public int getCount() {
            return figures != null ? figures.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its view, which instantiateItem returns.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Takes the view off the pager but leaves it in the cache, so instantiateItem can add
            // the same view again later.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            if (view == null) {
                // Inflated without a parent; the pager adds it to the container below.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_home_pager, null);
                views.put(position, view);
            }
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Loads the picture every time the page is instantiated, including when a cached view
            // is reused.
            PhotoUtils.loadImage(getContext(), figures.get(position).url, image);
            container.addView(view);
            return view;
        }
    }

    /**
     * Adapter for the function menu; each cell shows one function's icon and name.
     */
    class AuthMenuAdapter extends BaseAdapter {
        ArrayList<AuthFuncDetail> items;

        @Override
        public Object getItem(int position) {
            return getAuthFunc(position);
        }

        public AuthMenuAdapter(ArrayList<AuthFuncDetail> authFuncs) {
            items = authFuncs;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public AuthFuncDetail getAuthFunc(int position) {
            // Never called with a null list in practice, since getCount returns 0 then and the
            // grid asks for no positions.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0, so nothing here relies on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the child lookups are done once per inflated cell and kept in
            // the view's tag.
            AuthMenuHolder holder = null;
            if (convertView == null) {
                holder = new AuthMenuHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_menu1, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.label = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
                // Runs only on freshly inflated cells, so a recycled cell is not scaled a second
                // time.
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                holder = (AuthMenuHolder) convertView.getTag();
            }
            AuthFuncDetail menu = getAuthFunc(position);
            // Null entries in the list leave the recycled cell showing its previous icon and name.
            if (menu != null) {
                ImageLoader.getInstance().displayImage(menu.iconUrl, holder.icon);
                holder.label.setText(menu.name);
            }
            return convertView;
        }


        class AuthMenuHolder {
            ImageView icon;

            TextView label;
        }
    }

    /**
     * Adapter for the three-column tag grid; it draws right and bottom dividers so that the outer
     * edges have none.
     */
    class MenuTagAdapter extends BaseAdapter {
        ArrayList<RecruitmentTagDetail> items;

        @Override
        public Object getItem(int position) {
            return getMenuTag(position);
        }

        public MenuTagAdapter(ArrayList<RecruitmentTagDetail> tagList) {
            items = tagList;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public RecruitmentTagDetail getMenuTag(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuHolder holder = null;
            if (convertView == null) {
                holder = new MenuHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_menu2, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.image);
                holder.label = (TextView) convertView.findViewById(R.id.name);
                holder.rightDivider = convertView.findViewById(R.id.right);
                holder.bottomDivider = convertView.findViewById(R.id.bottom);
                convertView.setTag(holder);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                holder = (MenuHolder) convertView.getTag();
            }
            // Divider state is set on every bind, because a recycled cell may have come from a
            // different row.
            if (isBottomRow(position)) {
                holder.bottomDivider.setVisibility(View.GONE);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            // The third column (positions 2, 5, 8 and so on) has no right divider.
            if (position % 3 == 2) {
                holder.rightDivider.setVisibility(View.GONE);
            } else {
                holder.rightDivider.setVisibility(View.VISIBLE);
            }

            RecruitmentTagDetail menu = getMenuTag(position);
            if (menu != null) {
                ImageLoader.getInstance().displayImage(menu.iconUrl, holder.icon);
                holder.label.setText(menu.name);
            }
            return convertView;
        }

        // 三列网格中，该位置是否处于最后一行
        private boolean isBottomRow(int position) {
            // Rows are the count divided by 3, rounded up; for example, 7 tags give 7/3 = 2, plus
            // 1 for the remainder, so 3 rows.
            int padding = getCount() % 3 > 0 ? 1 : 0;
            int rows = getCount() / 3 + padding;
            // This position's 1-based row is (position+1)/3 rounded up; for example, position 6
            // gives 2+1 = 3, the last of the 3 rows, and position 5 gives 2, not the bottom row.
            int thisrow = (position + 1) / 3 + (((position + 1) % 3 > 0) ? 1 : 0);
            return rows == thisrow;
        }

        class MenuHolder {
            ImageView icon;

            TextView label;

            View rightDivider;

            View bottomDivider;
        }
    }

    /**
     * Adapter for the recruitment list; each row shows a title, wages and a horizontal list of
     * tags, and has a detail link.
     */
    class RecruitAdapter extends BaseAdapter {
        ArrayList<RecruitmentDetail> items;

        @Override
        public Object getItem(int i) {
            return getRecruitment(i);
        }

        public RecruitAdapter(ArrayList<RecruitmentDetail> recuitmentList) {
            items = recuitmentList;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public RecruitmentDetail getRecruitment(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecruitHolder holder = null;
            if (convertView == null) {
                holder = new RecruitHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_listview, null);
                holder.detail = (TextView) convertView.findViewById(R.id.detail);
                holder.title = (TextView) convertView.findViewById(R.id.desc);
                holder.wages = (TextView) convertView.findViewById(R.id.wages);
                holder.tags = (HorizontalListView) convertView.findViewById(R.id.tag_gridview);
                convertView.setTag(holder);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                holder = (RecruitHolder) convertView.getTag();
            }
            final RecruitmentDetail recruit = getRecruitment(position);
            if (recruit != null) {
                holder.title.setText(recruit.title);
                holder.wages.setText(recruit.wages);
                // A recycled row keeps its TagAdapter and only swaps in the new tag list; a
                // freshly inflated row gets a new adapter.
                if (holder.tags.getAdapter() != null && holder.tags.getAdapter() instanceof TagAdapter) {
                    ((TagAdapter) holder.tags.getAdapter()).setItems(recruit.tagList);
                } else {
                    holder.tags.setAdapter(new TagAdapter(recruit.tagList));
                }
                // The listener is set again on each bind, so a recycled row opens the recruitment
                // it now shows, captured through the final local.
                holder.detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getBaseActivity(), RecruitDetailActivity.class);
                        // The whole recruitment object is passed under the key "data" to the
                        // detail screen.
                        intent.putExtra("data", recruit);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        class RecruitHolder {
            TextView title;

            TextView detail;

            TextView wages;

            HorizontalListView tags;
        }
    }

    /**
     * Adapter for the tags inside one recruitment row; one instance is reused across binds through
     * setItems.
     */
    class TagAdapter extends BaseAdapter {
        ArrayList<RecruitmentTagDetail> items;

        @Override
        public Object getItem(int i) {
            return getTagDetail(i);
        }

        public TagAdapter(ArrayList<RecruitmentTagDetail> tagList) {
            items = tagList;
        }

        public void setItems(ArrayList<RecruitmentTagDetail> tagList) {
            items = tagList;
            // Tells the horizontal list to redraw with the new row's tags instead of the tags of
            // the row it was recycled from.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public RecruitmentTagDetail getTagDetail(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagHolder holder = null;
            if (convertView == null) {
                holder = new TagHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_home_listview_gridview, null);
                holder.descText = (TextView) convertView.findViewById(R.id.desc);
                convertView.setTag(holder);
                com.zhy.autolayout.utils.AutoUtils.auto(convertView);
            } else {
                holder = (TagHolder) convertView.getTag();
            }
            RecruitmentTagDetail tag = getTagDetail(position);
            if (tag != null) {
                // Only the tag name is shown; the tag icon used by the grid is not used here.
                holder.descText.setText(tag.name);
            }
            return convertView;
        }

        class TagHolder {
            TextView descText;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only after the login screen reports success; a cancelled login leaves the page
        // as it is.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == MainActivity.loginRequestCode) {
            refreshData();
        }
    }
}
