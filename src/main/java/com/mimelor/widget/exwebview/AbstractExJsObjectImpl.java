/*
 * Base type for objects exposed to page scripts.
 */
package com.mimelor.widget.exwebview;

/**
 * 所有的addJsInterface插件对象的父类，最主要就是能支持注解
 * 
 */
public abstract class AbstractExJsObjectImpl {
	/**
	 * 如果在JS中设置了onBackPressed，则用该变量接记录住
	 */
	public static String onBackPressed = null;


	public String getMethodName(String methodSign){
		// Takes the text between "function" and the first "(", trimmed, so "function foo(a)" gives
		// "foo".
		return methodSign.substring(methodSign.indexOf("function")+"function".length(), methodSign.indexOf("(")).trim();
	}
}
