package verifier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Checks the host name against the server certificate's names (RFC 2818 rules, as OkHttp does).
 */
public class DefaultHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Returns false on a mismatch, which makes the TLS connection fail.
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
