/*
 * Reads the header of a .lzma file once, when the object is built, and keeps its properties and
 * uncompressed size. The file is decompressed on demand through a decoder the caller supplies. The
 * constructor and extract each open their own stream and close it in a finally block, so no file
 * stays open between calls and extract can run more than once.
 */
package net.soldavan.myth.install.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import SevenZip.Compression.LZMA.Decoder;

/**
 * A file in the .lzma ("LZMA alone") format: 5 property bytes, the uncompressed size as 8 bytes,
 * little-endian, then the compressed data.
 */
public class LZMAFile {
    private File file;
    private byte[] properties = new byte[5];
    private long uncompressedSize;

    public LZMAFile(File file) throws IOException {
        this.file = file;
        InputStream in = new FileInputStream(file);
        try {
            readHeader(in);
        } finally {
            in.close();
        }
    }

    private void readHeader(InputStream in) throws IOException {
        DataInputStream header = new DataInputStream(in);
        header.readFully(properties);
        uncompressedSize = 0;
        for (int i = 0; i < 8; ++i) {
            // Byte i is shifted into bits 8*i and up, so the first byte read is the lowest: the
            // bytes 00 10 00 00 00 00 00 00 give 0x1000, which is 4096.
            uncompressedSize |= (long) header.readUnsignedByte() << (8 * i);
        }
    }

    public File getFile() {
        return file;
    }

    /**
     * -1 where the header says the size is unknown (all eight bytes 0xFF).
     */
    public long getUncompressedSize() {
        return uncompressedSize;
    }

    public void extract(Decoder decoder, OutputStream out) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            // The header is read again only to move the stream past its 13 bytes, so the decoder
            // starts at the compressed data. The values read here replace the ones read by the
            // constructor.
            readHeader(in);
            if (!decoder.SetDecoderProperties(properties)) {
                throw new IOException("Incorrect stream properties in " + file);
            }
            if (!decoder.Code(in, out, uncompressedSize)) {
                throw new IOException("Error in data stream of " + file);
            }
        } finally {
            in.close();
        }
    }
}
