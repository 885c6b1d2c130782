/*
 * Holds a registration status string, registered flag and remark.
 */
package com.mimelor.module.masp.bean.identify;

public class RegistBean {

	private static final long serialVersionUID = 1L;

	public String status;
	public boolean registered;
	public String remark;

}
