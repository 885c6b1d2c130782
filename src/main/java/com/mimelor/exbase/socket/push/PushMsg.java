/*
 * Models a pushed socket message as Gson maps it: the common root fields plus dateTime, sid and a
 * content body with attachments, file server hosts and file details. The query methods classify a
 * message by its attachments, mostly by the type string of a single attachment, and read status
 * and ids from content. The public ones check for a null content and a null attachment list
 * instead of throwing. PushClient uses getMsgId to find response handlers and sid to track the
 * latest saved message.
 */
package com.mimelor.exbase.socket.push;

import android.text.TextUtils;

import com.mimelor.exbase.logframe.LogFrame;

import java.io.Serializable;
import java.util.ArrayList;

public class PushMsg extends BaseSocketMsg implements Serializable {
    private static final long serialVersionUID = -2691854416665441256L;

    public String dateTime;
    public String sid; // sid，每推送的一条消息，Sid都加1，保证顺度

    /***
     * 表示服务表请求/响应的内容
     */
    public Content content;

    public String mResponseJson; // 返回json，用于处理请求状态

    public static class Content extends BaseContent implements Serializable {
        private static final long serialVersionUID = 1L;
        public ArrayList<Attachment> attachments; // 1 消息附件
        public ArrayList<FileServerHOST> fs;
        public String fileId;
        public String groupId;
        public String onLineStatus;
        public String deviceName;
        public String fileName;
        public int fileSize;
    }

    public static class FileServerHOST implements Serializable {
        private static final long serialVersionUID = 1729173232194730272L;
        public String ip;// ip
        public String port;
    }

    public static class Attachment implements Serializable {
        private static final long serialVersionUID = 1L;
        public String type;
        public String fileId;
        public String tag;
        public InfoBean info;
    }

    public static class InfoBean implements Serializable {
        private static final long serialVersionUID = -522980351934493108L;
        public String desc;
        public String thumbnail;
        public String url;
        public String title;
    }

    /************** 分析消息属性 *****************/

    /**
     * 获取文件服务器上的文件标识
     *
     * @param tag 文件在服务器注册时的标签
     * @return
     */
    public String getServerFileId(String tag) {
        // Returns the fileId of the first attachment whose tag equals the given tag, or "" when
        // content, attachments or a match is missing; the tag must not be null.
        if (content == null || content.attachments == null) {
            return "";
        }

        for (int i = 0; i < content.attachments.size(); i++) {
            Attachment attachment = content.attachments.get(i);
            if (tag.equals(attachment.tag)) {
                return attachment.fileId;
            }
        }

        return "";
    }

    /**
     * 是否为纯文本消息
     *
     * @return
     */
    public boolean isPureTextMsg() {
        boolean b = true;

        // Any attachment at all makes the message non-text, and a message without content counts
        // as plain text.
        if (content != null && content.attachments != null && content.attachments.size() >= 1) {
            b = false;
        }

        LogFrame.e("是否纯文本：" + b);

        return b;
    }

    /**
     * 是否为单个URL消息
     *
     * @return
     */
    public boolean isURLMsg() {

        boolean b = false;
        // Exactly one attachment is required, so a URL attachment among several does not count.
        if (content != null && content.attachments != null && content.attachments.size() == 1) {
            if ("URL".equals(content.attachments.get(0).type)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 是否为单个附件且附件带有描述信息的消息
     *
     * @return
     */
    public boolean isDOCURLMsg() {

        boolean b = false;
        if (content != null && content.attachments != null && content.attachments.size() == 1) {
            // Looks only at the description and not the attachment type, so a single URL or image
            // attachment with a desc also matches.
            if (content.attachments.get(0).info != null && !TextUtils.isEmpty(content.attachments.get(0).info.desc)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * 是否是语音消息
     */
    public boolean isVoiceMsg() {
        boolean b = false;
        if (content != null && content.attachments != null && content.attachments.size() == 1) {
            // Like isURLMsg, this needs exactly one attachment, here of type VOICE.
            if ("VOICE".equals(content.attachments.get(0).type)) {
                b = true;
            }
        }

        return b;
    }

    /**
     * 是否是视频消息
     */
    public boolean isVideoMsg() {
        boolean b = false;
        if (content != null && content.attachments != null && content.attachments.size() == 1) {
            // Needs exactly one attachment, of type VIDEO.
            if ("VIDEO".equals(content.attachments.get(0).type)) {
                b = true;
            }
        }

        return b;
    }

    /**
     * 是否为单个图片消息
     *
     * @return
     */
    public boolean isSingleImageMsg() {

        boolean b = false;
        if (content != null && content.attachments != null && content.attachments.size() == 1) {

            Attachment attchment = content.attachments.get(0);

            // Needs a single IMG attachment and message text that is exactly its placeholder;
            // example: tag "a1" needs msg "[attr:a1]".
            if ("IMG".equals(attchment.type) && isSingleImage(attchment, content)) {
                b = true;
            }
        }

        return b;
    }

    /**
     * 消息中是否包含图片
     *
     * @return
     */
    public boolean isImageMsg() {

        boolean b = false;
        if (content != null && content.attachments != null && content.attachments.size() > 0) {
            // Only the first attachment's type is checked, so IMG first followed by other
            // attachments counts, while IMG in second place does not.
            if ("IMG".equals(content.attachments.get(0).type)) {
                b = true;
            }
        }

        return b;

    }

    private boolean isSingleImage(Attachment attchment, Content content) {
        try {
            String msg = content.msg;
            // Exceptions, for example from a null attachment or content, are caught and give
            // false.
            String tag = "[attr:" + attchment.tag + "]";
            return tag.equals(msg);
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * 是否为请求或响应消息
     *
     * @return
     */
    public boolean isResponseMsg() {
        if (content == null) {
            return false;
        }

        // Compares content.type, not the root type, with Response.
        return BaseProtocol.TYPE_RESPONSE.equals(content.type);
    }

    public boolean responseOK() {
        // Exact, case-sensitive comparisons; with null content this and the two checks below
        // return false.
        return content != null && BaseSocketMsg.STUTAS_OK.equals(content.responseStatus);
    }

    public boolean responseError() {
        return content != null && BaseSocketMsg.STUTAS_ERROR.equals(content.responseStatus);
    }

    public boolean responseNoUpdate() {
        return content != null && BaseSocketMsg.STUTAS_NOUPDATE.equals(content.responseStatus);
    }

    public String getMsgType() {
        if (content != null) {
            return content.type;
        }

        return null;
    }

    public ArrayList<String> getMsgIds() {
        if (content != null) {
            return content.msgIds;
        }

        return null;
    }

    /**
     * This content-level id, not the root id, is the key PushClient uses to find the response
     * handler registered by doRequest.
     */
    public String getMsgId() {
        if (content != null) {
            return content.msgId;
        }

        return null;
    }

}
