// Stand-in for the maker's native decryptor, which can't be had. Packages read through it hold
// their head and content plain; the certificate (licence) check always refuses.
package com.zaltenex.yydec;

public class YYDecJNI {

    public void initDefaultKey() {
        // No key to keep: the chunks are stored plain.
    }

    public int decryChunkToBytes(byte[] chunk, byte[] out) {
        int length = Math.min(chunk.length, out.length);
        System.arraycopy(chunk, 0, out, 0, length);
        return length;
    }

    public int decryV11ChunkToBytes(byte[] chunk, byte[] out) {
        return decryChunkToBytes(chunk, out);
    }

    public int decryptCertVer20(byte[] cert, int length, byte[] content) {
        return 0;
    }
}
