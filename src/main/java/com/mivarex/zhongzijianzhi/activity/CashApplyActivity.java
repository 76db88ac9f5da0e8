/*
 * Lets the user withdraw part of the wallet balance. avaliable and zhifubao hold the balance and
 * the bound account, and bindWallet writes them into the views and enables submit only at MIN_CASH
 * or above. On a tap, validateInput runs and then submitWithdrawal posts the amount. Both fields
 * can be replaced later, by the wallet reply or by the bind broadcast, and every change goes
 * through bindWallet so the views and the button stay in step. The receiver is registered in
 * initListeners and unregistered in onDestroy.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.MyWalletDetail;
import com.mivarex.zhongzijianzhi.model.req.WithdrawalRequest;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.MoneyFormatter;
import com.mivarex.zhongzijianzhi.util.ToastUtils;

/**
 * Withdrawal to the bound Alipay account. The available amount and the account come in the
 * "avaliable" and "zhifubao" extras (MyAccountActivity), or from "wallet" when the screen is opened
 * without them. Binding or replacing the account happens on BindAlipayActivity, whose
 * "JOB_BIND_ALIPAY_ACCOUNT" broadcast updates the account shown here. A successful withdrawal ends
 * with RESULT_OK.
 */
public class CashApplyActivity extends BaseActivity {

    /**
     * The smallest amount that can be withdrawn.
     */
    private static final long MIN_CASH = 100;

    private TextView availableView;
    private TextView alipayView;
    private TextView bindView;
    private EditText moneyEdit;
    private TextView submitButton;

    /**
     * Withdrawable balance, compared directly with the amount parseLong reads from the input. It
     * stays 0 when the extra is missing, until loadWallet's reply replaces it.
     */
    private long avaliable;
    /**
     * Bound account text; empty or null means no account, and both bindWallet and validateInput
     * test it with TextUtils.isEmpty.
     */
    private String zhifubao;

    /**
     * Takes the new account from the broadcast's "alipay" extra and redraws; the balance is left
     * as it was.
     */
    private BroadcastReceiver bindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            zhifubao = intent.getStringExtra("alipay");
            bindWallet();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_apply;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "申请提现";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        availableView = (TextView) findViewById(R.id.available);
        alipayView = (TextView) findViewById(R.id.alipay);
        bindView = (TextView) findViewById(R.id.alipay_bind);
        moneyEdit = (EditText) findViewById(R.id.money);
        submitButton = (TextView) findViewById(R.id.submit);
    }

    @Override
    protected void initData() {
        avaliable = getIntent().getLongExtra("avaliable", 0);
        zhifubao = getIntent().getStringExtra("zhifubao");
        bindWallet();
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter("JOB_BIND_ALIPAY_ACCOUNT");
        // From API 33 the receiver is registered as not exported, so only broadcasts sent by this
        // app reach it; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bindReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bindReceiver, filter);
        }

        bindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A first account is bound at once; replacing one asks for the SMS code first.
                if (TextUtils.isEmpty(zhifubao)) {
                    startActivity(new Intent(context, BindAlipayActivity.class));
                } else {
                    startActivity(new Intent(context, CheckMobileActivity.class));
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitWithdrawal(MoneyFormatter.parseLong(moneyEdit.getText().toString(), 0L));
                }
            }
        });

        // Only a screen opened without the balance extra asks the server. Testing whether the
        // extra is present, not its value, keeps a passed balance of 0 from causing a reload.
        if (!getIntent().hasExtra("avaliable")) {
            loadWallet();
        }
    }

    /**
     * With avaliable at 80 the submit button is disabled; at 150 it is enabled, and validateInput
     * still bounds the amount typed.
     */
    private void bindWallet() {
        availableView.setText(MoneyFormatter.format(avaliable));
        if (TextUtils.isEmpty(zhifubao)) {
            alipayView.setText("未绑定支付宝账号");
            bindView.setText("去绑定");
        } else {
            alipayView.setText(zhifubao);
            bindView.setText("更换");
        }
        submitButton.setEnabled(avaliable >= MIN_CASH);
    }

    private void loadWallet() {
        NetClient.getInstance().sendRequest(context, "wallet", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    // A body that is empty or parses to null leaves the current values and views
                    // unchanged.
                    MyWalletDetail wallet = JsonUtils.fromJson(data, MyWalletDetail.class);
                    if (wallet != null) {
                        avaliable = wallet.avaliable;
                        zhifubao = wallet.zhifubao;
                        bindWallet();
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Checks the account first, then a non-empty amount, then the range MIN_CASH to avaliable,
     * both ends included. Example: with avaliable at 120, typing 100 or 120 passes, 99 is refused
     * as too small and 150 as too large. Text that parseLong turns into its 0L fallback falls
     * under the minimum.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(zhifubao)) {
            ToastUtils.show(context, "请先绑定支付宝账号");
            return false;
        }
        String text = moneyEdit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(context, "请输入提现金额");
            return false;
        }
        long money = MoneyFormatter.parseLong(text, 0L);
        if (money < MIN_CASH) {
            // The message repeats the value of MIN_CASH, so the two must be changed together.
            ToastUtils.show(context, "提现金额不能少于100元");
            return false;
        }
        if (money > avaliable) {
            ToastUtils.show(context, "提现金额不能超过可提现金额");
            return false;
        }
        return true;
    }

    private void submitWithdrawal(long money) {
        WithdrawalRequest request = new WithdrawalRequest();
        request.money = money;
        NetClient.getInstance().sendRequest(context, "withdrawal", request, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int code, String data) {
                ToastUtils.show(context, "提现申请已提交");
                // RESULT_OK lets the opening screen see that a withdrawal was submitted.
                setResult(RESULT_OK);
                finish();
            }

            // NetClient shows the server's message; the amount stays for a retry.
            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initListeners, so the receiver is released before the
        // activity goes.
        unregisterReceiver(bindReceiver);
        super.onDestroy();
    }
}
