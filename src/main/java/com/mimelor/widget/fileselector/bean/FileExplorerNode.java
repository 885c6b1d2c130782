/*
 * Explorer node type that LocalFileActivity reads from its intent extras.
 */
package com.mimelor.widget.fileselector.bean;

public class FileExplorerNode extends BaseFileExplorerNode
{
}
