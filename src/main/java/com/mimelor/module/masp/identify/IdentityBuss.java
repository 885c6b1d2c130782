/*
 * Keeps the current user's info in one lazily created instance shared across the process.
 * getInstance is synchronized, so concurrent first calls create only one instance. setUserInfo
 * replaces the stored value and always returns true.
 */
package com.mimelor.module.masp.identify;

import com.mimelor.module.masp.bean.identify.UserInfoBean;

/**
 * 身份认证业务类
 */
public class IdentityBuss {

    private UserInfoBean mUserInfo;
    private static IdentityBuss mInstance;

    private IdentityBuss() {
        super();
    }

    public synchronized static IdentityBuss getInstance() {
        if (mInstance == null) {
            mInstance = new IdentityBuss();
        }
        return mInstance;
    }

    public UserInfoBean getmUserInfo() {
        return mUserInfo;
    }

    public boolean setUserInfo(UserInfoBean userInfo) {
        this.mUserInfo = userInfo;
        return true;
    }

}
