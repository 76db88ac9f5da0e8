package com.mivarex.zhongzijianzhi.model.req;

//绑定账号信息请求
public class BindRequest {
    /**
     * Plain strings with no format check on name, mobile or account here.
     */
    public String name;//用户姓名
    public String mobile;//用户手机
    public String zfbaccount;//用户支付宝账号

}
