/*
 * Public-field holder for one package version record, copied by UniFileUtil after unzipping.
 */
package org.welvelix.uni;

//分版本
public class UniAppVersionBean {
    public String AppUniVersionId;
    public int UniVersionId;
    public String UniFileUrl;
    public String VersionName;
    public String AppVersionCode;
    public String UniVersionCode;
    public String ModifyDate;
}
