package io.melterio.speech.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.grpc.Server;
import io.melterio.speech.api.services.CaptureAndSpeechRecognitionFacadeService.CaptureAndSpeechRecognitionResult;
import io.melterio.speech.api.types.SpeechLanguage;
import io.melterio.stubs.SpeechServerStub;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class SpeechRecognitionTest {

	private static final String FLAC = "src/test/resources/account-number.flac";

	@TempDir
	static Path dataFiles;

	private static Server speechServer;

	@Autowired
	private SpeechRecognitionService speechRecognitionService;

	@Autowired
	private AsyncSpeechRecognitionService asyncSpeechRecognitionService;

	@Autowired
	private CaptureAndSpeechRecognitionFacadeService captureAndSpeechRecognitionFacadeService;

	@BeforeAll
	static void startSpeechServer() throws Exception {
		speechServer = SpeechServerStub.start(0);
		System.setProperty("melterio.speech.endpoint", "localhost:" + speechServer.getPort());
		System.setProperty("melterio.data.files", dataFiles.toString());
		System.setProperty("melterio.stub.microphone", "src/test/resources/account-number.wav");
	}

	@AfterAll
	static void stopSpeechServer() {
		System.clearProperty("melterio.speech.endpoint");
		speechServer.shutdownNow();
	}

	@Test
	void recognizesTheSpokenWords() throws Exception {
		assertTrue(String.join(" ", speechRecognitionService.recognition(FLAC, null, SpeechLanguage.EN_US))
				.contains("account"));
		assertEquals(Collections.emptyList(),
				speechRecognitionService.recognition("src/test/resources/missing.flac", null, SpeechLanguage.EN_US));
	}

	@Test
	void recognizesAsynchronously() throws Exception {
		assertTrue(String.join(" ", asyncSpeechRecognitionService.recognition(new File(FLAC), "account", SpeechLanguage.EN_US)
				.get(60, TimeUnit.SECONDS)).contains("account"));
	}

	@Test
	void capturesAndRecognizesInOneCall() throws Exception {
		CaptureAndSpeechRecognitionResult result = captureAndSpeechRecognitionFacadeService.captureAndSpeechRecognition(4);
		assertTrue(result.getCapturedAudioFile().isFile());
		assertTrue(result.getRecognitedText().contains("account"), result.getRecognitedText());
		assertTrue(result.getBackgroundCapturedAudioFile().isFile());
	}
}
