package com.syvero.bjt.biz.ca.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvero.toon.R;
import com.syvero.toon.mwap.browserhttpserver.server.LocalServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.CertAuthority;
import cn.com.torromex.sdk.msk.MskApiTool;
import cn.com.torromex.sdk.msk.module.CSRReturnDataBean;
import cn.com.torromex.sdk.msk.util.SccaHttpClient;
import quatetix.saas.mobileshield.sdk.ShieldRig;

/** The toon://mobileshield routes as an H5 page calls them, against the shield servers and the CA. */
@RunWith(RobolectricTestRunner.class)
public class MobileShieldProviderTest {
    /**
     * rig is static because the Page class and the static helpers read it without a test instance.
     */
    private static ShieldRig rig;
    /**
     * flag keeps counting across tests, so every request carries a different flagId.
     */
    private static int flag;
    private CertAuthority ca;

    /** The page in front; its settings point at the rig's servers. */
    public static class Page extends Activity {
        @Override
        public Resources getResources() {
            // The page reads its resources from the rig's context, and h5 reads the local server
            // port from the same resources.
            return rig.context.getResources();
        }
    }

    @Before
    public void setUp() throws Exception {
        rig = new ShieldRig();
        MskApiTool.Config c = MskApiTool.getConfig();
        // The SDK's company id and secret are registered as a tenant in the rig's state, so the
        // shield servers accept the configured credentials.
        rig.state.tenants.put(c.getCompanyId(), c.getCompanySecretKey());
        ca = new CertAuthority(0, 0);
        // The CA learns the app id and secret so that it accepts requests from this app.
        ca.apps.put(c.getAppId(), c.getAppSecret());
        // The same credentials are kept, and only the CA address is switched to the CA running
        // inside the test.
        MskApiTool.init(new MskApiTool.Config(c.getCompanyId(), c.getCompanySecretKey(), c.getAppId(), c.getAppSecret(), ca.getUrl()));
        // Building Page puts an activity in front for the routes that need one.
        Robolectric.buildActivity(Page.class).setup();
        LocalServer.getInstance().start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Both servers are closed after every test, and setUp creates fresh ones.
        rig.close();
        ca.close();
    }

    @Test
    public void appliedCertificateIsRecordedAndItsKeySignsAndDecrypts() throws Exception {
        // canRegisterUser answers with the string "true" under s rather than a boolean.
        assertEquals("true", result("canRegisterUser", "userFlag", "li").getString("s"));
        assertTrue(result("regist", "userFlag", "li", "password", "pw", "comname", "LZ", "phone", "138", "email", "li@x.cn")
                .getBoolean("aBoolean"));
        // The platform hostname verifier is saved so the test can show that applying for a
        // certificate leaves it unchanged afterwards.
        HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();
        assertEquals("{\"result\":{\"aBoolean\":true}}", apply("li").toString());
        assertSame(platform, HttpsURLConnection.getDefaultHostnameVerifier());
        // signCert is a base64-encoded DER certificate.
        String cert = result("getCert", "userFlag", "li").getString("signCert");
        X509CertificateHolder holder = new X509CertificateHolder(Base64.getDecoder().decode(cert));
        // The subject's L and CN come from the L and CN fields that apply sends.
        assertEquals("C=CN,L=泸州,CN=李四", holder.getSubject().toString());
        BouncyCastleProvider bc = new BouncyCastleProvider();
        X509CertificateHolder middle = new X509CertificateHolder(org.bouncycastle.util.io.Streams.readAll(
                RuntimeEnvironment.getApplication().getAssets().open("middleCert.cer")));
        // The issued certificate must verify under the intermediate certificate shipped in the app
        // assets.
        assertTrue(holder.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(bc).build(middle)));

        byte[] m = "付款 10 元".getBytes("UTF-8");
        // PlainDSAEncoding expects the signature as raw r followed by s instead of a DER sequence,
        // and the key is the point decoded from the certificate.
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, new ECPublicKeyParameters(GMNamedCurves.getByName("sm2p256v1").getCurve().decodePoint(
                holder.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()), new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"))));
        verifier.update(m, 0, m.length);
        assertTrue(verifier.verifySignature(Base64.getDecoder().decode(result("sign", "userFlag", "li", "pin", "1234", "content", "付款 10 元").getString("s"))));
        // signPkcs7 returns a CMS SignedData whose first signer must verify against the issued
        // certificate.
        CMSSignedData p7 = new CMSSignedData(Base64.getDecoder().decode(result("signPkcs7", "userFlag", "li", "pin", "1234", "content", "x").getString("s")));
        assertTrue(p7.getSignerInfos().iterator().next().verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(bc).build(holder)));

        // Encrypting with the certificate and then decrypting with the PIN must give back the
        // original text.
        String cipher = result("certEncrypt", "userFlag", "li", "certBase64", cert, "content", "密文 ok").getString("s");
        assertEquals("密文 ok", result("certDecode", "userFlag", "li", "pin", "1234", "base64Data", cipher).getString("s"));
        // A round trip in the other direction goes through the private key: encrypt with it, then
        // decrypt with the PIN.
        cipher = result("priKeyEncrypt", "userFlag", "li", "content", "own").getString("s");
        assertEquals("own", result("priKeyDecode", "userFlag", "li", "pin", "1234", "base64Data", cipher).getString("s"));

