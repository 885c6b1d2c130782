/*
 * Base class of typed attribute readers for XmlPullParser. Each getter reads an attribute of the
 * current tag, either by index (0 by default) or by name with no namespace. It converts the value
 * and returns the supplied default when lookup or conversion throws.
 */
package com.mimelor.module.masp.utils;

import org.xmlpull.v1.XmlPullParser;

/****************************************************
 * Description: 处理XML的基类，便于其子类复用
 *****************************************************/
public class PullParser {

    protected boolean getBoolean(XmlPullParser parser, boolean defaultValue) {
        return getBoolean(parser, 0, defaultValue);
    }

    protected String getString(XmlPullParser parser, String defaultValue) {
        return getString(parser, 0, defaultValue);
    }

    protected int getInt(XmlPullParser parser, int defaultValue) {
        return getInt(parser, 0, defaultValue);
    }

    protected boolean getBoolean(XmlPullParser parser, int index, boolean defaultValue) {
        try {
            // Boolean.parseBoolean never throws and maps null or any text other than true to
            // false, so the default comes back only when the index lookup itself throws.
            return Boolean.parseBoolean(parser.getAttributeValue(index));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected String getString(XmlPullParser parser, int index, String defaultValue) {
        try {
            return parser.getAttributeValue(index);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected int getInt(XmlPullParser parser, int index, int defaultValue) {
        try {
            return Integer.parseInt(parser.getAttributeValue(index));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected boolean getBoolean(XmlPullParser parser, String name, boolean defaultValue) {
        try {
            return Boolean.parseBoolean(parser.getAttributeValue(null, name));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected String getString(XmlPullParser parser, String name, String defaultValue) {
        try {
            // An absent attribute gives null from getAttributeValue rather than an exception, so
            // the caller gets null here, not defaultValue.
            return parser.getAttributeValue(null, name);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected int getInt(XmlPullParser parser, String name, int defaultValue) {
        // A missing attribute makes parseInt(null) throw, so missing and non-numeric values such
        // as 12a both return defaultValue.
        try {
            return Integer.parseInt(parser.getAttributeValue(null, name));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    protected Integer getInteger(XmlPullParser parser, String name) {
        try {
            // Returns null instead of a default, so callers can tell an absent or unparseable
            // attribute from any real number.
            return Integer.parseInt(parser.getAttributeValue(null, name));
        } catch (Exception e) {
            return null;
        }
    }
}
