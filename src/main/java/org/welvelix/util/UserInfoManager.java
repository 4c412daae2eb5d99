/*
 * Singleton that holds the logged-in user's profile in public fields, backed by the "user_info"
 * preferences file. Each write goes to that file and then calls getUserInfoCache, which reloads
 * every field from the file. After any write, the fields match what is stored. clearUserInfoCache
 * wipes the file, clears the token held by DZTokenManager and resets the fields. The isLogin flag
 * is kept only in memory.
 */
package org.welvelix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.welvelix.base.MyApplication;

/**
 * Description : 用户信息数据管理类
 */

public class UserInfoManager {
    /**
     * Created on first call to getInstance; all callers share its fields.
     */
    private static UserInfoManager manager;
    public String UserId;
    public String CustomerId;
    public String EnCode;
    public String LoginName;
    public String LoginPwd;
    public String UserName;
    public String Nickname;
    public String Avatar;
    public int Sex;
    public int EnabledMark;
    public int CheckMark;
    public int PlusMark;
    public int SystemMark;
    public String ParentId;
    public String Attributes;
    public String CreateDate;
    public int OnlineMark;
    public int InformationMark;
    public String BrandName;
    public String BrandADNote;
    public String Token;
    public String StoreAddress;
    /**
     * Boxed: it reads as 0 after a reload with no stored value, but is null after
     * clearUserInfoCache.
     */
    public Long ExpireTime;
    /**
     * Stored in preferences as a Gson JSON string and parsed back on reload.
     */
    public MachineBean Machine;
    public int ShowGoldWeightMark;

    /**
     * Not written to preferences, so it starts as false in each new process.
     */
    private boolean isLogin;

    private UserInfoManager () {
    }

    public static UserInfoManager getInstance() {
        if (manager == null) {
            synchronized (UserInfoManager.class) {
                if (manager == null) {
                    manager = new UserInfoManager();
                }
            }
        }
        return manager;
    }

