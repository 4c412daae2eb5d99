package org.welvelix.uni;

public class UniAppVersionResponse2 {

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
