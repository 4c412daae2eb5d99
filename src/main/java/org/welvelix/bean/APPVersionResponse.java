/*
 * Serializable model of a version-check reply: a numeric code and a message, plus a nested
 * DataResult describing a release, including names and codes, a download address, update text and
 * an update mark.
 */
package org.welvelix.bean;

import java.io.Serializable;

public class APPVersionResponse implements Serializable {

    public int code;
    public DataResult data;
    public String msg;

    public static class DataResult implements Serializable {

        public String appVersionId;
        public String Tag;
        public String createDate;
        public String versionName;
        public String versionCode;
        public int versionId;
        public String apkUrl;
        public String updateMsg;
        public String appVersionCode;
        public int UpdateMark;
    }

}
