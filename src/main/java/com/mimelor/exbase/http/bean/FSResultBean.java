/*
 * Serializable holder with public fields for result text, details, a saved byte count and status.
 */
package com.mimelor.exbase.http.bean;

import java.io.Serializable;

public class FSResultBean implements Serializable {

    private static final long serialVersionUID = 3454890745721445015L;
    public String RESULTS;
    public String DETAILS;
    public Long SAVEDBYTECOUNT;
    public int status;
    
    
}
