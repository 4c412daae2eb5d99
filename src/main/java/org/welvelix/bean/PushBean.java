/*
 * Gson model of a push payload: an action key and value, plus a nested action object carrying a
 * category, a customer id, a record id and a ring type. The SerializedName annotations map
 * capitalised JSON keys such as ActKey onto the lower-case fields.
 */
package org.welvelix.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PushBean {
    @SerializedName("ActKey")
    public String actKey;
    @SerializedName("ActValue")
    public String actValue;

    @SerializedName("ActJson")
    public ActJsonBean actJson;

    private static final Gson gson = new Gson();

    public String getActKey() {
        return actKey;
    }

    public String getActValue() {
        return actValue;
    }

    public void setActJson(ActJsonBean actJson) {
        this.actJson = actJson;
    }

    public ActJsonBean getActJson() {
        return actJson;
    }


    public static class ActJsonBean {
        /**
         * When a numeric key is missing from the JSON, Gson leaves the int at 0. A sent 0 and an
         * absent key therefore look the same.
         */
        @SerializedName("CategoryType")
        public int categoryType;
        @SerializedName("CustomerId")
        public String customerId;
        @SerializedName("Id")
        public String id;
        @SerializedName("RingType")
        public int ringType;

        public int getRingType() {
            return ringType;
        }

        public String getId() {
            return id;
        }

        public String getCustomerId() {
            return customerId;
        }

        public int getCategoryType() {
            return categoryType;
        }
    }


}
