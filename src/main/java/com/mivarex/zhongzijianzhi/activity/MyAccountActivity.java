/*
 * Shows the user's wallet: the total and available amounts, a list of entries that are not yet
 * available, a cash-out button and a link to the account detail screen. loadWallet asks the
 * "wallet" endpoint for data. When a reply parses, it is stored in wallet and every view is
 * refreshed from it. The cash button's click handler reads that field, so the button stays
 * disabled until a reply enables it. Returning from the cash-apply screen with RESULT_OK under
 * request 1003 starts a fresh load, and WalletAdapter renders the not_avaliable entries.
 */
package com.mivarex.zhongzijianzhi.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.util.JsonUtils;
import com.mivarex.zhongzijianzhi.util.MoneyFormatter;
import com.mivarex.zhongzijianzhi.helper.net.NetClient;
import com.mivarex.zhongzijianzhi.model.rep.MyWalletDetail;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class MyAccountActivity extends BaseActivity {
    private TextView totalView;
    private TextView balanceView;
    private TextView cashButton;
    private ListView listView;
    private WalletAdapter adapter;
    private TextView emptyView;

    /**
     * Holds the last wallet that parsed successfully. It is null until the first reply arrives,
     * which is why the cash button starts out disabled.
     */
    MyWalletDetail wallet;

    @Override
    protected void initViews() {
        bindBackButton();
        totalView = (TextView) findViewById(R.id.total);
        balanceView = (TextView) findViewById(R.id.balance);
        emptyView = (TextView) findViewById(R.id.empty);
        cashButton = (TextView) findViewById(R.id.cash_btn);
        listView = (ListView) findViewById(R.id.listview);
        rightTextView.setText("账户明细");
        rightTextView.setVisibility(View.VISIBLE);

    }




    @Override
    protected void initData() {

        // Stays disabled until loadWallet sees an available amount of at least 100, so this click
        // handler never runs while wallet is still null.
        cashButton.setEnabled(false);
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,CashApplyActivity.class);
                // Hands the available amount and the zhifubao value to the cash-apply screen.
                // Request code 1003 is the value onActivityResult matches in order to reload
                // afterwards.
                intent.putExtra("avaliable",wallet.avaliable);
                intent.putExtra("zhifubao",wallet.zhifubao);
                startActivityForResult(intent,1003);
            }
        });

        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,MineAccountDetailActivity.class);
                startActivity(intent);
            }
        });

        // Starts with no items, so getCount returns 0 and the list stays empty until loadWallet
        // calls setItems.
        adapter = new WalletAdapter(null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        loadWallet();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from request 1003 reloads the wallet; a cancelled cash
        // application leaves the shown figures as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1003) {
                loadWallet();
            }

        }
    }

    /**
     * Posts to "wallet" with no request body. An empty reply, an unparseable reply or a failure
     * changes nothing, so the screen keeps whatever it showed before.
     */
    private void loadWallet() {


        NetClient.getInstance().sendRequest(context, "wallet", null, new NetClient.NetCallback() {
            @Override
            public void onSuccess(int statusCode, String responseString) {
                if (!TextUtils.isEmpty(responseString)) {
                    // Parsed aside first, so a reply that parses to nothing keeps the wallet the
                    // enabled cash button reads.
                    MyWalletDetail parsed = JsonUtils.fromJson(responseString, MyWalletDetail.class);
                    if (parsed != null) {
                        wallet = parsed;
                        totalView.setText(MoneyFormatter.format(wallet.total));
                        balanceView.setText(MoneyFormatter.format(wallet.avaliable));

                        // Cash-out needs at least 100 available: 99.99 keeps the button disabled
                        // and 100 enables it. The check runs again on every load, so a balance
                        // that falls after a withdrawal disables the button again.
                        if(wallet.avaliable < 100) {
                            cashButton.setEnabled(false);
                        } else {
                            cashButton.setEnabled(true);
                        }

                        // A null or empty not_avaliable list hides the list and shows the empty
                        // view instead. In that case the adapter keeps its previous items, but
                        // they are not visible.
                        if(wallet.not_avaliable != null && wallet.not_avaliable.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            adapter.setItems(wallet.not_avaliable);
                        } else {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_account;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        return "我的账户";
    }


    /**
     * Adapter over the not_avaliable entries. Its items may be null, which getCount treats as zero
     * rows.
     */
    class WalletAdapter extends BaseAdapter {

        List<MyWalletDetail.AvaliableItem> items;
        public WalletAdapter(List<MyWalletDetail.AvaliableItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /**
         * Replaces the list reference and notifies the ListView, so it asks getCount and getView
         * again.
         */
        public void setItems(List<MyWalletDetail.AvaliableItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        public MyWalletDetail.AvaliableItem getItemAt(int pos) {
            return items.get(pos);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Only new rows are inflated, with their two text views cached in a holder; recycled
            // rows reuse the holder stored in their tag. AutoUtils.auto adjusts a new row's sizes
            // once, not on every rebind.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_disable_money, null);
                holder.descView = (TextView) convertView
                        .findViewById(R.id.desc);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                convertView.setTag(holder);
                AutoUtils.auto(convertView);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            MyWalletDetail.AvaliableItem item = getItemAt(position);
            if (item != null) {
                // The title shows the amount and the kind: money 50 with type 1 gives "￥50(工资)",
                // and any other type is labelled 红包. A null item leaves the recycled row's old
                // text in place.
                holder.titleView.setText(String.format("￥%1s(%2s)",item.money,(item.type == 1) ? "工资":"红包"));
                holder.descView.setText(item.text);
            }
            return convertView;
        }

        class ItemViewHolder {
            TextView titleView;
            TextView descView;
        }
    }


}
