/*
 * Loads a BKS key store from a stream and password and turns it into trust managers, using the
 * platform's default trust algorithm. The result sits in a package-visible field that
 * TlsSocketFactory reads.
 */
package secure;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The trusted certificates of a BKS key store, as trust managers.
 */
public class BksKeyStore {
    final TrustManager[] trustManagers;

    public BksKeyStore(InputStream stream, String password) throws IOException, NoSuchAlgorithmException {
        try {
            KeyStore store = KeyStore.getInstance("BKS");
            store.load(stream, password.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(store);
            trustManagers = factory.getTrustManagers();
        } catch (KeyStoreException | CertificateException e) {
            // Key store and certificate errors reach the caller as IOException;
            // NoSuchAlgorithmException passes through unchanged.
            throw new IOException(e);
        } finally {
            // The stream is closed here whether loading works or fails, so the caller must not
            // reuse it.
            stream.close();
        }
    }
}
