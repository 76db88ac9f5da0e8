/*
 * Wallet summary holding amounts as longs, the bound payout account and a list of records, each
 * with an id, amount text, description and type.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.util.List;

/**
 * 我的钱包详情
 */

public class MyWalletDetail {
    public long avaliable;//可提现金额
    public String zhifubao;//已经绑定的支付宝账号

    public long total;//未提现金额

    public List<AvaliableItem> not_avaliable;

    public static class AvaliableItem {
        public String id;//提现记录id
        public String money;//本次提现金额
        public String text;//描述
        public int type;


    }
}
