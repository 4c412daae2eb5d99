/*
 * Carries one download status update: a progress count, a text message and the DownApkEnum stage.
 */
package org.welvelix.observer;

public class DownApkBean {
    public long progress;
    public String msg;
    public DownApkEnum downApkEnum;
    public DownApkBean(long progress, String msg, DownApkEnum downApkEnum) {
        this.progress = progress;
        this.msg = msg;
        this.downApkEnum = downApkEnum;
    }
}
