/*
 * Transcribes a FLAC audio file to text with the Google Cloud Speech synchronous recognize call.
 * It builds a client, reads the whole file into memory, and adds an optional phrase hint. It then
 * sends the audio with the chosen locale and collects one transcript per returned result, in
 * response order. Any failure is logged and rethrown as SpeechRecognitionException, and the client
 * is closed on every path.
 */
package io.melterio.speech.api.services.impl;

import com.google.api.gax.core.NoCredentialsProvider;
import com.google.api.gax.grpc.InstantiatingGrpcChannelProvider;
import com.google.cloud.speech.v1.RecognitionAudio;
import com.google.cloud.speech.v1.RecognitionConfig;
import com.google.cloud.speech.v1.RecognizeResponse;
import com.google.cloud.speech.v1.SpeechClient;
import com.google.cloud.speech.v1.SpeechContext;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.SpeechRecognitionResult;
import com.google.cloud.speech.v1.SpeechSettings;
import com.google.protobuf.ByteString;

import io.grpc.ManagedChannelBuilder;

import io.melterio.speech.api.exception.SpeechRecognitionException;
import io.melterio.speech.api.services.SpeechRecognitionService;
import io.melterio.speech.api.types.SpeechLanguage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class SpeechRecognitionFlacAudioServiceImpl implements SpeechRecognitionService {

	private static final Logger LOG = Logger.getLogger(SpeechRecognitionFlacAudioServiceImpl.class);

	@Override
	public List<String> recognition(String fileNameAudio, String phreaseHint, SpeechLanguage language)
			throws SpeechRecognitionException {
		LOG.info("Speech Recognition audio file: " + fileNameAudio);

		SpeechClient speech = null;
		List<String> words = new ArrayList<>();

		try {

			Instant inicio = Instant.now();
			// Instantiates a client: Google's server, or the plaintext one that melterio.speech.endpoint names
			String endpoint = System.getProperty("melterio.speech.endpoint");
			// When the property is unset, SpeechClient.create() uses the library's default
			// credentials; when it is set, no credentials are sent and the gRPC channel is
			// unencrypted.
			speech = endpoint == null ? SpeechClient.create()
					: SpeechClient.create(SpeechSettings.newBuilder().setCredentialsProvider(NoCredentialsProvider.create())
							.setTransportChannelProvider(InstantiatingGrpcChannelProvider.newBuilder().setEndpoint(endpoint)
									.setChannelConfigurator(ManagedChannelBuilder::usePlaintext).build())
							.build());

			// Reads the audio file into memory
			Path path = Paths.get(fileNameAudio);
			// The entire file is held in memory; a missing or unreadable path throws an
			// IOException that ends up as SpeechRecognitionException.
			byte[] data = Files.readAllBytes(path);
			ByteString audioBytes = ByteString.copyFrom(data);

			SpeechContext.Builder speechBuilder = SpeechContext.newBuilder();
			if (StringUtils.isNotBlank(phreaseHint)) {
				// The hint is cut to its first 100 characters, so a 150-character hint keeps
				// characters 0–99. A null or blank hint leaves the context with no phrases, but it
				// is still attached to the config.
				speechBuilder.addPhrases(phreaseHint.length() > 100 ? phreaseHint.substring(0, 100) : phreaseHint);
			}

			// A null language fails here with a NullPointerException, which is then wrapped like
			// any other error.
			RecognitionConfig config = RecognitionConfig.newBuilder()
					.setEncoding(RecognitionConfig.AudioEncoding.FLAC).setLanguageCode(language.getLocale())
					.addSpeechContexts(speechBuilder.build()).build();
			RecognitionAudio audio = RecognitionAudio.newBuilder().setContent(audioBytes).build();

			// Performs speech recognition on the audio file
			RecognizeResponse response = speech.recognize(config, audio);
			List<SpeechRecognitionResult> results = response.getResultsList();

			for (SpeechRecognitionResult result : results) {
				// Only the first alternative of each result is kept, so the returned list has
				// exactly one transcript per result.
				SpeechRecognitionAlternative alternative = result.getAlternativesList().get(0);
				String transcript = alternative.getTranscript();

				words.add(transcript);

				LOG.info("Transcription: " + transcript);
			}

			// getSeconds() truncates to whole seconds, so a 1.9-second call logs 1.
			LOG.info("Tempo total de traducao do audio em segundos: "
					+ Duration.between(inicio, Instant.now()).getSeconds());
		} catch (Exception e) {
			// Every exception, including runtime ones, is wrapped, so callers see only
			// SpeechRecognitionException and never a partial list.
			LOG.error("", e);
			throw new SpeechRecognitionException(e);
		} finally {
			closeSpeech(speech);
		}

		return words;
	}

	/**
	 * Tolerates null because client creation may fail before speech is assigned. Close errors are
	 * only logged, so they neither hide the original exception nor discard a successful result.
	 */
	private void closeSpeech(SpeechClient speech) {
		if (speech != null) {
			try {
				speech.close();
			} catch (Exception e) {
				LOG.error("Error on close the speech", e);
			}
		}
	}
}
