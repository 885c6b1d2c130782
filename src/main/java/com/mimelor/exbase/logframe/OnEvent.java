package com.mimelor.exbase.logframe;

/**
 * 行为类型OnEvent类
 * 供LogFrame.onEvent使用，例如LogFrame.onEvent("Button", OnEvent.ON_CLICK, null);
 */
public class OnEvent {

    /**
     * 点击事件常量      <br/>
     * {@value}
     */
    public static final int ON_CLICK = 0xE1;

    /**
     * 长按事件常量     <br/>
     * {@value}
     */
    public static final int ON_LONG_PRESS = 0xE2;

    /**
     * 下拉事件常量      <br/>
     * {@value}
     */
    public static final int ON_PULL_DOWN = 0xE3;

    /**
     * 上拉事件常量      <br/>
     * {@value}
     */
    public static final int ON_PULL_UP = 0xE4;

    /**
     * 左滑事件常量      <br/>
     * {@value}
     */
    public static final int ON_SLIP_LEFT = 0xE5;

    /**
     * 右滑事件常量      <br/>
     * {@value}
     */
    public static final int ON_SLIP_RIGHT = 0xE6;

}
