/*
 * Reads a configuration XML file from an absolute path into a SourseConfig, using a pull parser.
 * parse opens the file and hands the stream to parseXml, which walks the parser events once.
 * Simple tags fill fields on the new SourseConfig. A LoginUrl element opens a ConfigItem that
 * receives the url and type tags until its end tag. Three tags write static fields of
 * SourseConfig, which are shared by every instance. Any failure makes parse return null.
 */
package com.mimelor.module.masp.config;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.mimelor.module.masp.bean.config.ConfigItem;
import com.mimelor.module.masp.utils.PullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class SourseConfigParser extends PullParser {
    private String absFilePath;

    public SourseConfigParser(String absFilePath) {
        this.absFilePath = absFilePath;
    }

    public SourseConfig parse() {
        SourseConfig sc = null;
        // try-with-resources closes the stream on both success and failure.
        try (InputStream is = new FileInputStream(new File(absFilePath))) {
            sc = parseXml(is);
        } catch (Exception e) {
            // A missing file, malformed XML or a bad color string all end here, and parse then
            // returns null. Static values already written by parseXml stay set.
            Log.e("SourseConfigParser", "" + e.getMessage());
        }
        return sc;
    }

    private SourseConfig parseXml(InputStream xml) throws Exception {
        SourseConfig sc = null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(xml, "UTF-8");
        int eventType = parser.getEventType();
        ConfigItem currentConfigItem = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    // getEventType reports START_DOCUMENT first, so sc exists before any START_TAG
                    // case uses it.
                    sc = new SourseConfig();
                    break;
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("themeIdentifier".equals(name)) {
                        sc.setThemeIdentifier(getString(parser, ""));
                    } else if ("serverAddress".equals(name)) {
                        sc.setServerAddress(getString(parser, ""));
                    } else if ("version".equals(name)) {
                        sc.setVersion(getString(parser, ""));
                    } else if ("LoginUrl".equals(name)) {
                        currentConfigItem = new ConfigItem();
                        sc.setLoginItem(currentConfigItem);
                    } else if ("url".equals(name)) {
                        // url and type are applied only between LoginUrl's start and end tags;
                        // anywhere else they are skipped.
                        if (currentConfigItem != null) {
                            currentConfigItem.setUrl(getString(parser, ""));
                        }
                    } else if ("type".equals(name)) {
                        if (currentConfigItem != null) {
                            currentConfigItem.setType(getString(parser, ""));
                        }
                    }
                    
                    // 标题栏背景颜色，格式为 "R G B"
                    else if("titleBarBgColor".equals(name)){
						String color = getString(parser, "");
						if(!TextUtils.isEmpty(color)){
							// Splits on single spaces, so "255 128 0" gives Color.rgb(255, 128,
							// 0). Fewer than three parts, or a part that is not a number, throws,
							// and parse then returns null.
							String[] rgb = color.split(" ");
							SourseConfig.titleBarBgColor = Color.rgb(Integer.parseInt(rgb[0].trim()),
									Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
						}
                    }
                    else if("html5cache".equals(name)){
                    	String cache = getString(parser, "true");
                    	// parseBoolean returns true only for "true" in any letter case, so any
                    	// other text turns the flag off.
                    	SourseConfig.html5cache = Boolean.parseBoolean(cache);
                    }
                    else if("showHttps".equals(name)){
                    	String showHttps = getString(parser, "false");
                    	SourseConfig.showHttps = Boolean.parseBoolean(showHttps);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("LoginUrl".equals(name)) {
                        // Clearing the item here stops later url or type tags from overwriting the
                        // login item.
                        currentConfigItem = null;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return sc;
    }
}
