/*
 * Bottom-anchored dialog listing the strings passed under "data" in the arguments, with an
 * optional title. Tapping a row closes it and reports the row's position, not its text, to the
 * callback. Cancel closes without a result, and without arguments the list is empty.
 */
package com.mivarex.zhongzijianzhi.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseDialogFragment;

import java.util.ArrayList;

public class MonthSelectFragment extends BaseDialogFragment {

    private ListView listView;
    private TextView titleView;
    private View titleLine;
    private TextView cancelView;

    private ArrayList<String> data;

    @Override
    protected boolean isDialogCancelable() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_select;
    }

    @Override
    protected void initView(View root) {
        // Touches outside the dialog do not close it; cancel or a row tap does.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        listView = root.findViewById(R.id.listview);
        cancelView = root.findViewById(R.id.cancel);
        titleView = root.findViewById(R.id.title);
        titleLine = root.findViewById(R.id.title_line);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            data = args.getStringArrayList("data");
            String title = args.getString("title");
            // The title and its divider line are made visible only when a non-empty title is
            // given.
            if(!TextUtils.isEmpty(title)){
                titleView.setVisibility(View.VISIBLE);
                titleLine.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }

        listView.setAdapter(new BaseAdapter() {
            @Override
            public Object getItem(int i) {
                // Returns the row's String, although the item click below reports only the
                // position.
                return getItemText(i);
            }

            @Override
            public int getCount() {
                return data != null ? data.size() : 0;
            }

            public String getItemText(int pos) {
                return data.get(pos);
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    // The row is inflated without a parent; a recycled view is reused as is and
                    // only its text is replaced.
                    view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.item_common_select, null);
                }

                ((TextView) view.findViewById(R.id.value)).setText(data.get(i));
                return view;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismisses first, then reports; nothing is reported when callback is null.
                dismissDialog();
                if(callback != null){
                    // The position i is autoboxed to an Integer and indexes data, starting at 0
                    // for the first entry, so the caller maps it back to its own list.
                    callback.onResult(i);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no call super
    }
}
