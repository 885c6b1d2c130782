/*
 * Node with no data, which ListDataAdapter draws as a spacer row.
 */
package com.mimelor.widget.fileselector.bean;

public class SpaceLineNode extends BaseNode
{
}
