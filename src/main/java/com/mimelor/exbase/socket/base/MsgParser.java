/*
 * Turns a byte stream into text frames wrapped in begin and end tags, and wraps outgoing text the
 * same way. read decodes whatever bytes the caller's buffer holds and appends them to a pending
 * text buffer. It then cuts every complete frame out into a message list. The caller reads getMsgs
 * and must call clearMsgs afterwards, or old messages are reported again.
 */
package com.mimelor.exbase.socket.base;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;

/**
 * 协议解析：消息以 &lt;begin&gt; 和 &lt;end&gt; 包裹
 */
public class MsgParser {
    private static final String TAG_BEGIN = "<begin>";
    private static final String TAG_END = "<end>";
    private static final int LENGTH_TAG_END = TAG_END.length();
    private static final int LENGTH_TAG_BEGIN = TAG_BEGIN.length();

    private CharsetDecoder decoder;
    private CharBuffer charBuffer = CharBuffer.allocate(512);// 每个字符占两个字节
    private StringBuilder buffer = new StringBuilder();
    private ArrayList<String> msgs = new ArrayList<String>();

    public MsgParser(String charsetName) throws UnsupportedEncodingException {
        // Fails early with UnsupportedEncodingException when the charset name is unknown.
        TAG_END.getBytes(charsetName);
        decoder = Charset.forName(charsetName).newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

    /**
     * Escapes < and > so a payload cannot contain frame tags, e.g. "a<b" becomes
     * "<begin>a&lt;b<end>".
     */
    public String encode(String msg) {
        return TAG_BEGIN + msg.replace("<", "&lt;").replace(">", "&gt;") + TAG_END;
    }

    public boolean read(ByteBuffer buffer) {
        if (buffer == null)
            return false;
        // The caller's buffer arrives in write mode, so it is flipped for reading. It is compacted
        // afterwards, so the bytes of a multibyte character split across reads stay for the next
        // call.
        buffer.flip();
        decoder.decode(buffer, charBuffer, false);
        char[] cs = new char[charBuffer.position()];
        charBuffer.flip();
        charBuffer.get(cs);
        this.buffer.append(new String(cs));
        buffer.compact();
        charBuffer.compact();
        this.buffer.trimToSize();

        // Loops until no tag pair remains. For example, pending "x<end><begin>m<end><begin>n"
        // first drops "x<end>", then yields "m", and keeps "<begin>n" for a later read.
        int indexBegin = this.buffer.indexOf(TAG_BEGIN);
        int indexEnd = this.buffer.indexOf(TAG_END);
        while (foundMsg(indexBegin, indexEnd)) {
            indexBegin = this.buffer.indexOf(TAG_BEGIN);
            indexEnd = this.buffer.indexOf(TAG_END);
        }
        return true;
    }

    public boolean hasMsg() {
        return msgs.size() > 0;
    }

    public void clearMsgs() {
        msgs.clear();
    }

    public ArrayList<String> getMsgs() {
        return msgs;
    }

    /**
     * Consumes one frame and returns true, or returns false when either tag is absent, which ends
     * the loop in read.
     */
    private boolean foundMsg(int indexBegin, int indexEnd) {
        if (indexBegin < 0 || indexEnd <= 0) {
            return false;
        }
        // An end tag that comes before the begin tag marks stray text, which is dropped without
        // producing a message.
        if (indexBegin < indexEnd) {
            String msg = buffer.substring(indexBegin + LENGTH_TAG_BEGIN, indexEnd);
            msg = msg.replace("&lt;", "<").replace("&gt;", ">");
            msgs.add(msg);
        }
        // Everything up to and including the end tag is removed, so the next indexOf calls find
        // the following frame.
        buffer.delete(0,indexEnd + LENGTH_TAG_END);
        buffer.trimToSize();

        return true;
    }
}
