/*
 * Stand-in for a microphone, for machines without a sound device. It is not a sound driver: a
 * Java Sound mixer whose TargetDataLine "hears" the WAV file named by the system property
 * melterio.stub.microphone (silence after it ends, or without the property), delivered at the
 * pace of a live microphone. Test classpath only; registered in
 * META-INF/services/javax.sound.sampled.spi.MixerProvider.
 */
package io.melterio.stubs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class MicrophoneStub implements Mixer, TargetDataLine {

	public static final String MICROPHONE_PROPERTY = "melterio.stub.microphone";

	private static final Mixer.Info MIXER_INFO = new Mixer.Info("Microphone stub", "melterio",
			"Plays a WAV file as microphone input", "1.0") {
	};

	private static final Line.Info LINE_INFO = new Line.Info(TargetDataLine.class);

	/** Registered through META-INF/services. */
	public static class Provider extends MixerProvider {

		@Override
		public Mixer.Info[] getMixerInfo() {
			return new Mixer.Info[] { MIXER_INFO };
		}

		@Override
		public Mixer getMixer(Mixer.Info info) {
			return new MicrophoneStub();
		}
	}

	private AudioFormat format;
	private AudioInputStream source;
	private boolean open;
	private boolean running;
	private long startNanos;
	private long stopNanos;
	private long bytesRead;

	// --- the members the capture calls

	@Override
	public boolean isLineSupported(Line.Info info) {
		return info.getLineClass() == TargetDataLine.class;
	}

	@Override
	public Line getLine(Line.Info info) throws LineUnavailableException {
		if (!isLineSupported(info)) {
			throw new IllegalArgumentException("Not supported: " + info);
		}
		return new MicrophoneStub();
	}

	@Override
	public synchronized void open(AudioFormat format) throws LineUnavailableException {
		this.format = format;
		String wav = System.getProperty(MICROPHONE_PROPERTY);
		if (wav != null) {
			try {
				source = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(wav)));
			} catch (Exception e) {
				throw (LineUnavailableException) new LineUnavailableException("Cannot hear " + wav).initCause(e);
			}
		}
		open = true;
	}

	@Override
	public synchronized void start() {
		startNanos = System.nanoTime();
		bytesRead = 0;
		running = true;
	}

	@Override
	public synchronized void stop() {
		if (running) {
			stopNanos = System.nanoTime();
			running = false;
			notifyAll();
		}
	}

	@Override
	public synchronized void close() {
		stop();
		open = false;
		try {
			if (source != null) {
				source.close();
			}
		} catch (IOException e) {
			// nothing left to read from it
		}
	}

	/**
	 * Blocks until the requested audio has been "spoken" since start(). Once the line is stopped it
	 * gives what was due until then, and 0 after that.
	 */
	@Override
	public int read(byte[] b, int off, int len) {
		int frameSize = format.getFrameSize();
		len -= len % frameSize;
		synchronized (this) {
			try {
				long waitNanos;
				while (running && (waitNanos = nanosFor(bytesRead + len) - System.nanoTime()) > 0) {
					wait(waitNanos / 1_000_000 + 1);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				stop();
			}
			if (!running) {
				long left = startNanos == 0 ? 0 : dueBytes(stopNanos) - bytesRead;
				len = (int) Math.max(0, Math.min(len, left - left % frameSize));
			}
			bytesRead += len;
		}
		int filled = 0;
		try {
			while (source != null && filled < len) {
				int n = source.read(b, off + filled, len - filled);
				if (n < 0) {
					break;
				}
				filled += n;
			}
		} catch (IOException e) {
			// the rest is silence
		}
		Arrays.fill(b, off + filled, off + len, (byte) 0);
		return len;
	}

	private long nanosFor(long bytes) {
		return startNanos + (long) (bytes / format.getFrameSize() / format.getFrameRate() * 1e9);
	}

	private long dueBytes(long nanos) {
		return (long) ((nanos - startNanos) / 1e9 * format.getFrameRate()) * format.getFrameSize();
	}

	@Override
	public AudioFormat getFormat() {
		return format;
	}

	@Override
	public synchronized boolean isActive() {
		return running;
	}

	@Override
	public synchronized boolean isRunning() {
		return running;
	}

	@Override
	public synchronized boolean isOpen() {
		return open;
	}

	@Override
	public int available() {
		// Always 0, while a TargetDataLine's available() reports the bytes readable without
		// blocking; here read() blocks to pace the audio instead.
		return 0;
	}

	/**
	 * Does nothing, whereas a TargetDataLine's flush() discards data queued in the line.
	 */
	@Override
	public void flush() {
	}

	// --- the rest of Mixer and TargetDataLine

	@Override
	public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		open(format);
	}

	@Override
	public void open() throws LineUnavailableException {
		open(new AudioFormat(16000, 16, 1, true, false));
	}

	@Override
	public Mixer.Info getMixerInfo() {
		return MIXER_INFO;
	}

	@Override
	public Line.Info getLineInfo() {
		return format == null ? LINE_INFO : new DataLine.Info(TargetDataLine.class, format);
	}

	@Override
	public Line.Info[] getSourceLineInfo() {
		return new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo() {
		return new Line.Info[] { LINE_INFO };
	}

	@Override
	public Line.Info[] getSourceLineInfo(Line.Info info) {
		return new Line.Info[0];
	}

	@Override
	public Line.Info[] getTargetLineInfo(Line.Info info) {
		return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
	}

	@Override
	public int getMaxLines(Line.Info info) {
		return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
	}

	@Override
	public Line[] getSourceLines() {
		return new Line[0];
	}

	/**
	 * Always empty, even while a line is open, whereas a Mixer lists the target lines currently
	 * open on it.
	 */
	@Override
	public Line[] getTargetLines() {
		return new Line[0];
	}

	@Override
	public void synchronize(Line[] lines, boolean maintainSync) {
		throw new IllegalArgumentException("Synchronization is not supported");
	}

	@Override
	public void unsynchronize(Line[] lines) {
		throw new IllegalArgumentException("Synchronization is not supported");
	}

	@Override
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
		return false;
	}

	@Override
	public void drain() {
	}

	@Override
	public int getBufferSize() {
		return format == null ? 0 : (int) format.getFrameRate() * format.getFrameSize();
	}

	@Override
	public int getFramePosition() {
		return (int) getLongFramePosition();
	}

	@Override
	public synchronized long getLongFramePosition() {
		return format == null ? 0 : bytesRead / format.getFrameSize();
	}

	@Override
	public long getMicrosecondPosition() {
		return format == null ? 0 : (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	@Override
	public float getLevel() {
		return AudioSystem.NOT_SPECIFIED;
	}

	@Override
	public Control[] getControls() {
		return new Control[0];
	}

	@Override
	public boolean isControlSupported(Control.Type control) {
		return false;
	}

	@Override
	public Control getControl(Control.Type control) {
		throw new IllegalArgumentException("No controls");
	}

	/**
	 * The listener is dropped, so no OPEN, START, STOP or CLOSE LineEvent is ever sent, unlike
	 * Java Sound lines, which notify their listeners of these changes.
	 */
	@Override
	public void addLineListener(LineListener listener) {
	}

	@Override
	public void removeLineListener(LineListener listener) {
	}
}
