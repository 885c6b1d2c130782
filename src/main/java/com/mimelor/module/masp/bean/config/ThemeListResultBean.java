/*
 * Wraps a list of themes and picks the one to use by default.
 */
package com.mimelor.module.masp.bean.config;

import java.io.Serializable;
import java.util.ArrayList;

public class ThemeListResultBean implements Serializable {

    private static final long serialVersionUID = -3604226086303831238L;
    public ArrayList<ExTheme> RESULTS = new ArrayList<ExTheme>();

    /**
     * Returns the first theme flagged defaultTheme, else the first in the list, e.g. [A, B*, C*]
     * gives B and [A, B] gives A; a null or empty list yields null.
     */
    public ExTheme getDefaultTheme() {
        if (RESULTS == null || RESULTS.isEmpty()) {
            return null;
        } else {
            for (int i = 0; i < RESULTS.size(); i++) {
                ExTheme item = RESULTS.get(i);
                if (item.defaultTheme) {
                    return item;
                }
            }
            return RESULTS.get(0);
        }
    }

    @Override
    public String toString() {

        if (RESULTS == null) {
            return "bean = null";
        }
        return "bean.size() = " + RESULTS.size();

    }

}
