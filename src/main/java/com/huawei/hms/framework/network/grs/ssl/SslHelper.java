/*
 * Supplies one shared hostname verifier and builds TLS socket factories from a keystore bundled as
 * an app asset, whose file name is prefixed by the current brand path.
 */
package com.huawei.hms.framework.network.grs.ssl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import secure.BksKeyStore;
import secure.TlsSocketFactory;
import verifier.DefaultHostnameVerifier;

public class SslHelper {
    private static final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

    public static HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public static SSLSocketFactory createSslSocketFactory(Context context) {
        try {
            // The brand string obtained with "/" is put in front of the fixed keystore file name
            // to form the asset path.
            InputStream stream = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            return (new TlsSocketFactory(new BksKeyStore(stream, "")));
        } catch (IOException | NoSuchAlgorithmException | KeyManagementException e) {
            // A missing asset or a TLS setup failure is treated as unrecoverable and surfaces as
            // an AssertionError wrapping the cause.
            throw new AssertionError(e);
        }
    }
}
