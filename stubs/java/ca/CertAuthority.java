// Stand-in for the certificate authority that the certificate SDK applies to (ApplyCert through
// SccaHttpsClient: JSON POST over HTTPS to applyCertUrl, the server's certificate signed by
// assets/middleCert.cer). It issues real SM2 certificates from the applicant's CSR.
package ca;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.CollectionStore;

/**
 * POST {certType, paperType, paperNo, commonName, phoneNumber, organizationalName, csr} with the
 * headers appId and signature (hex SHA1 of the fields in ApplyCert's order and the app's secret).
 * Reply {code:"200", msg, data:{certBase64, certKmcReq1, certP7b, certSignBufKmc, signature}}, the
 * signature being hex SHA1 of the four fields and the app's secret; any other code is a refusal.
 * Serves HTTPS (a leaf certificate signed by the CA key) and the same over plain HTTP.
 */
public class CertAuthority {
    /** The key of assets/middleCert.cer (P-256, PKCS#8); a test key, only for this stand-in. */
    private static final String CA_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgWifO2sA7fyHWTfYnZy6ajgq/+jTbxyGozu5y+ZKG49Kh"
            + "RANCAAQsv9o8e24JCZ4aNaStchRM4CJkOkUnjtPXoDMdPSUX9cKHMVCquC4mtb3EejRmMgHqqF37FNlDAtCAzEVuEHcx";
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** appId -> appSecret of the applications the CA serves. */
    public final Map<String, String> apps = new ConcurrentHashMap<>();
    /** Also issue an encryption key pair (certificate and digital envelope): dual certificates. */
    public volatile boolean dual;
    /** Sign replies with a wrong secret: a fault for the client's check to catch. */
    public volatile boolean badReplySignature;

    private final PrivateKey caKey;
    private final X509CertificateHolder caCert;
    private final HttpsServer https;
    private final HttpServer http;

    public CertAuthority(int httpsPort, int httpPort) throws Exception {
        caKey = KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(CA_KEY)));
        try (FileInputStream in = new FileInputStream("src/main/assets/middleCert.cer")) {
            caCert = new X509CertificateHolder(org.bouncycastle.util.io.Streams.readAll(in));
        }
        KeyPairGenerator tls = KeyPairGenerator.getInstance("EC");
        tls.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = tls.generateKeyPair();
        X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
                certify(new X500Name("CN=127.0.0.1"), SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()),
                        KeyUsage.digitalSignature, new GeneralName(GeneralName.iPAddress, "127.0.0.1")).getEncoded()));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tls", pair.getPrivate(), new char[0], new X509Certificate[]{leaf});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, new char[0]);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, RANDOM);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", this::serve);
            server.start();
        }
    }

    public String getUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/ca/applyCert";
    }

    public String getHttpUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ca/applyCert";
    }

    public void close() {
        https.stop(0);
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws java.io.IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject req = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            String secret = apps.get(String.valueOf(exchange.getRequestHeaders().getFirst("appId")));
            StringBuilder source = new StringBuilder();
            for (String name : new String[]{"certType", "commonName", "csr", "organizationalName", "paperNo", "paperType", "phoneNumber"})
                source.append(req.has(name) ? req.get(name).getAsString() : null);
            if (secret == null || !sha1(source + secret).equals(exchange.getRequestHeaders().getFirst("signature"))) {
                reply.addProperty("code", "401");
                reply.addProperty("msg", "请求签名验证失败");
            } else {
                reply.add("data", issue(req.get("csr").getAsString(), secret));
                reply.addProperty("code", "200");
                reply.addProperty("msg", "成功");
            }
        } catch (Exception e) {
            reply.addProperty("code", "400");
            reply.addProperty("msg", String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject issue(String csrBase64, String secret) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(csrBase64));
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(csr.getSubjectPublicKeyInfo())))
            throw new IllegalArgumentException("the CSR's signature does not verify");
        X509CertificateHolder sign = certify(csr.getSubject(), csr.getSubjectPublicKeyInfo(),
                KeyUsage.digitalSignature | KeyUsage.nonRepudiation);
        String envelope = "", encCert = "";
        if (dual) {
            KeyPairGenerator sm2 = KeyPairGenerator.getInstance("EC", BC);
            sm2.initialize(new ECGenParameterSpec("sm2p256v1"));
            KeyPair enc = sm2.generateKeyPair();
            encCert = base64(certify(csr.getSubject(), SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()),
                    KeyUsage.keyEncipherment | KeyUsage.dataEncipherment).getEncoded());
            envelope = envelope(csr.getSubjectPublicKeyInfo(), (ECPrivateKey) enc.getPrivate());
        }
        CMSSignedDataGenerator p7b = new CMSSignedDataGenerator();
        p7b.addCertificates(new CollectionStore<>(Arrays.asList(sign, caCert)));
        JsonObject data = new JsonObject();
        data.addProperty("certBase64", base64(sign.getEncoded()));
        data.addProperty("certKmcReq1", envelope);
        data.addProperty("certP7b", base64(p7b.generate(new CMSAbsentContent()).getEncoded()));
        data.addProperty("certSignBufKmc", encCert);
        data.addProperty("signature", sha1(data.get("certBase64").getAsString() + envelope + data.get("certP7b").getAsString()
                + encCert + secret + (badReplySignature ? "!" : "")));
        return data;
    }

    /**
     * The encryption private key under a fresh SM4 key (ECB), that key SM2-encrypted to the
     * applicant's signing key as SEQUENCE {C1x, C1y, C3, C2}; values base64 then URL-encoded.
     */
    private static String envelope(SubjectPublicKeyInfo signKey, ECPrivateKey encKey) throws Exception {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        SM2Engine sm2 = new SM2Engine(SM2Engine.Mode.C1C3C2);
        ECDomainParameters domain = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
        sm2.init(true, new ParametersWithRandom(new ECPublicKeyParameters(
                domain.getCurve().decodePoint(signKey.getPublicKeyData().getBytes()), domain), RANDOM));
        byte[] c = sm2.processBlock(key, 0, key.length);
        byte[] seal = new DERSequence(new ASN1Encodable[]{new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))),
                new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))), new DEROctetString(Arrays.copyOfRange(c, 65, 97)),
                new DEROctetString(Arrays.copyOfRange(c, 97, c.length))}).getEncoded();
        Cipher sm4 = Cipher.getInstance("SM4/ECB/NoPadding", BC);
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"));
        byte[] encPrivate = sm4.doFinal(BigIntegers.asUnsignedByteArray(32, encKey.getS()));
        return "encPrivateKeyUser=" + URLEncoder.encode(base64(encPrivate), "UTF-8") + "&userSeal="
                + URLEncoder.encode(base64(seal), "UTF-8") + "&userCipher=SM4&KEY_ID=" + new BigInteger(64, RANDOM).toString(16);
    }

    private X509CertificateHolder certify(X500Name subject, SubjectPublicKeyInfo key, int usage, GeneralName... hosts) throws Exception {
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(caCert.getSubject(), new BigInteger(64, RANDOM),
                new Date(now - 60000L), new Date(now + 365L * 86400000L), subject, key)
                .addExtension(Extension.keyUsage, true, new KeyUsage(usage));
        if (hosts.length > 0) builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(hosts));
        return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(BC).build(caKey));
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(text.getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
