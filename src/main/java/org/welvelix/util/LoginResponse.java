/*
 * Login reply: Data carries the user profile, the token, int flag marks, ExpireTime and a
 * MachineBean. DZTokenManager reads Data.Token and Data.ExpireTime and passes Data whole to
 * UserInfoManager.insertUserInfo.
 */
package org.welvelix.util;

public class LoginResponse extends BaseResponse {


    public DataResult Data;

    public class DataResult {
         public String  CustomerId;
         public String BrandName;
         public String ParentId;
         public String CreateDate;
         public String BrandADNote;
         public String Token;
         public String UserId;
         public String UserName;
         public String Nickname;
         public String StoreAddress;
         public String Attributes;
        public String LoginName;
        public String Avatar;
        public String EnCode;

         public int OnlineMark;
         public int InformationMark;
         public int PlusMark;
         public int CheckMark;
         public int SystemMark;
         public int ShowGoldWeightMark;
         public int EnabledMark;
         public int Sex;

        /**
         * Must be present, because DZTokenManager.save takes a primitive long and unboxing null
         * throws NullPointerException.
         */
        public Long ExpireTime;
        public MachineBean Machine;
    }
}
