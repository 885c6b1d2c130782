/*
 * Plain public-field holder passed to IExJsObjectImpl.share.
 */
package com.mimelor.widget.exwebview.jsmethod;

public class ShareBean {
	public String shareType;
	public String title;
	public String desc;
	public String url;
	public String text;
	public String imageUrl;
	public String type;
}
