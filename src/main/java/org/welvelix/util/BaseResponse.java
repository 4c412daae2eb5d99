/*
 * Holds a response's numeric code, message and cost time as public fields, printed together by
 * toString.
 */
package org.welvelix.util;

public class BaseResponse {

    public int Code;
    public String Msg;
    public int Costtime;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "Code=" + Code +
                ", Msg='" + Msg + '\'' +
                ", Costtime=" + Costtime +
                '}';
    }
}
