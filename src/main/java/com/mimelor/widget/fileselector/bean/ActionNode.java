package com.mimelor.widget.fileselector.bean;

/**
 * A row that captures a new file instead of picking one.
 */
public class ActionNode extends BaseExploreNode
{
    public Action mAction;
    
    public enum Action
    {
        CAMERA, CAMCORDER, MICROPHONE
    }
}