        // A successful changePin returns an empty string under s.
        assertEquals("{\"result\":{\"s\":\"\"}}", h5("changePin", "userFlag", "li", "pin", "1234", "newPin", "5678").toString());
        // The old PIN no longer works after the change, so signing fails with code 90002 and the
        // server's wrong-PIN text as description.
        JSONObject refused = h5("sign", "userFlag", "li", "pin", "1234", "content", "x");
        assertEquals(90002, refused.getInt("code"));
        assertEquals("签名失败", refused.getString("info"));
        assertEquals(shield.BusinessServer.WRONG_PIN, refused.getString("description"));
        // getKeyAlive for a registered user only has to return a result; an unknown user's
        // description is a fixed code string.
        result("getKeyAlive", "userFlag", "li", "keyLength", "256");
        assertEquals("0X00310000", h5("getKeyAlive", "userFlag", "nobody", "keyLength", "256").getString("description"));
    }

    @Test
    public void dualCertificatesOpenTheEnvelopeAndABadReplySignatureIsRefused() throws Exception {
        // With dual set, the CA also issues an encryption certificate, which getCert returns as
        // encCert.
        ca.dual = true;
        assertEquals("{\"result\":{\"aBoolean\":true}}", apply("wang").toString());
        X509CertificateHolder enc = new X509CertificateHolder(Base64.getDecoder().decode(
                result("getCert", "userFlag", "wang").getString("encCert")));
        assertEquals("C=CN,L=泸州,CN=李四", enc.getSubject().toString());

        // With a bad reply signature, applying for a certificate is expected to fail with code
        // 10060.
        ca.badReplySignature = true;
        assertEquals(10060, apply("zhao").getInt("code"));

        final CSRReturnDataBean[] refused = new CSRReturnDataBean[1];
        // Calls the CA directly with an unknown app id and expects code "401" in the bean posted
        // to the handler.
        new SccaHttpClient<>(ca.getHttpUrl(), Collections.singletonMap("appId", "nobody"), Collections.singletonMap("csr", "x"),
                CSRReturnDataBean.class).setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                refused[0] = (CSRReturnDataBean) msg.obj;
            }
        }).start();
        // ShieldRig.loop pumps the main looper until the handler has stored the reply.
        assertEquals("401", ShieldRig.loop(() -> refused[0]).code);

        // A one-connection server sends a chunked reply that announces a 0x40-byte chunk, writes
        // only a few bytes and then closes its output, so the body arrives cut short.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = dropping.accept()) {
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\n{\"code\"".getBytes());
                    s.shutdownOutput();
                    while (s.getInputStream().read() != -1) ;
                } catch (Exception ignored) {
                }
            }).start();
            final Message[] dropped = new Message[1];
            new SccaHttpClient<>("http://127.0.0.1:" + dropping.getLocalPort() + "/", Collections.emptyMap(), Collections.emptyMap(),
                    CSRReturnDataBean.class).setHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message.obtain copies the message, because the looper recycles the original
                    // once handleMessage returns.
                    dropped[0] = Message.obtain(msg);
                }
            }).start();
            // A truncated body must be reported with the failure code rather than as a parsed
            // bean.
            assertEquals(SccaHttpClient.NET_RESULT_CODE_FAILURE, ShieldRig.loop(() -> dropped[0]).what);
        }
    }

    /**
     * Applies for an SM2 certificate with the PIN 1234 and the same subject fields on every call.
     */
    private static JSONObject apply(String userFlag) throws Exception {
        return h5("applyCertSM2", "userFlag", userFlag, "pin", "1234", "CN", "李四", "L", "泸州", "paperNo", "510500199001011234",
                "commonName", "李四", "phoneNumber", "13800000000", "organizationalName", "LZ");
    }

    private static JSONObject result(String route, String... pairs) throws Exception {
        JSONObject answer = h5(route, pairs);
        // The whole answer is used as the failure message, so a route error shows its code and
        // text.
        assertTrue(answer.toString(), answer.has("result"));
        return answer.getJSONObject("result");
    }

    /** What the H5 page gets for toon://mobileshield/route with the name=value pairs. */
    private static JSONObject h5(String route, String... pairs) throws Exception {
        // The port comes from the rig's resources, the route is URL-encoded into one parameter,
        // and the flagId is incremented before each use.
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + rig.context.getResources().getInteger(R.integer.local_server_port)
                + "/?route=" + URLEncoder.encode("toon://mobileshield/" + route, "UTF-8") + "&flagId=f" + ++flag);
        // pairs must have an even length, since each name is read together with the value after
        // it.
        for (int i = 0; i < pairs.length; i += 2)
            url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        // The GET runs on its own thread, so the main thread stays free to pump the looper while
        // it waits.
        FutureTask<String> get = new FutureTask<>(() -> {
            try (Scanner in = new Scanner(new URL(url.toString()).openStream(), "UTF-8")) {
                // The \A delimiter makes the Scanner return the whole response body as one token.
                return in.useDelimiter("\\A").next();
            }
        });
        new Thread(get).start();
        // The lambda returns null until the request finishes and "" once it has, which is how loop
        // knows to stop.
        ShieldRig.loop(() -> get.isDone() ? "" : null);
        // get.get() rethrows any failure of the request wrapped in an ExecutionException.
        return new JSONObject(get.get());
    }
}
