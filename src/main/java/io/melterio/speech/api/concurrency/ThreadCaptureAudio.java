/*
 * Records microphone audio to a WAV file in a given directory and returns the absolute path of a
 * FLAC copy of it. call() opens a line in one fixed format (16 kHz, 8-bit, mono, signed,
 * big-endian) and creates a temp file. If a timeout is given, it starts a ParallelMonitoring
 * thread that calls stopCapture when the time is up. It then blocks while the line is written to
 * the file until the line is stopped and closed. After that it loads an XML Spring context to get
 * the converter bean, converts the file and closes the context.
 */
package io.melterio.speech.api.concurrency;

import io.melterio.speech.api.exception.ConvertionException;
import io.melterio.speech.api.services.ConverterAudioService;

import java.io.File;
import java.io.IOException;
import java.time.LocalTime;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ThreadCaptureAudio implements Callable<String> {

	private static final Logger LOG = Logger.getLogger(ThreadCaptureAudio.class);

	private static final String WAV = ".wav";

	private static final String FLAC = ".flac";

	/**
	 * When empty, no timer thread is started, so recording lasts until stopCapture is called from
	 * elsewhere.
	 */
	private final Optional<Integer> timeoutSeconds;

	private final File directoryDestinationAudio;

	private ConverterAudioService converterAudioService;

	/**
	 * Shared by all instances and created lazily by getAudioFormat. It holds the same parameters
	 * every time.
	 */
	private static AudioFormat audioFormat = null;

	private static final float SAMPLE_RATE = 16000;

	private static final int SAMPLE_SIZE_IN_BITS = 8;

	private static final int CHANNELS = 1;

	private static final boolean SIGNED = true;

	private static final boolean BIG_ENDIAN = true;

	private TargetDataLine targetDataLine = null;

	/**
	 * Set by stopCapture, possibly from the monitoring thread. It is volatile so that captureAudio
	 * sees a stop that happened before the line was started.
	 */
	private volatile boolean stopped = false;

	public ThreadCaptureAudio(Optional<Integer> timeoutSeconds, File directoryDestinationAudio) {

		this.timeoutSeconds = timeoutSeconds;
		this.directoryDestinationAudio = directoryDestinationAudio;
	}

	/**
	 * Get Target Data Line
	 */
	public final synchronized TargetDataLine getTargetDataLine() throws LineUnavailableException {

		// The line is fetched once and cached, so call, captureAudio and stopCapture all act on
		// the same line.
		if (targetDataLine == null) {

			LOG.trace("getting audio format");

			AudioFormat format = getAudioFormat();

			LOG.trace("getting DataLine Info");
			final DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

			LOG.trace("getting line from which audio data is captured");
			targetDataLine = (TargetDataLine) AudioSystem.getLine(info);
		}
		return targetDataLine;
	}

	private final File createAudioFile() throws Exception {

		Objects.requireNonNull(directoryDestinationAudio);

		if (!directoryDestinationAudio.exists()) {
			LOG.info(String.format("Creating audio files directory [%s]", directoryDestinationAudio.getAbsolutePath()));
			directoryDestinationAudio.mkdirs();
		}

		if (!directoryDestinationAudio.isDirectory()) {
			throw new Exception(
					String.format("Path is not a directory [%s]", directoryDestinationAudio.getAbsolutePath()));
		}

		// The prefix holds the calling thread's id and name, and createTempFile adds a unique
		// number before the suffix. For example, thread 1 named main gives
		// MELTERIO_1_main_<number>.wav.
		return File.createTempFile(
				String.format("MELTERIO_%s_%s_", Thread.currentThread().getId(), Thread.currentThread().getName()), WAV,
				directoryDestinationAudio);
	}

	public String call() throws Exception {

		ClassPathXmlApplicationContext context = null;

		try {

			TargetDataLine line = getTargetDataLine();

			line.open(getAudioFormat());

			final File audioWavFile = createAudioFile();

			if (this.timeoutSeconds.isPresent()) {
				Thread thread = new Thread(new ParallelMonitoring(this, timeoutSeconds.get()));
				thread.start();
			}

			// Blocks until the line is stopped and closed, either by the timer thread or by
			// another caller of stopCapture.
			captureAudio(line, AudioFileFormat.Type.WAVE, audioWavFile);

			// The context is opened only after recording has ended, and the finally block closes
			// it whether conversion succeeds or fails.
			context = lookup();

			final File audioFlacFile = convertToFlac(audioWavFile);

			// The FLAC file is removed when the JVM exits, so callers must use it before then.
			audioFlacFile.deleteOnExit();
			return audioFlacFile.getAbsolutePath();
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			// releases the line if the failure came after it was opened
			if (targetDataLine != null) {
				stopCapture();
			}
			throw e;
		} finally {
			if (context != null) {
				context.close();
			}
		}
	}

	/**
	 * Closes the target data line to finish capturing and recording
	 */
	public final void stopCapture() {
		stopped = true;
		try {
			// Stopping and closing the cached line ends the input stream, which lets the blocking
			// write in captureAudio return.
			getTargetDataLine().stop();
			getTargetDataLine().close();
		} catch (LineUnavailableException e) {
			LOG.error(e.getMessage(), e);
		}
	}

	private void captureAudio(TargetDataLine line, AudioFileFormat.Type fileType, File wavFile) throws Exception {

		try {
			final AudioFormat	format = getAudioFormat();
			final DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);
			// checks if system supports the data line
			if (!AudioSystem.isLineSupported(info)) {
				LOG.error("Line not supported");
				throw new Exception("Line not supported");
			}
			LOG.info("Iniciando captura de audio pelo microfone"+LocalTime.now());
			line.start(); // start capturing
			// a stop that came before the start would otherwise be lost
			if (stopped) {
				stopCapture();
			}

			AudioInputStream ais = new AudioInputStream(line);

			// start recording
			AudioSystem.write(ais, fileType,wavFile);

		} catch (IOException ioe) {
			LOG.error(ioe.getMessage(), ioe);
			// Every failure is logged and then rethrown wrapped in a plain Exception, so callers
			// see the original only as the cause.
			throw new Exception(ioe);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new Exception(e);
		}
	}

	private ClassPathXmlApplicationContext lookup() {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("/applicationContext.xml");
		// This sets the field that convertToFlac uses, so lookup must run before convertToFlac.
		converterAudioService = (ConverterAudioService) context.getBean("converterAudioWavToFlacService");
		return context;
	}

	private final File convertToFlac(final File audioWavFile) throws ConvertionException {

		// Same path with the extension swapped, e.g. MELTERIO_1_main_42.wav becomes
		// MELTERIO_1_main_42.flac.
		final String fileAudioName = FilenameUtils.removeExtension(audioWavFile.getAbsolutePath());
		File audioTempFlac = new File(fileAudioName + FLAC);
		converterAudioService.convert(audioWavFile, audioTempFlac);

		return audioTempFlac;
	}

	/**
	 * This method creates and returns an AudioFormat object for a given set of
	 * format parameters.
	 */
	private static AudioFormat getAudioFormat() {
		if (audioFormat == null)
			audioFormat = new AudioFormat(SAMPLE_RATE, SAMPLE_SIZE_IN_BITS, CHANNELS, SIGNED, BIG_ENDIAN);
		return audioFormat;
	}
}
