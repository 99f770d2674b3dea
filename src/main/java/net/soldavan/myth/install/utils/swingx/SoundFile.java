/*
 * Plays an audio file without blocking the caller: play opens the stream, then a new thread copies
 * it in 4096-byte chunks to a line in the stream's format, drains it and closes both; errors are
 * printed, not thrown.
 */
package net.soldavan.myth.install.utils.swingx;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public class SoundFile {

	private File	file;

	public SoundFile(File f) {
		this.file = f;
	}

	public void play() {
		try {
			// Opening before the thread starts means a missing or unsupported file fails here and
			// is only printed.
			final AudioInputStream in = AudioSystem.getAudioInputStream(this.file);
			new Thread() {
				@Override
				public void run() {
					byte[] buffer = new byte[4096];
					AudioFormat format = in.getFormat();
					DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
					SourceDataLine out = null;
					try {
						out = (SourceDataLine) AudioSystem.getLine(info);
						out.open(in.getFormat());
						out.start();
						int nread;
						nread = in.read(buffer);
						while (nread != -1) {
							out.write(buffer, 0, nread);
							nread = in.read(buffer);
						}
						// Blocks until buffered audio finishes, so closing does not cut off the
						// end.
						out.drain();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (out != null) out.close();
						try {
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
