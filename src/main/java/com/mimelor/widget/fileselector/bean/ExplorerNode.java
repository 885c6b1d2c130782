package com.mimelor.widget.fileselector.bean;

import java.util.ArrayList;

/**
 * A node that opens a list of further nodes in FileSelectIndexActivity.
 */
public class ExplorerNode extends BaseExploreNode
{
    public ArrayList<BaseNode> mDatas;
}
