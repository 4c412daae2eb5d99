package org.welvelix.dialog.updateapp;

/**
 * 更新app 用户事件监听器
 */

public interface UpdateAppListener {

    /**
     * 现在升级按钮事件
     */
    void onUpdate();

    /**
     * 忽略升级
     */
    void onDismissUpdate();

    /**
     * 重新开始 app 更新升级任务
     */
    void onReStartUpdate();

    /**
     * 暂停更新
     */
    void onPause();

    /**
     * 安装新版本
     */
    void onInstall();

}
