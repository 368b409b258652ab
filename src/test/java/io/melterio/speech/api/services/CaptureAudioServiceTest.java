package io.melterio.speech.api.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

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
		System.setProperty("melterio.data.files", dataFiles.toString());
		System.setProperty("melterio.stub.microphone", "src/test/resources/account-number.wav");
	}

	@Test
	void capturesForSecondsToFlac() throws Exception {
		assertFlacUnderDataFiles(captureAudioService.captureAudio(Optional.of(2)).get(10, TimeUnit.SECONDS));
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
		assertArrayEquals("fLaC".getBytes(), Arrays.copyOf(Files.readAllBytes(Paths.get(flac)), 4));
	}
}