    /**
     * Writes one string key, logs whether commit succeeded, then reloads every field, so fields
     * changed elsewhere in the file refresh too.
     */
    public void putKeyAndVal(String key, String val) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, val);
        boolean committed = edit.commit();
        LogUtils.LOG_V("putKeyAndVal->缓存成功 =b=" + committed);
        getUserInfoCache();
    }

    /**
     * The field is set directly, then stored and reloaded.
     */
    public void setLoginPwd (String pwd) {
        LoginPwd = pwd;
        putKeyAndVal("LoginPwd", pwd);
    }

    /**
     * Same steps as putKeyAndVal, for an int value.
     */
    public void putIntKeyAndVal(String key, int val) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, val);
        boolean committed = edit.commit();
        LogUtils.LOG_V("putKeyAndVal->缓存成功 =b=" + committed);
        getUserInfoCache();
    }

    /**
     * A null result does nothing. LoginPwd is not written here, so a password saved earlier stays
     * in the file.
     */
    public void insertUserInfo(LoginResponse.DataResult dataResult) {
        if (dataResult != null) {
            SharedPreferences sp = MyApplication.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("UserId", dataResult.UserId);
            edit.putString("CustomerId", dataResult.CustomerId);
            edit.putString("EnCode", dataResult.EnCode);
            edit.putString("LoginName", dataResult.LoginName);
            edit.putString("UserName", dataResult.UserName);
            edit.putString("Nickname", dataResult.Nickname);
            edit.putString("Avatar", dataResult.Avatar);
            edit.putInt("Sex", dataResult.Sex);
            edit.putInt("EnabledMark", dataResult.EnabledMark);
            edit.putInt("CheckMark", dataResult.CheckMark);
            edit.putInt("PlusMark", dataResult.PlusMark);
            edit.putInt("SystemMark", dataResult.SystemMark);
            edit.putString("ParentId", dataResult.ParentId);
            edit.putString("Attributes", dataResult.Attributes);
            edit.putString("CreateDate", dataResult.CreateDate);
            edit.putInt("OnlineMark", dataResult.OnlineMark);
            edit.putInt("InformationMark", dataResult.InformationMark);
            edit.putString("BrandName", dataResult.BrandName);
            edit.putString("BrandADNote", dataResult.BrandADNote);
            edit.putString("Token", dataResult.Token);
            edit.putString("StoreAddress", dataResult.StoreAddress);
            edit.putLong("ExpireTime", dataResult.ExpireTime);
            // An empty string marks "no machine"; getUserInfoCache turns it back into null.
            String machine = "";
            if(dataResult.Machine != null) {
                machine = new Gson().toJson(dataResult.Machine);
            }
            edit.putString("Machine", machine);
            edit.putInt("ShowGoldWeightMark", dataResult.ShowGoldWeightMark);
            // One commit for all keys, so the whole profile is written together before the reload.
            edit.commit();
            getUserInfoCache();
        }
    }

    public void getUserInfoCache () {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        UserId = sp.getString("UserId", null);
        CustomerId = sp.getString("CustomerId", null);
        EnCode = sp.getString("EnCode", null);
        LoginName = sp.getString("LoginName", null);
        UserName = sp.getString("UserName", null);
        Nickname = sp.getString("Nickname", null);
        Avatar = sp.getString("Avatar", null);
        Sex = sp.getInt("Sex", 0);
        EnabledMark = sp.getInt("EnabledMark", 0);
        CheckMark = sp.getInt("CheckMark", 0);
        PlusMark = sp.getInt("PlusMark", 0);
        SystemMark = sp.getInt("SystemMark", 0);
        ParentId = sp.getString("ParentId", null);
        Attributes = sp.getString("Attributes", null);
        CreateDate = sp.getString("CreateDate", null);
        OnlineMark = sp.getInt("OnlineMark", 0);
        InformationMark = sp.getInt("InformationMark", 0);
        BrandName = sp.getString("BrandName", null);
        BrandADNote = sp.getString("BrandADNote", null);
        Token = sp.getString("Token", null);
        StoreAddress = sp.getString("StoreAddress", null);
        ExpireTime = sp.getLong("ExpireTime", 0L);
        // Defaults to an empty string, while the other string fields default to null.
        LoginPwd = sp.getString("LoginPwd", "");
        String machine = sp.getString("Machine", null);
        // isEmpty covers both a missing key and the empty string written when no machine was
        // present.
        if(!TextUtils.isEmpty(machine)) {
            Machine = new Gson().fromJson(machine, MachineBean.class);
        } else {
            Machine = null;
        }
        ShowGoldWeightMark = sp.getInt("ShowGoldWeightMark", 0);
        LogUtils.LOG_V("[ShowGoldWeightMark]->ShowGoldWeightMark = " + ShowGoldWeightMark);
    }

    public void clearUserInfoCache() {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Removes every key in the file, including LoginPwd, which insertUserInfo does not write.
        edit.clear();
        edit.commit();
        // The token held by DZTokenManager is cleared separately from this file.
        DZTokenManager.getInstance().clearToken();
        UserId = null;
        CustomerId = null;
        EnCode = null;
        LoginName = null;
        LoginPwd = null;
        UserName = null;
        Nickname = null;
        Avatar = null;
        Sex = 0;
        EnabledMark = 0;
        CheckMark = 0;
        PlusMark = 0;
        SystemMark = 0;
        ParentId = null;
        Attributes = null;
        CreateDate = null;
        OnlineMark = 0;
        InformationMark = 0;
        BrandName = null;
        BrandADNote = null;
        Token = null;
        StoreAddress = null;
        // Set to null here, while a reload with no stored value gives 0.
        ExpireTime = null;
        Machine = null;
        ShowGoldWeightMark = 0;
    }

    /**
     * Memory only; clearUserInfoCache does not reset it.
     */
    public void setLogin(boolean login) {
        isLogin = login;
    }

    public boolean isLogin() {
        return isLogin;
    }

}
