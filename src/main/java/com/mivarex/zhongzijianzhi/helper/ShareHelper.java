/*
 * Builds one ShareAction on the given activity and opens the platform panel. That activity is also
 * the toast context in every listener callback. A successful share is logged under the "plat" tag,
 * and each of the three outcomes names the platform in its toast.
 */
package com.mivarex.zhongzijianzhi.helper;

import android.app.Activity;

import com.mivarex.zhongzijianzhi.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shares the app the same way the main screens do: QQ, WeChat and WeChat Moments, each outcome
 * reported with a toast.
 */
public class ShareHelper {

    public static void share(final Activity activity) {
        new ShareAction(activity).withText("hello")
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        LogUtil.logWithTag("plat", "platform" + platform);
                        ToastUtils.show(activity, platform + " 分享成功啦");
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        ToastUtils.show(activity, platform + " 分享失败啦");
                        // The error may arrive without a throwable, and then only the logging is
                        // skipped; the toast is shown either way.
                        if (t != null) {
                            LogUtil.logWithTag("throw", "throw:" + t.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        ToastUtils.show(activity, platform + " 分享取消了");
                    }
                }).open();
    }

}
