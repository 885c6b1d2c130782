/*
 * Holds the login token and current user's name, exposed through getters that may return null.
 */
package com.mimelor.module.masp.bean.identify;

import java.io.Serializable;

/**
 * 登录信息
 */
public class UserInfoBean implements Serializable{

    private String token;
    private String userName;// 当前登录用户的名字

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

}
