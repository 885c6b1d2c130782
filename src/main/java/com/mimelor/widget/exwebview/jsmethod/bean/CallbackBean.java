/*
 * Serializable holder for two public strings, method and methodName, with no behavior.
 */
package com.mimelor.widget.exwebview.jsmethod.bean;

import java.io.Serializable;

public class CallbackBean implements Serializable {
    public String method;
    public String methodName;
}
