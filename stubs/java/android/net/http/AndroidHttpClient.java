// Stand-in for android.net.http.AndroidHttpClient (gone from the platform since API 23, kept in its
// legacy Apache HTTP library); Apache HttpClient 4.5 does the work, over plain HTTP only: the SSL
// classes of that library clash with the platform's older copies of them under Robolectric.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient {
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(HttpClients.custom().setUserAgent(userAgent).setConnectionManager(
                new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    public void close() {
        try {
            client.close();
        } catch (IOException ignored) {
        }
    }
}
