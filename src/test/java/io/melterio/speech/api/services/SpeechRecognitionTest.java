/*
 * Runs recognition end to end against a local gRPC speech server started on a free port, whose
 * address replaces the configured endpoint through a system property. It checks the blocking and
 * the asynchronous recognizers and the facade that captures from the stub microphone and
 * recognizes in one call. It also checks that the facade still stops its background capture when
 * recognition fails.
 */
package io.melterio.speech.api.services;

import static io.melterio.speech.api.services.CaptureAudioServiceTest.assertExecutorThreadsEnd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.verify;

import io.grpc.Server;
import io.melterio.speech.api.exception.SpeechRecognitionException;
import io.melterio.speech.api.services.CaptureAndSpeechRecognitionFacadeService.CaptureAndSpeechRecognitionResult;
import io.melterio.speech.api.types.SpeechLanguage;
import io.melterio.stubs.SpeechServerStub;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;

@SpringBootTest
class SpeechRecognitionTest {

	private static final String FLAC = "src/test/resources/account-number.flac";

	@TempDir
	static Path dataFiles;

	private static Server speechServer;

	@Autowired
	private SpeechRecognitionService speechRecognitionService;

	/**
	 * Replaces the bean in the context, so the facade calls this spy; its real method runs unless
	 * stubbed, and Spring resets it after each test so a stubbed failure does not leak.
	 */
	@SpyBean
	private AsyncSpeechRecognitionService asyncSpeechRecognitionService;

	@Autowired
	private CaptureAndSpeechRecognitionFacadeService captureAndSpeechRecognitionFacadeService;

	@BeforeAll
	static void startSpeechServer() throws Exception {
		// Port 0 lets the system pick a free port, and getPort gives the one actually bound.
		speechServer = SpeechServerStub.start(0);
		System.setProperty("melterio.speech.endpoint", "localhost:" + speechServer.getPort());
		System.setProperty("melterio.data.files", dataFiles.toString());
		System.setProperty("melterio.stub.microphone", "src/test/resources/account-number.wav");
	}

	@AfterAll
	static void stopSpeechServer() {
		// Clearing the endpoint keeps later test classes in this JVM from dialing a server that is
		// shut down; the other two properties stay set.
		System.clearProperty("melterio.speech.endpoint");
		speechServer.shutdownNow();
	}

	@Test
	void recognizesTheSpokenWords() throws Exception {
		// Results are joined with spaces, so the check holds whichever result carries the word.
		assertTrue(String.join(" ", speechRecognitionService.recognition(FLAC, null, SpeechLanguage.EN_US))
				.contains("account"));
		assertThrows(SpeechRecognitionException.class,
				() -> speechRecognitionService.recognition("src/test/resources/missing.flac", null, SpeechLanguage.EN_US));
	}

	@Test
	void recognizesAsynchronously() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		assertTrue(String.join(" ", asyncSpeechRecognitionService.recognition(new File(FLAC), "account", SpeechLanguage.EN_US)
				.get(60, TimeUnit.SECONDS)).contains("account"));
		assertExecutorThreadsEnd(before);
	}

	@Test
	void capturesAndRecognizesInOneCall() throws Exception {
		CaptureAndSpeechRecognitionResult result = captureAndSpeechRecognitionFacadeService.captureAndSpeechRecognition(4, "en-US");
		assertTrue(result.getCapturedAudioFile().isFile());
		assertTrue(result.getRecognitedText().contains("account"), result.getRecognitedText());
		assertTrue(result.getBackgroundCapturedAudioFile().isFile());
		// Checks that the facade went through the asynchronous service and that "en-US" reached it
		// as SpeechLanguage.EN_US.
		verify(asyncSpeechRecognitionService).recognition(any(File.class), any(), eq(SpeechLanguage.EN_US));
	}

	@Test
	void stopsTheBackgroundCaptureWhenRecognitionFails() throws Exception {
		long flacs = countFlacs();
		// doReturn-when stubs the spy without running the real method, which
		// when(spy.recognition(...)) would call once.
		doReturn(CompletableFuture.failedFuture(new IllegalStateException("recognition failed")))
				.when(asyncSpeechRecognitionService).recognition(any(File.class), any(), any());
		assertThrows(Exception.class, () -> captureAndSpeechRecognitionFacadeService.captureAndSpeechRecognition(1));
		// Polls up to 100 times at 100 ms, since the second file may appear only after the facade
		// has already thrown.
		for (int wait = 0; wait < 100 && countFlacs() < flacs + 2; wait++) {
			TimeUnit.MILLISECONDS.sleep(100);
		}
		assertEquals(flacs + 2, countFlacs());
	}

	private static long countFlacs() throws Exception {
		Path audio = dataFiles.resolve("audio");
		// Gives 0 while the audio folder does not exist yet, where Files.list would throw.
		return Files.isDirectory(audio) ? Files.list(audio).filter(f -> f.toString().endsWith(".flac")).count() : 0;
	}
}
