/*
 * Describes one menu entry with id, title, icon, url and type, plus constants for the built-in
 * logout and setting entries. Two entries are equal when both id and title match, with null
 * matching only null.
 */
package com.mimelor.module.masp.bean.identify;

import java.io.Serializable;

public class MenuBean implements Serializable {

    private static final long serialVersionUID = 7987534667736313761L;

    public static final String ID_LOGOUT = "0";
    public static final String ID_SETTING = "1";
    // 退出登录
    public static final String NAME_LOGOUT = "退出";
    // 设置按钮名称
    public static final String NAME_SETTING = "设置";
    // 本地按钮类型
    public static final String TYPE_LOACL = "Local";

    public String id;
    public String title;
    public String icon;
    public String url;
    public String type;

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // Hashes only id and title, the same fields equals compares, so equal entries always get
        // equal hash codes.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;

    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a MenuBean even with the
        // same id and title.
        if (getClass() != obj.getClass())
            return false;
        MenuBean other = (MenuBean) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        return true;

    }

}
