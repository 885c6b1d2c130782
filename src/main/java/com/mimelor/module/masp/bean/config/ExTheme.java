/*
 * Describes one theme as serializable public fields, including its config, type and default flag.
 * Identity rests on themeIdentifier alone: equals and hashCode ignore every other field, so two
 * entries that differ only in name or dates count as one in sets and maps.
 */
package com.mimelor.module.masp.bean.config;

import com.mimelor.module.masp.config.SourseConfig;

import java.io.Serializable;

/**
 * 主题
 *
 */
public class ExTheme implements Serializable {
    private static final long serialVersionUID = 491235806303958098L;
    public String currentTheme;
    public String id;
    public String iconFileId;
    public String themeIdentifier;
    public String createDate;
    public String name;
    public String lastModifiedDate;

    public SourseConfig config;

    /**
     * 主题类型
     */
    public String themeType;

    /**
     * 是否是默认主題
     */
    public boolean defaultTheme;
    public String thumbnail;

    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        // A null identifier hashes to 31, which fits equals treating two null identifiers as
        // equal.
        result = prime * result + ((themeIdentifier == null) ? 0 : themeIdentifier.hashCode());
        return result;

    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ExTheme) {
            ExTheme theme = (ExTheme) obj;
            if (theme.themeIdentifier == null && themeIdentifier == null) {
                return true;
            }
            if (themeIdentifier != null && themeIdentifier.equals(theme.themeIdentifier)) {
                return true;
            }
        }
        return false;
    }

}
