/*
 * Holds share parameters: title, link, image address, description, task id, account id and an
 * integer share type. The fields are public, so they are set directly; the getters only read them.
 */
package org.welvelix.bean;

public class ShareFilterParamBean {
  public   String title;
  public   String link;
  public   String imgUrl;
  public   String desc;
  public   String TaskId;
  public   String AccountId;
  public   int shareType;


    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getTaskId() {
        return TaskId;
    }

    public String getAccountId() {
        return AccountId;
    }

    public int getShareType() {
        return shareType;
    }
}
