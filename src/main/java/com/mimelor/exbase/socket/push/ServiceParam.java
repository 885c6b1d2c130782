package com.mimelor.exbase.socket.push;

import java.io.Serializable;

/**
 * 
 * @Description : socket连接对象
 *
 */
public class ServiceParam implements Serializable {
    
    private static final long serialVersionUID = 1L;
    /**
     * 当前用户帐号
     */
    public String mCurrentUserAccount;
    
    /**
     * IM地址
     */
    public String mSocketHost;
    
    /**
     * IM端口
     */
    public int mSocketPort;
    
    /**
     * 验证数据
     */
    public PushVerifyInfo verifyData;
    
    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Prints "null" when verifyData has not been set.
        return "登录用户账号--"+mCurrentUserAccount+"， im地址 --"+mSocketHost+"，im端口--"+mSocketPort+"， "+verifyData;
    }
}
