package com.mimelor.widget.fileselector.bean;

/**
 * Top list of the selector, handed to FileSelectIndexActivity as EXTRA_ROOT_DATA.
 */
public class RootExplorerNode extends ExplorerNode
{
    /**
     * "SELECT_MODE_SINGLE" or "SELECT_MODE_MULTI".
     */
    public String mSelectMode;
}
