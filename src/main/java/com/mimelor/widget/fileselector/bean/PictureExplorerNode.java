/*
 * Picture node type that LocalImageActivity reads from its intent and whose mData it shows.
 */
package com.mimelor.widget.fileselector.bean;

public class PictureExplorerNode extends BaseFileExplorerNode
{
}
