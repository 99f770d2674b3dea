package SevenZip.Compression.LZMA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.LZMAInputStream;

/**
 * Stand-in for the LZMA SDK's decoder, with the members the installer calls. The SDK's class has no
 * GetPos(), which the progress monitor reads from another thread while decoding runs. The decoding
 * itself is handed on to org.tukaani:xz.
 */
public class Decoder {
    private byte propertiesByte;
    private int dictionarySize;
    private volatile long pos;

    /**
     * The 5 property bytes of an .lzma header: lc/lp/pb, then the dictionary size, little-endian.
     */
    public boolean SetDecoderProperties(byte[] properties) {
        if (properties.length < 5 || (properties[0] & 0xFF) >= 9 * 5 * 5) {
            return false;
        }
        propertiesByte = properties[0];
        dictionarySize = 0;
        for (int i = 0; i < 4; i++) {
            dictionarySize |= (properties[1 + i] & 0xFF) << (8 * i);
        }
        return dictionarySize >= 0;
    }

    /**
     * Decodes inStream into outStream; outSize -1 means the stream ends with an end marker, and a
     * known size may also be followed by one. False where the data is corrupt.
     */
    public boolean Code(InputStream inStream, OutputStream outStream, long outSize) throws IOException {
        LZMAInputStream in = new LZMAInputStream(inStream, outSize, propertiesByte, dictionarySize);
        in.enableRelaxedEndCondition();
        byte[] buf = new byte[8192];
        pos = 0;
        try {
            int n;
            while ((n = in.read(buf)) != -1) {
                outStream.write(buf, 0, n);
                pos += n;
            }
        } catch (CorruptedInputException e) {
            return false;
        }
        return true;
    }

    /**
     * The bytes written so far.
     */
    public long GetPos() {
        return pos;
    }
}
