/*
 * Holds an MD5 digest as a positive BigInteger, computed with Bouncy Castle over a byte range, and
 * returns it as exactly 16 bytes.
 */
package app.files;

import util.Importer;

import java.math.BigInteger;

import org.bouncycastle.crypto.digests.MD5Digest;

public class Md5Hash extends BigInteger implements Importer {

    public Md5Hash(byte[] hash) {
        // Signum 1 keeps the value positive even when the first hash byte has its top bit set.
        super(1, hash);
    }

    public static Md5Hash md5Of(byte[] data, int offset, int length) {
        byte[] hash = new byte[16];
        MD5Digest digest = new MD5Digest();
        digest.update(data, offset, length);
        digest.doFinal(hash, 0);
        return new Md5Hash(hash);
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes = super.toByteArray();
        // BigInteger drops leading zero bytes and adds a sign byte, so a hash starting 0x80 gives
        // 17 bytes and one starting 0x00 gives 15.
        if (bytes.length == 16) {
            return bytes;
        }

        // Pad with leading zeros, or drop the leading sign byte, to get exactly 16 bytes.
        byte[] hash = new byte[16];
        if (bytes.length < 16) {
            System.arraycopy(bytes, 0, hash, 16 - bytes.length, bytes.length);
        } else {
            System.arraycopy(bytes, bytes.length - 16, hash, 0, 16);
        }
        return hash;
    }
}
