/*
 * Sets up app-wide third-party services once per process. The constructor registers WeChat and QQ
 * Zone share keys with Umeng. onCreate then starts Umeng sharing, the SMS verifier, the Baidu map
 * SDK and the Universal Image Loader, in that order.
 */
package com.mivarex.zhongzijianzhi.application;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.mivarex.zhongzijianzhi.helper.SmsVerifier;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class JobApplication extends Application {
    /**
     * Runs before onCreate, so the platform keys are already registered when UMShareAPI.get is
     * called there.
     */
    public JobApplication() {

        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    }


    @Override
    public void onCreate() {
        super.onCreate();

        UMShareAPI.get(this);// 初始化umeng的分享

        SmsVerifier.getInstance(this).init();

        // 初始化百度地图
        SDKInitializer.initialize(getApplicationContext());

        // 初始化ImageLoader
        initImageLoader(getApplicationContext());



    }

    /**
     * Builds the single global ImageLoader setup, which has to be in place before any image is
     * requested. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, with MD5 file
     * names. Memory keeps one size per image. LIFO order serves the newest request first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }


}
