/*
 * Empty abstract root of list nodes, Serializable so nodes can be passed as intent extras.
 */
package com.mimelor.widget.fileselector.bean;

import java.io.Serializable;

public abstract class BaseNode implements Serializable
{
}
