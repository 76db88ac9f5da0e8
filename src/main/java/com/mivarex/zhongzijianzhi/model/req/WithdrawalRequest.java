/*
 * Withdrawal request carrying a bill id and a whole-number money amount.
 */
package com.mivarex.zhongzijianzhi.model.req;

//提现请求
public class WithdrawalRequest {
    public String  billid;
    public long money;

}
