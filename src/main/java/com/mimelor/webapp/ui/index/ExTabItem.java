/*
 * One tab label built from a TabItemBean. The text is the menu title, and when the menu names an
 * icon file that decodes, the bitmap is placed above the text. The bean is stored as the view's
 * tag, which ExTabBar reads back to match tabs. Selection shows as the selected state plus the
 * text colour.
 */
package com.mimelor.webapp.ui.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 导航条的一个标签: 菜单标题, 菜单指定图标文件时显示在标题上方. tag 为它的 TabItemBean.
 */
public class ExTabItem extends TextView {

    public ExTabItem(Context context, TabItemBean bean) {
        super(context);
        setTag(bean);
        setGravity(Gravity.CENTER);
        setText(bean.mMenuObject.title);
        if (!TextUtils.isEmpty(bean.mMenuObject.icon)) {
            // decodeFile returns null for a missing or unreadable file, and then the tab shows
            // text only.
            Bitmap icon = BitmapFactory.decodeFile(bean.mMenuObject.icon);
            if (icon != null) {
                setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), icon), null, null);
            }
        }
        // Every tab starts unchecked, and ExTabBar marks the default one after building them all.
        setChecked(false);
    }

    // 选中的标签用蓝色标题标出
    void setChecked(boolean checked) {
        setSelected(checked);
        setTextColor(checked ? Color.BLUE : Color.DKGRAY);
    }
}
