/*
 * Shows one notice's title, formatted creation time and description. They come from the
 * Serializable "data" extra that MineNoticeActivity puts on the intent.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.model.rep.NoticeDetail;
import com.mivarex.zhongzijianzhi.util.DateUtils;

public class MineNoticeDetailActivity extends BaseActivity {
    private TextView nameView;
    private TextView timeView;
    private TextView contentView;
    NoticeDetail notice;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_notice_detail;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        nameView = (TextView) findViewById(R.id.name);
        timeView = (TextView) findViewById(R.id.time);
        contentView = (TextView) findViewById(R.id.content);
    }

    @Override
    protected void initData() {
        // This is null when the intent has no "data" extra.
        notice = (NoticeDetail) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void initListeners() {
        // Without a notice the three views keep their layout defaults and nothing fails.
        if (null != notice) {
            contentView.setText(notice.des);
            nameView.setText(notice.title);
            timeView.setText(DateUtils.formatDate(notice.createTime));
        }
    }

    @Override
    protected String getTitleText() {
        return "消息详情";
    }

}
