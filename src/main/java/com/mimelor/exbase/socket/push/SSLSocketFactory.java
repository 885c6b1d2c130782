/*
 * Builds client-side SSL sockets for the push connection through the ITcpSocketFactory interface.
 * The first createSocket call sets up one SSLContext from a BKS key store held in the raw client
 * resource, and later calls reuse that context. Each returned socket is not yet connected, so the
 * caller must connect it.
 */
package com.mimelor.exbase.socket.push;

import android.content.Context;
import android.util.Log;

import com.mimelor.exbase.R;
import com.mimelor.exbase.socket.base.ITcpSocketFactory;

import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * @Description : Socket工厂
 *
 */
public class SSLSocketFactory implements ITcpSocketFactory {
    
    private Context context;
    
    /**协议名称*/
    private static final String AGREEMENT = "SSL";
    
    /** 密钥库类型*/
    private static final String KEY_KEYSTORE = "BKS";
    
    /**密钥管理器 */
    private static final String KEY_MANAGER = "X509";
    
    /**SSL上下文*/
    private SSLContext sslContext = null;
    
    /**密码*/
    private static final String KET_PASSWORD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    
    public SSLSocketFactory(Context context){
        this.context = context;
    }
    
    @Override
    public Socket createSocket() {
        SSLSocket sslSocket = null;
        try {
            // Does its work only on the first call for this factory instance, and the stored
            // context is reused after that.
            initSSLContext();
            sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket();
            // Makes this side act as the client in the handshake.
            sslSocket.setUseClientMode(true);
            // Turning linger on with a timeout of 0 makes close() reset the connection at once and
            // drop unsent data instead of waiting.
            sslSocket.setSoLinger(true,0);
            Log.d("createSocket()","succed");
        } catch (Exception e) { 
            e.printStackTrace();
            Log.d("createSocket()",e.getMessage());
        }
        
        // Null when the context or the socket could not be created, because any exception is
        // logged rather than thrown.
        return sslSocket;
    }
    /**
     * The method is synchronized together with the null check, so concurrent first calls create
     * the context only once.
     */
    private synchronized void initSSLContext(){  
        if (sslContext != null) {
            return;
        }
        
        try {
            sslContext = SSLContext.getInstance(AGREEMENT);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KEY_MANAGER);
            TrustManagerFactory tm = TrustManagerFactory.getInstance(KEY_MANAGER);
            KeyStore ks = KeyStore.getInstance(KEY_KEYSTORE);
            KeyStore tS = KeyStore.getInstance(KEY_KEYSTORE);
            // The key store and the trust store both load from the same resource with the same
            // password, and the key manager factory needs that password again to unlock the
            // private keys.
            ks.load(context.getResources().openRawResource(R.raw.client), KET_PASSWORD.toCharArray());
            tS.load(context.getResources().openRawResource(R.raw.client), KET_PASSWORD.toCharArray());
            kmf.init(ks, KET_PASSWORD.toCharArray());
            tm.init(tS);
            // A null SecureRandom lets the provider use its default source.
            sslContext.init(kmf.getKeyManagers(), tm.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
