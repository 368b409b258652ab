/*
 * Checks the capture service in both of its modes, a fixed number of seconds and open-ended until
 * stopCapture. Both use the stub microphone, which plays a WAV fixture. Each capture must yield a
 * FLAC file under the audio subfolder of the data folder, and the timed capture must leave no
 * executor thread running afterwards.
 */
package io.melterio.speech.api.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class CaptureAudioServiceTest {

	@TempDir
	static Path dataFiles;

	@Autowired
	private CaptureAudioService captureAudioService;

	@BeforeAll
	static void microphoneHearsTheFixture() {
		// Set once before any test; the stub microphone reads its property each time a line is
		// opened.
		System.setProperty("melterio.data.files", dataFiles.toString());
		System.setProperty("melterio.stub.microphone", "src/test/resources/account-number.wav");
	}

	@Test
	void capturesForSecondsToFlac() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertFlacUnderDataFiles(captureAudioService.captureAudio(Optional.of(2)).get(10, TimeUnit.SECONDS));
		assertExecutorThreadsEnd(before);
	}

	@Test
	void capturesUntilStopped() throws Exception {
		Future<String> flac = captureAudioService.captureAudio();
		TimeUnit.SECONDS.sleep(1);
		captureAudioService.stopCapture();
		assertFlacUnderDataFiles(flac.get(10, TimeUnit.SECONDS));
	}

	private static void assertFlacUnderDataFiles(String flac) throws Exception {
		assertTrue(flac.startsWith(dataFiles.resolve("audio").toString()), flac);
		// A FLAC stream begins with the four ASCII bytes fLaC; copyOf pads a shorter file with
		// zeros, so an empty output fails the check instead of throwing.
		assertArrayEquals("fLaC".getBytes(), Arrays.copyOf(Files.readAllBytes(Paths.get(flac)), 4));
	}

	/** The executor that ran a call's task must not outlive it. */
	static void assertExecutorThreadsEnd(Set<Thread> before) throws InterruptedException {
		// Only threads named pool-… that were absent before count; that is the name given by the
		// JDK's default executor thread factory, so other threads are ignored.
		Predicate<Thread> newPoolThread = t -> t.getName().startsWith("pool-") && !before.contains(t);
		// Polls up to 50 times at 100 ms, giving executor threads about five seconds to end before
		// the final check.
		for (int wait = 0; wait < 50 && Thread.getAllStackTraces().keySet().stream().anyMatch(newPoolThread); wait++) {
			TimeUnit.MILLISECONDS.sleep(100);
		}
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(newPoolThread));
	}
}
