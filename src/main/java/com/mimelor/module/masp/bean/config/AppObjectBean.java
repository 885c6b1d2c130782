/*
 * Holds an app's type code, version string and download URL as serializable public fields.
 */
package com.mimelor.module.masp.bean.config;

import java.io.Serializable;

public class AppObjectBean implements Serializable {
    private static final long serialVersionUID = -8135720298005747832L;

    public int type;
    public String version;
    public String downloadUrl;

}
