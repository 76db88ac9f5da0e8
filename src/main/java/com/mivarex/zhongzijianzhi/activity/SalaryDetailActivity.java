/*
 * Shows one wage record in detail. The WageDetail passed as the "detail" extra supplies only its
 * id. loadDetail sends that id to the "salarydetail" endpoint and fills the header, attendance and
 * pay breakdown views from the parsed SalaryDetailResponse. Each section is written only when its
 * part of the reply is present, so missing parts keep their layout text.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.SalaryDetailResponse;
import com.mivarex.zhongzijianzhi.model.rep.WageDetail;
import com.mivarex.zhongzijianzhi.model.req.SalaryDetailRequest;

public class SalaryDetailActivity extends BaseActivity {

    /**
     * Header views, filled from the top-level values of the response.
     */
    private TextView salaryTitleView;
    private TextView moneyView;
    private TextView typeView;
    private TextView projectView;
    private TextView weekView;
    private TextView timeView;


    /**
     * Attendance counts, each written as the server value followed by 天.
     */
    private TextView workDayView;
    private TextView normalDayView;
    private TextView abnormalDayView;
    private TextView leaveDayView;
    private TextView absenceDayView;

    /**
     * Pay breakdown amounts, each followed by 元, plus the free-text note.
     */
    private TextView baseView;
    private TextView rewardView;
    private TextView commissionView;
    private TextView fineView;
    private TextView realSalaryView;
    private TextView noteView;



    private WageDetail wageDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_salary_detail;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();
        salaryTitleView = (TextView) findViewById(R.id.salary_title);
        moneyView = (TextView) findViewById(R.id.money);
        typeView = (TextView) findViewById(R.id.type);
        projectView = (TextView) findViewById(R.id.project);
        weekView = (TextView) findViewById(R.id.week);
        timeView = (TextView) findViewById(R.id.time);

        workDayView = (TextView) findViewById(R.id.workDay);
        normalDayView = (TextView) findViewById(R.id.zhengchang);
        abnormalDayView = (TextView) findViewById(R.id.yichang);
        leaveDayView = (TextView) findViewById(R.id.qingjia);
        absenceDayView = (TextView) findViewById(R.id.queqin);

        baseView = (TextView) findViewById(R.id.base);
        rewardView = (TextView) findViewById(R.id.jiangjin);
        commissionView = (TextView) findViewById(R.id.ticheng);
        fineView = (TextView) findViewById(R.id.fajin);
        realSalaryView = (TextView) findViewById(R.id.real);
        noteView = (TextView) findViewById(R.id.info);


    }

    @Override
    protected void initData() {
        // Null when the extra is missing; initListeners then skips the request and the views keep their
        // layout defaults.
        wageDetail = (WageDetail) getIntent().getSerializableExtra("detail");

    }

    @Override
    protected void initListeners() {
        // Without a record there is no id to ask for, so nothing is fetched.
        if(wageDetail != null) {
            loadDetail();
        }

    }

    private void loadDetail() {
        SalaryDetailRequest request = new SalaryDetailRequest();
        // The id is sent as a string: appending "" turns the value into its string form, so 42
        // becomes "42".
        request.id = wageDetail.id + "";
        NetClient.getInstance().sendRequest(context, "salarydetail", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    SalaryDetailResponse response = JsonUtils.fromJson(responseString, SalaryDetailResponse.class);
                    if (response != null) {
                        salaryTitleView.setText(response.title);
                        // Amounts are formatted with %s, so the text is exactly the server's value
                        // followed by 元, and a null value shows as "null元".
                        moneyView.setText(String.format("%s元",response.money));
                        typeView.setText(response.type);
                        projectView.setText(response.project);
                        weekView.setText(response.range);
                        // The reply's time is in seconds while DateUtils takes milliseconds, so 60
                        // becomes 60000. The long literal keeps the multiplication in long
                        // arithmetic.
                        timeView.setText(DateUtils.formatMillis(response.time * 1000L));

                        // workInfo and detail are checked separately, so a reply that carries only
                        // one of them still fills that section.
                        if(response.workInfo != null) {
                            workDayView.setText(String.format("%s天",response.workInfo.totalDay));
                            normalDayView.setText(String.format("%s天",response.workInfo.successDay));
                            abnormalDayView.setText(String.format("%s天",response.workInfo.failDay));
                            leaveDayView.setText(String.format("%s天",response.workInfo.leaveDay));
                            absenceDayView.setText(String.format("%s天",response.workInfo.absenceDay));
                        }

                        if(response.detail != null) {
                            baseView.setText(String.format("%s元",response.detail.base));
                            commissionView.setText(String.format("%s元",response.detail.commission));
                            fineView.setText(String.format("%s元",response.detail.fine));
                            rewardView.setText(String.format("%s元",response.detail.reward));
                            realSalaryView.setText(String.format("%s元",response.detail.salary));
                            noteView.setText(response.detail.note);
                        }


                    }
                }

            }

            // Failures are ignored, and the views keep their layout defaults.
            @Override
            public void onFailure(int statusCode, String responseString) {

            }
        });
    }

    @Override
    protected String getTitleText() {
        return "工资详情";
    }
}
