/*
 * Slide-in panel, placed into a container of the host activity, that lists FileterType entries and
 * lets the user toggle each by tapping its row. show() hands the list and callback to the new
 * fragment through fields, so the panel edits the caller's own objects. Their isSelected flags
 * change in place, and toggles and resets persist even when the panel closes without OK. Reset
 * clears every flag, OK reports the selected entries and pops the panel off the back stack, and a
 * tap on the root view pops it without a result.
 */
package com.mivarex.zhongzijianzhi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.callback.Callback;
import com.mivarex.zhongzijianzhi.model.FileterType;

import java.util.ArrayList;
import java.util.List;

public class FilterFragment extends BaseFragment {

    ListView listView;
    TextView resetView;
    TextView okView;

    FilterAdapter adapter;

    /**
     * Supplied by show() and read in initData; nothing restores it if the fragment is rebuilt.
     */
    public List<FileterType> items;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filter;
    }

    @Override
    protected void initView(View root) {
        resetView = root.findViewById(R.id.reset);
        okView = root.findViewById(R.id.ok);
        listView = root.findViewById(R.id.listview);

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    protected void initData() {
        // items are set by show(), nothing is read from the arguments
        if (getArguments() != null) {
        }
        // Recreated by the system, the panel has lost its items and callback, so it closes.
        if (callback == null) {
            getFragmentManager().popBackStack();
            return;
        }

        adapter = new FilterAdapter(items);
        listView.setAdapter(adapter);

        // Toggling happens in each row's own click listener, which getView sets.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flags on the shared FileterType objects, title rows included, then
                // redraws the list.
                for(int i = 0 ; i < adapter.getCount(); i++){
                    adapter.getFilter(i).isSelected = false;
                }
                adapter.notifyDataSetChanged();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FileterType> filterTypes = new ArrayList<>();
                for(int i = 0 ; i < adapter.getCount(); i++){
                    if(adapter.getFilter(i).isSelected) {
                        filterTypes.add(adapter.getFilter(i));
                    }
                }

                // Sends every selected entry in list order, title rows included if they were
                // selected. callback is not null-checked here; initData closes a panel without one.
                callback.onResult(filterTypes);

                getFragmentManager().popBackStack();
            }
        });
    }

    /**
     * 显示
     */
    public static void show(FragmentActivity activity, String tag, int layoutId, List<FileterType> item, Callback callback) {
        // The Bundle stays empty; items and callback go straight into fields.
        Bundle args = new Bundle();
        Fragment f = new FilterFragment();
        f.setArguments(args);
        ((FilterFragment)f).callback = callback;
        ((FilterFragment)f).items = item;


        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment old;
        old = fm.findFragmentByTag(tag);
        // Acts as a toggle: if a panel with this tag is already added, the back stack is popped
        // and no second panel is shown.
        if (old == null || old.isAdded() == false) {
            try {
                if (activity.isFinishing()) return;
                if (f != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit);
                    // replace swaps out the fragment sitting in the container layoutId, and
                    // addToBackStack(tag) lets popBackStack bring it back.
                    ft.replace(layoutId, f, tag);
                    ft.addToBackStack(tag);
                    // commitAllowingStateLoss lets the transaction commit even after the activity
                    // has saved its state, though it may then be lost on restore.
                    ft.commitAllowingStateLoss();
                }
            } catch (Exception e) {

            }
        }else{
            fm.popBackStack();
        }
    }

    class FilterAdapter extends BaseAdapter{

        /**
         * itemType 1 marks a title row; any other value is drawn as a content row.
         */
        private final int titleItemType = 1;
        private final int contentItemType = 2;

        List<FileterType> items;

        @Override
        public Object getItem(int i) {
            return getFilter(i);
        }

        public FilterAdapter(List<FileterType> items){
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null?items.size():0;
        }

        public FileterType getFilter(int position){
            return items.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder{
            TextView nameView;
            ImageView iconView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled through the ViewHolder, so each bind below sets background, text
            // color, text and icon visibility again.
            if(view == null){
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_title_filter, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.name);
                holder.iconView = view.findViewById(R.id.img);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            final FileterType filter = getFilter(i);
            if(filter != null){
                if(filter.itemType == titleItemType){
                    view.setBackgroundResource(R.color.color_tab_text_unselect);
                    holder.nameView.setTextColor(getResources().getColor(R.color.color_black));
                }else{
                    view.setBackgroundResource(R.color.color_white);
                    holder.nameView.setTextColor(getResources().getColor(R.color.color_363636));
                }
                holder.nameView.setText(getFilter(i).value);
                if(filter.isSelected){
                    holder.iconView.setVisibility(View.VISIBLE);
                }else{
                    holder.iconView.setVisibility(View.GONE);
                }

                // The listener captures this row's FileterType and is reinstalled on each bind, so
                // a recycled view toggles its current entry; notifyDataSetChanged then redraws the
                // check icons.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filter.isSelected = !filter.isSelected;

                        notifyDataSetChanged();
                    }
                });
            }

            return view;
        }
    }
}
