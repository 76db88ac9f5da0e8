/*
 * Shows one role's wage figures and invitation code on the mine tab, and opens the cash-out,
 * account-detail and invitation-detail screens from their texts. The base class supplies the
 * layout through getLayoutId. initView binds the views and attaches the click handlers, and
 * initData then fills them from LoginManager's cached Account. initData therefore needs initView
 * to have run first. TabMineFragment creates this fragment only after it has saved the freshly
 * loaded user info, so the cached values are current when they are read.
 */
package com.mivarex.zhongzijianzhi.fragment.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.activity.CashApplyActivity;
import com.mivarex.zhongzijianzhi.activity.InviteDetailActivity;
import com.mivarex.zhongzijianzhi.activity.MineAccountDetailActivity;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.model.rep.Account;

public class MineEmployeeFragment extends BaseFragment {
    private TextView balanceText;
    private TextView totalWageText;
    private TextView invitationCodeText;
    private TextView cashButton;
    private TextView historyMoneyText;
    private TextView cashNameText;
    private TextView inviteMonthText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_emp;
    }

    @Override
    protected void initView(View layout) {
        // Each id must exist in fragment_mine_emp, since every view found here is used right away
        // or in initData without a null check.
        balanceText = (TextView) layout.findViewById(R.id.money);
        totalWageText = (TextView) layout.findViewById(R.id.total_wage);
        invitationCodeText = (TextView) layout.findViewById(R.id.mine_invit_code_value);
        cashButton = (TextView) layout.findViewById(R.id.cash_btn);
        historyMoneyText = (TextView) layout.findViewById(R.id.history_money_name);
        cashNameText = (TextView) layout.findViewById(R.id.cash_name);
        inviteMonthText = (TextView) layout.findViewById(R.id.invit_month_name);

        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), CashApplyActivity.class);
                startActivity(intent);
            }
        });

        historyMoneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MineAccountDetailActivity.class);
                // Both detail entries open the same activity and differ only in this boolean
                // extra: true here for the history entry, false for the cash entry below.
                intent.putExtra("isSalary", true);
                startActivity(intent);
            }
        });

        cashNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), MineAccountDetailActivity.class);
                intent.putExtra("isSalary", false);
                startActivity(intent);
            }
        });

        inviteMonthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), InviteDetailActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void initData() {
        // Only cached data is read and nothing is fetched, so the figures are whatever
        // LoginManager last saved.
        Account account = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
        // With no cached account, all three views keep their layout text.
        if (account != null) {
            // %s turns the field into text, so a noMentionWage of 12.5 shows as 12.5 followed by
            // the yuan sign, and a null field shows as the word null.
            balanceText.setText(String.format("%s元", account.noMentionWage));
            totalWageText.setText(String.format("总计工资%s元", account.totalWage));
            invitationCodeText.setText(account.invitationCode);
        }
    }
}
