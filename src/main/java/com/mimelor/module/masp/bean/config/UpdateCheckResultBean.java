/*
 * Wraps a single update check result in a RESULTS field.
 */
package com.mimelor.module.masp.bean.config;

import java.io.Serializable;

public class UpdateCheckResultBean implements Serializable {

    private static final long serialVersionUID = -8162377504786205836L;
    public UpdateCheckBean RESULTS;
}
