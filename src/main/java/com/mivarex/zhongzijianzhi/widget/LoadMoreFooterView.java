package com.mivarex.zhongzijianzhi.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

/**
 * Footer of a load-more list: the container shows it through the UIHandler calls as loading, no
 * more data, or click to load more.
 */
public class LoadMoreFooterView extends LinearLayout implements LoadMoreUIHandler {

    private ProgressBar progressBar;
    private TextView textView;

    public LoadMoreFooterView(Context context) {
        super(context);
        // Inflates into this layout, which must contain the two ids read below.
        LayoutInflater.from(context).inflate(R.layout.view_load_more_footer, this);
        progressBar = (ProgressBar) findViewById(R.id.load_more_progress);
        textView = (TextView) findViewById(R.id.load_more_text);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText("加载中...");
    }

    /**
     * While more pages may follow the footer stays out of sight until the next load starts.
     */
    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        progressBar.setVisibility(GONE);
        if (!hasMore) {
            setVisibility(VISIBLE);
            // empty chooses between the no-data text and the end-of-list text.
            textView.setText(empty ? "暂无数据" : "没有更多了");
        } else {
            // INVISIBLE keeps the footer's height, unlike GONE, so the list does not jump when
            // loading resumes.
            setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        // Shows the prompt so the user can start the next page.
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        textView.setText("点击加载更多");
    }
}
