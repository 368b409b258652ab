/*
 * Converts the WAV fixture to FLAC and checks for the fLaC signature. Then it checks that passing
 * a FLAC file where a WAV is expected fails with the checked ConvertionException and not some
 * other error.
 */
package io.melterio.speech.api.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.melterio.speech.api.exception.ConvertionException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ConverterAudioServiceTest {

	@Autowired
	private ConverterAudioService converterAudioService;

	@Test
	void convertsWavToFlac(@TempDir Path folder) throws Exception {
		File flac = folder.resolve("account-number.flac").toFile();
		converterAudioService.convert(new File("src/test/resources/account-number.wav"), flac);
		assertArrayEquals("fLaC".getBytes(), Arrays.copyOf(Files.readAllBytes(flac.toPath()), 4));
		// The second target also lies in the temporary folder, so JUnit removes it whether or not
		// a partial file was written.
		assertThrows(ConvertionException.class, () -> converterAudioService
				.convert(new File("src/test/resources/account-number.flac"), folder.resolve("not-a-wav.flac").toFile()));
	}
}
