/*
 * Plays an audio file without blocking the caller. play opens the stream on the calling thread,
 * then starts a new thread that copies it in 4096-byte chunks to a sound output line using the
 * stream's format. Errors are only printed, never thrown, so a caller cannot tell whether playback
 * worked. Each call opens its own stream and thread.
 */
package net.soldavan.myth.install.utils;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class SoundFile {

    private File file;

    public SoundFile(File file) {
        this.file = file;
    }

    public void play() {
        
        try {
            // Because the stream opens before the thread starts, a missing file or unsupported
            // format goes to the outer catch and no thread starts.
            final AudioInputStream in = AudioSystem.getAudioInputStream(file);

            (new Thread() {

                public void run() {
                    byte[] data = new byte[4096];

                    DataLine.Info info = new DataLine.Info(SourceDataLine.class, in.getFormat());
                    SourceDataLine out = null;
                    try {
                        out = (SourceDataLine)AudioSystem.getLine(info);

                        out.open(in.getFormat());
                        out.start();

                        int n = in.read(data);
                        // read returns -1 at end of stream and may return fewer than 4096 bytes,
                        // so write copies only n bytes.
                        while (n != -1) {
                            out.write(data, 0, n);
                            n = in.read(data);
                        }

                        // drain waits until the buffered audio has played, so closing the line
                        // does not cut off the end.
                        out.drain();

                    } catch( Exception e ) {
                        e.printStackTrace();
                    } finally {
                        if( out != null ) out.close();
                        try {
                            in.close();
                        } catch( Exception e ) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

        } catch( Exception e ) {
            e.printStackTrace();
        }

    }

}
