/*
 * Runs on its own thread as a timer for one audio capture. It sleeps for the given number of
 * seconds, then calls stopCapture on the capture object, which ends that recording.
 */
package io.melterio.speech.api.concurrency;

import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ParallelMonitoring implements Runnable {

	private static final Logger LOG = Logger.getLogger(ParallelMonitoring.class);

	private final ThreadCaptureAudio threadCaptureAudio;
	int timeout;

	public ParallelMonitoring(final ThreadCaptureAudio threadCaptureAudio, final int timeout) {
		this.threadCaptureAudio = threadCaptureAudio;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		LOG.info(String.format("Gravando audio por : %d segundos", timeout));
		try {
			TimeUnit.SECONDS.sleep(timeout);
		} catch (InterruptedException ex) {
			LOG.error(ex.getMessage(), ex);
		}
		LOG.info("Closing line audio");
		threadCaptureAudio.stopCapture();
		LOG.info("Finished");
	}

}
