// Stand-in for the vendor crypto support library's RSA public key (crypto.support.core.key.RsaPublicKey):
// read from the 516-byte RSAref-style blob (bit count, then modulus and exponent right-aligned in two
// 256-byte fields, as CryptoUtils.buildRsaPublicKey reads it) or from X.509 SubjectPublicKeyInfo DER.
package crypto.support.core.key;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RsaPublicKey implements RSAPublicKey {

    private final BigInteger modulus;
    private final BigInteger exponent;

    private RsaPublicKey(BigInteger modulus, BigInteger exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public static RsaPublicKey parse(byte[] encoded) throws IOException {
        if (encoded.length == 516) {
            int k = encoded[1] << 5;
            return new RsaPublicKey(new BigInteger(1, Arrays.copyOfRange(encoded, 260 - k, 260)),
                    new BigInteger(1, Arrays.copyOfRange(encoded, 516 - k, 516)));
        }
        org.bouncycastle.asn1.pkcs.RSAPublicKey key =
                org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(SubjectPublicKeyInfo.getInstance(encoded).parsePublicKey());
        return new RsaPublicKey(key.getModulus(), key.getPublicExponent());
    }

    @Override
    public BigInteger getModulus() {
        return modulus;
    }

    @Override
    public BigInteger getPublicExponent() {
        return exponent;
    }

    @Override
    public String getAlgorithm() {
        return "RSA";
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, exponent)).getEncoded("DER");
        } catch (IOException e) {
            return null;
        }
    }
}
