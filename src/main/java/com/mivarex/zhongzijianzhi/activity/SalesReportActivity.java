/*
 * Sales-report screen: it fetches the current store and its products from "salesvolumeenter" and
 * shows one ReportView row per product. A running total is kept up to date as rows are edited.
 * Submitting sends the product ids and counts as two comma-separated lists in the same order, with
 * the total and the activity and store ids, in a "salesvolume" request. The request object is
 * created in initData before loading starts. updateTotal fills its total, and submitReport fills
 * the rest. On success the screen returns RESULT_OK to its caller and closes.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.ProjectKindDetail;
import com.mivarex.zhongzijianzhi.model.rep.SalesReport;
import com.mivarex.zhongzijianzhi.model.req.SalesReportRequest;
import com.mivarex.zhongzijianzhi.widget.ReportView;

import java.util.ArrayList;

public class SalesReportActivity extends BaseActivity {
    private TextView storeNameView;
    private TextView totalSalesView;
    private LinearLayout productListView;
    private Button submitButton;

    /**
     * Stays null until a load succeeds and parses. The submit button checks for null, so nothing
     * can be sent before the store data is known.
     */
    SalesReport report;
    /**
     * Kept for the life of the screen rather than built per submit, because updateTotal writes
     * totalNum into it on every edit.
     */
    SalesReportRequest reportRequest;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sales_report_layout;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {
        bindBackButton();

        storeNameView = (TextView) findViewById(R.id.store_name);
        totalSalesView = (TextView) findViewById(R.id.total_sales);
        productListView = (LinearLayout) findViewById(R.id.listview);
        submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a loaded report and valid rows are needed. A failed or empty load leaves
                // the button without any effect.
                if (report != null && checkReportInput()) {
                    submitReport();
                }
            }
        });
    }

    @Override
    protected void initData() {
        reportRequest = new SalesReportRequest();
    }

    @Override
    protected void initListeners() {
        loadSalesReport();
    }

    @Override
    protected String getTitleText() {
        return "销量上报";
    }

    /**
     * 校验输入
     * @return
     */
    private boolean checkReportInput() {
        boolean valid = false;
        // Stops at the first row whose isValid() is false and returns false. With no rows at all
        // the loop is skipped and the input counts as valid.
        for (int i = 0; i < productListView.getChildCount(); i++) {
            ReportView reportView = (ReportView) productListView.getChildAt(i);
            if (reportView != null) {
                if (!reportView.isValid()) {
                    return valid;
                }
            }
        }
        valid = true;
        return valid;
    }

    /**
     * 添加商品销量
     * @param list
     */
    private void addProducts(ArrayList<ProjectKindDetail> list) {
        // A null or empty list adds nothing and leaves the total untouched. Each row gets a
        // listener that recomputes the total, so typing in any row updates the sum right away.
        if (list != null && list.size() > 0) {
            for (ProjectKindDetail product : list) {
                ReportView reportView = new ReportView(context);
                reportView.setData(product);
                reportView.setTextChange(new ReportView.OnTextChangeListener() {
                    @Override
                    public void onTextChanged() {
                        updateTotal();
                    }
                });

                productListView.addView(reportView);
            }
            // Called once after all rows are added, so the initial total reflects the counts the
            // server sent.
            updateTotal();
        }
    }

    /**
     * 加载销量上报内容
     */
    private void loadSalesReport() {
        NetClient.getInstance().sendRequest(context, "salesvolumeenter", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                // An empty reply body is ignored. JsonUtils may also return null, and that case is
                // skipped too.
                if (!TextUtils.isEmpty(data)) {
                    report = JsonUtils.fromJson(data, SalesReport.class);
                    if (report != null) {
                        storeNameView.setText(report.storeFrontName);
                        addProducts(report.productList);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 提交上报的销量
     */
    private void submitReport() {
        // report is set only after a successful load; the submit button does nothing before that.
        reportRequest.activityId = report.activityId;
        reportRequest.storeId = report.storeFrontId;
        // Ids and counts are joined in child order, so position n in one list matches position n
        // in the other. For example, rows with ids 3 and 7 and counts 2 and 5 give kindIds "3,7",
        // kindNums "2,5" and totalNum 7.
        StringBuffer sb = new StringBuffer();
        StringBuffer nums = new StringBuffer();
        for (int i = 0; i < productListView.getChildCount(); i++) {
            ReportView reportView = (ReportView) productListView.getChildAt(i);
            if (reportView != null) {
                if (i != 0) {
                    sb.append(",");
                    nums.append(",");
                }
                sb.append(reportView.getData().id);
                nums.append(reportView.getData().count);
            }
        }
        reportRequest.kindIds = sb.toString();
        reportRequest.kindNums = nums.toString();
        NetClient.getInstance().sendRequest(context, "salesvolume", reportRequest, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ToastUtils.show(context, "上报成功");

                // RESULT_OK tells the caller that a report was accepted.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    private void updateTotal() {
        int total = 0;
        for (int i = 0; i < productListView.getChildCount(); i++) {
            ReportView reportView = (ReportView) productListView.getChildAt(i);
            if (reportView != null) {
                total += reportView.getData().count;
            }
        }
        totalSalesView.setText("" + total);
        // totalNum is set only here, so it stays at its default until the rows are loaded.
        reportRequest.totalNum = total;
    }
}
