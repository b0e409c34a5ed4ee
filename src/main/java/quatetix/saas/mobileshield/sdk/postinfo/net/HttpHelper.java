/*
 * Wraps an OkHttpClient for single blocking GET or POST calls, and can limit HTTPS trust to a
 * certificate shipped in the app's assets. The constructor reads resource flags, opens that
 * certificate and sets timeouts. Each exec method builds its request, installs the certificate
 * trust store before an HTTPS call when the flag is on, runs the call on the current thread and
 * returns a two-slot array. Failures show up as null results or null slots rather than exceptions,
 * and RequestThread maps them to error codes.
 */
package quatetix.saas.mobileshield.sdk.postinfo.net;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;

class HttpHelper {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    // Even with do_not_verify_https_cert set, the host must be one that the server's certificate names.
    private static final HostnameVerifier CERTIFIED_HOSTS = OkHostnameVerifier.INSTANCE;
    private final OkHttpClient client;
    /**
     * Opened once in the constructor and closed by loadCertificates after it is read, so one
     * helper serves one certificate-checked HTTPS call; RequestThread builds a new helper for each
     * request.
     */
    private InputStream certStream;
    private boolean selfSignedCert;

    HttpHelper(Context context) {
        try {
            // A missing resource makes the lookup throw, leaving the flag false.
            this.selfSignedCert = context.getResources().getBoolean(R.bool.self_signed_cert);
        } catch (Exception e) {
            this.selfSignedCert = false;
        }
        if (this.selfSignedCert) {
            String certFilename;
            try {
                try {
                    certFilename = context.getResources().getString(R.string.sdk_trust_cert_filename);
                } catch (Exception e2) {
                    // Fallback asset name, used when the filename resource is missing.
                    certFilename = "xxx.cer";
                }
                this.certStream = context.getAssets().open(certFilename);
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
        this.client = new OkHttpClient();
        // Connect, read and write each time out after 10000 ms, that is 10 seconds.
        this.client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
        this.client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
        this.client.setWriteTimeout(10000, TimeUnit.MILLISECONDS);
        // Stays false when the resource is missing, because the catch below is empty.
        boolean doNotVerifyHttpsCert = false;
        try {
            doNotVerifyHttpsCert = context.getResources().getBoolean(R.bool.do_not_verify_https_cert);
        } catch (Exception e4) {
        }
        if (doNotVerifyHttpsCert) {
            this.client.setHostnameVerifier(CERTIFIED_HOSTS);
        }
    }

    // Builds a trust store from the given certificates and makes the client trust only them.
    private void loadCertificates(InputStream... certificates) {
        try {
            int i = 0;
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, which setCertificateEntry requires.
            trustStore.load(null);
            int length = certificates.length;
            // Entries get the aliases "0", "1" and so on, one per stream, in order.
            int alias = 0;
            while (i < length) {
                InputStream cert = certificates[i];
                trustStore.setCertificateEntry(Integer.toString(alias), certificateFactory.generateCertificate(cert));
                if (cert != null) {
                    try {
                        cert.close();
                    } catch (IOException e) {
                    }
                }
                i++;
                alias++;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(trustStore);
            // Passing null key managers means no client certificate is presented.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            this.client.setSslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e2) {
            // On any failure the client keeps the socket factory it already had.
            e2.printStackTrace();
        }
    }

    String[] execGet(String url) {
        // Slot 0 is the response body and slot 1 is the status code as text, for example "200".
        String[] ret = new String[2];
        Request request = new Request.Builder().url(url).get().build();
        if (request.isHttps() && this.selfSignedCert) {
            if (this.certStream == null) {
                // Returns null rather than an array when a certificate is required but could not
                // be opened.
                return null;
            }
            loadCertificates(new InputStream[]{this.certStream});
        }
        Response response = null;
        try {
            // Connection errors and timeouts are swallowed, leaving response null and both slots
            // null.
            response = this.client.newCall(request).execute();
        } catch (IOException e) {
        }
        // Both slots stay null for any non-2xx response, so the caller cannot tell it apart from a
        // failed connection.
        if (response != null && response.isSuccessful()) {
            try {
                ret[0] = response.body().string();
            } catch (IOException e2) {
            }
            // The code is still set if reading the body failed, leaving slot 0 null.
            ret[1] = String.valueOf(response.code());
        }
        return ret;
    }

    String[] execPost(String url, String bodyString) {
        String[] ret = new String[2];
        // The body is sent as JSON in UTF-8; the rest mirrors execGet.
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON_MEDIA_TYPE, bodyString)).build();
        if (request.isHttps() && this.selfSignedCert) {
            if (this.certStream == null) {
                return null;
            }
            loadCertificates(new InputStream[]{this.certStream});
        }
        Response response = null;
        try {
            response = this.client.newCall(request).execute();
        } catch (IOException e) {
        }
        if (response != null && response.isSuccessful()) {
            try {
                ret[0] = response.body().string();
            } catch (IOException e2) {
            }
            ret[1] = String.valueOf(response.code());
        }
        return ret;
    }
}
