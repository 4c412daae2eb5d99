/*
 * Opens the mini-app message page for a category passed in the intent and closes itself 2 s later.
 * onCreate reads the int extra uniPagePath and appends it to the page path given to UniManager;
 * onDestroy clears the posted finish if the activity goes first. openUniMP and WGT_ASSET_NAME look
 * up a cached package under another id and open it, with a toast when it is missing or opening
 * throws.
 */
package org.welvelix.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.welvelix.R;
import org.welvelix.uni.UniManager;
import org.welvelix.util.ToastUtil;
import org.welvelix.util.Util;

/**
 * UniApp专用的Activity，用于打开指定分类的UniApp消息页面
 */
public class MyUniActivity extends AppCompatActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("AAAA", "-----MyUniActivity---onCreate");
        setContentView(R.layout.activity_main);
        // 从Intent中获取消息分类
        int uniPagePath = getIntent().getIntExtra("uniPagePath", -1);

        // 打开UniApp页面
        UniManager.getInstance().openWgt("StoreClerk", "__UNI__D7824BE","pages/mine/message/index?category="+uniPagePath);
        // 延时2秒后关闭MyUniActivity
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        },2000);
    }
    private void openUniMP(Context context, String uniId, String url) {
        try {
            // 获取缓存文件
            File cacheFile =     Util.getAssetsCacheFile(context, WGT_ASSET_NAME);
            if (cacheFile != null && cacheFile.exists()) {
                // 调用openWgt2方法
                UniManager.getInstance().openWgt2(cacheFile, "__UNI__6A55B9C", url);
            } else {
                ToastUtil.T(context, "加载Uni资源失败,请稍等或退出重试");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.T(context, "加载Uni资源失败,请稍等或退出重试");
        }
    }

    private static final String WGT_ASSET_NAME = "__UNI__6A55B9C.wgt";
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
