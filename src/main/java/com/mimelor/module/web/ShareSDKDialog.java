/*
 * Alert dialog that shows a share bean's title and text, and on confirm sends that text as plain
 * text through the system chooser. The cancel button has no listener, so it only dismisses the
 * dialog.
 */
package com.mimelor.module.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.mimelor.widget.exwebview.jsmethod.ShareBean;

/**
 * 分享对话框：显示要分享的内容，确认后交给系统的分享
 */
public class ShareSDKDialog extends AlertDialog {

    public ShareSDKDialog(final Context context, final ShareBean bean) {
        super(context);
        // Joins desc and url with a single space. For example, desc News with url u gives News u,
        // and an empty or null url leaves desc alone.
        final String text = TextUtils.isEmpty(bean.url) ? bean.desc : bean.desc + " " + bean.url;
        setTitle(bean.title);
        setMessage(text);
        setButton(BUTTON_POSITIVE, "分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The subject carries the title separately, because the text body does not include
                // it.
                intent.putExtra(Intent.EXTRA_SUBJECT, bean.title);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");
                // NEW_TASK lets the chooser start from the dialog's context even when that context
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(intent, "分享"));
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
