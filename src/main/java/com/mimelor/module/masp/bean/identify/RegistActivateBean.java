/*
 * Wraps a registration status result in a RESULTS field.
 */
package com.mimelor.module.masp.bean.identify;

/**
 * 用户激活
 */
public class RegistActivateBean {

    private static final long serialVersionUID = 1L;

    public RegistBean RESULTS;
}
