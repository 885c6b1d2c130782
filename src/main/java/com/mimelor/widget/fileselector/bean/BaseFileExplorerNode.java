/*
 * Explorer node that carries its list of FileProvider entries in mData.
 */
package com.mimelor.widget.fileselector.bean;

import java.util.ArrayList;

public class BaseFileExplorerNode extends BaseExploreNode
{
    public ArrayList<FileProvider> mData;
}
