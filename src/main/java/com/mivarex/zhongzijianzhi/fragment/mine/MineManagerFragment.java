/*
 * Shows the cached account's invitation code for the role that TabMineFragment maps to this
 * fragment. initView binds three value views, and initData then fills the code from LoginManager
 * and attaches click listeners to the two invitation values. initData must run after initView,
 * because it writes to and adds listeners on the views bound there.
 */
package com.mivarex.zhongzijianzhi.fragment.mine;

import android.view.View;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseFragment;
import com.mivarex.zhongzijianzhi.helper.LoginManager;
import com.mivarex.zhongzijianzhi.model.rep.Account;

public class MineManagerFragment extends BaseFragment {
    private TextView invitationCodeText;
    private TextView inviteMonthValueText;
    private TextView inviteTotalValueText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine_manage;
    }

    @Override
    protected void initView(View layout) {
        invitationCodeText = (TextView) layout.findViewById(R.id.mine_invit_code_value);
        inviteMonthValueText = (TextView) layout.findViewById(R.id.invit_month_value);
        inviteTotalValueText = (TextView) layout.findViewById(R.id.invit_total_value);

    }

    @Override
    protected void initData() {
        // The account was saved by TabMineFragment just before it created this fragment, so the
        // code shown matches the latest user-info response.
        Account account = LoginManager.getInstance().getAccount(getActivity().getApplicationContext());
        if (account != null) {
            invitationCodeText.setText(account.invitationCode);
        }
        // Attaching a listener makes each value view clickable, but the handler performs no
        // further work.
        inviteMonthValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        inviteTotalValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
