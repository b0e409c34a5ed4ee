// Stand-in for the vendor SM2 toolkit's PKCS#7 signer (smcrypto.core.sm2.pkcs.Pkcs7Signer) for split
// signing: sign() gives the digest e = SM3(Z || signed attributes) that the two key holders sign
// together, wrap(signature) the SignedData (content attached) carrying that DER signature, and
// Pkcs7Signer(p7) + update(content) + verify() checks one. BouncyCastle's CMS code does the work.
package smcrypto.core.sm2.pkcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import app.crypto.sm2.engine.Sm2Cipher;
import app.crypto.sm2.engine.Sm3Digest;

/**
 * Computes the digest for a split SM2 CMS signature by running BouncyCastle's generator twice.
 * sign() runs it with an empty signature only to capture the DER signed attributes written to the
 * ContentSigner stream, then returns SM3(Z || attributes), with Z taken from the first chain
 * certificate's key and the default ID. wrap() reruns it with the real signature, so the content
 * given to update() must be complete before sign() and unchanged until wrap(). verify() checks
 * each signer in p7 against its own certificate, attaching the buffered content if there is any.
 * The PrivateKey argument is ignored.
 */
public class Pkcs7Signer {

    protected static final Provider BC = new BouncyCastleProvider();

    private final X509Certificate[] chain;
    private final String algorithm;
    private final Date signingTime;
    private final byte[] p7;
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    /** hashAlg: the digest of the signature, e.g. "SM3" (SM3WITHSM2). */
    public Pkcs7Signer(PrivateKey key, X509Certificate[] chain, String hashAlg, Date signingTime) {
        this(chain, hashAlg.toUpperCase() + "WITHSM2", signingTime, null);
    }

    public Pkcs7Signer(byte[] p7) {
        this(null, null, null, p7);
    }

    protected Pkcs7Signer(X509Certificate[] chain, String algorithm, Date signingTime, byte[] p7) {
        this.chain = chain;
        this.algorithm = algorithm;
        this.signingTime = signingTime;
        this.p7 = p7;
    }

    public void update(byte[] data) {
        content.write(data, 0, data.length);
    }

    public byte[] sign() throws Exception {
        ByteArrayOutputStream signedAttributes = new ByteArrayOutputStream();
        generate(new byte[0], signedAttributes);
        return toBeSigned(signedAttributes.toByteArray(), chain[0]);
    }

    /** SM3(Z || attributes), Z of the signer's key with the default id. */
    protected byte[] toBeSigned(byte[] signedAttributes, X509Certificate signer) throws Exception {
        Sm2Cipher sm2 = Sm2Cipher.getInstance();
        byte[] point = SubjectPublicKeyInfo.getInstance(signer.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
        byte[] z = sm2.computeZ("1234567812345678".getBytes(), sm2.curve.decodePoint(point));
        Sm3Digest sm3 = new Sm3Digest();
        sm3.update(z, 0, z.length);
        sm3.update(signedAttributes, 0, signedAttributes.length);
        byte[] e = new byte[32];
        sm3.doFinal(e, 0);
        return e;
    }

    /** The SignedData with this signature over the same signed attributes sign() gave. */
    public byte[] wrap(byte[] signature) throws IOException {
        try {
            return generate(signature, new ByteArrayOutputStream());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public boolean verify() throws Exception {
        CMSSignedData sd = content.size() == 0 ? new CMSSignedData(p7)
                : new CMSSignedData(new CMSProcessableByteArray(content.toByteArray()), p7);
        for (SignerInformation si : sd.getSignerInfos().getSigners()) {
            X509CertificateHolder cert = (X509CertificateHolder) sd.getCertificates().getMatches(si.getSID()).iterator().next();
            try {
                if (!si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert))) {
                    return false;
                }
            } catch (CMSSignerDigestMismatchException e) {
                return false;
            }
        }
        return true;
    }

    private byte[] generate(final byte[] signature, final OutputStream signedAttributes) throws Exception {
        ContentSigner signer = new ContentSigner() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
            }

            @Override
            public OutputStream getOutputStream() {
                return signedAttributes;
            }

            @Override
            public byte[] getSignature() {
                return signature;
            }
        };
        AttributeTable time = new AttributeTable(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().setProvider(BC).build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(time)).build(signer, chain[0]));
        gen.addCertificates(new JcaCertStore(Arrays.asList(chain)));
        return gen.generate(new CMSProcessableByteArray(content.toByteArray()), true).getEncoded();
    }
}
