package com.mimelor.widget.fileselector.bean;

/**
 * A row of the selector's lists: its title and icon.
 */
public class BaseExploreNode extends BaseNode
{
    public String mTitle;
    
    public int mImgResId;
}
