// Stand-in for the vendor SM crypto library's SM4 cipher (smcrypto.sdk.core.engine.Sm4Cipher);
// BouncyCastle's SM4Engine does the work.
package smcrypto.sdk.core.engine;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.Arrays;

/**
 * Runs SM4 through BouncyCastle: set-key methods store a key copy and direction in the context,
 * then each crypt call builds a fresh ECB or CBC cipher, padding per the context.
 */
public class Sm4Cipher {

    public void setEncryptKey(Sm4Context ctx, byte[] key) {
        ctx.mode = 1;
        ctx.key = key.clone();
    }

    public void setDecryptKey(Sm4Context ctx, byte[] key) {
        ctx.mode = 0;
        ctx.key = key.clone();
    }

    public byte[] ecbCrypt(Sm4Context ctx, byte[] data) throws InvalidCipherTextException {
        return crypt(ctx, new SM4Engine(), null, data);
    }

    public byte[] cbcCrypt(Sm4Context ctx, byte[] iv, byte[] data) throws InvalidCipherTextException {
        return crypt(ctx, CBCBlockCipher.newInstance(new SM4Engine()), iv, data);
    }

    private static byte[] crypt(Sm4Context ctx, BlockCipher engine, byte[] iv, byte[] data) throws InvalidCipherTextException {
        BufferedBlockCipher cipher = ctx.isPadding ? new PaddedBufferedBlockCipher(engine) : new DefaultBufferedBlockCipher(engine);
        CipherParameters key = new KeyParameter(ctx.key);
        cipher.init(ctx.mode == 1, iv == null ? key : new ParametersWithIV(key, iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int n = cipher.processBytes(data, 0, data.length, out, 0);
        n += cipher.doFinal(out, n);
        return Arrays.copyOf(out, n);
    }
}
