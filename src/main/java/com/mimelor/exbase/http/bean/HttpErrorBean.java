/*
 * Error payload filled by HttpMethod with the exception message and stack trace;
 * getFormatErrorDetails swaps connection failures for a fixed message.
 */
package com.mimelor.exbase.http.bean;

import java.io.Serializable;

public class HttpErrorBean implements Serializable {

    private static final long serialVersionUID = 5225950905501983707L;

    public String ERRORS;
    public String ERROR_DETAILS;
    

    public String getFormatErrorDetails() {

        if (ERRORS != null && ERRORS.contains("failed to connect to")) {
            return "连接超时";
        }
        return ERRORS;
    }

}
