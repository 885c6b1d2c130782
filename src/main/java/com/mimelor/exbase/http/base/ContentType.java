/*
 * MIME type strings used as Content-Type values for form, HTML, binary, plain text, JSON and
 * multipart bodies.
 */
package com.mimelor.exbase.http.base;

public class ContentType {
    /** ContentType, 默认类型，这时不要设置content-type */
    public static final String DEFAULT ="application/x-www-form-urlencoded";

    public static final String HTML ="text/html";

    public static final String STREAM ="application/octet-stream";

    public static final String TEXT ="text/plain";

    /** ContentType, json请求  */
    public static final String JSON ="application/json";

    public static final String MULTIPART ="multipart/form-data";

}
