/*
 * Captures call audio and recognizes speech in a pipelined way. A first capture blocks until its
 * file is ready, that file goes to asynchronous recognition, and while recognition runs a second
 * capture records in the background. Recognition is awaited within 60 seconds; then the background
 * capture is stopped and its file awaited within 30 seconds. All files and texts are collected in
 * a private mutable result object, whose filled fields also tell the error handler how far the
 * flow got.
 */
package io.melterio.speech.api.services.impl;

import io.melterio.speech.api.exception.CaptureAudioException;
import io.melterio.speech.api.exception.SpeechRecognitionException;
import io.melterio.speech.api.services.AsyncSpeechRecognitionService;
import io.melterio.speech.api.services.CaptureAndSpeechRecognitionFacadeService;
import io.melterio.speech.api.services.CaptureAudioService;
import io.melterio.speech.api.types.SpeechLanguage;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CaptureAndSpeechRecognitionFacadeServiceImpl implements CaptureAndSpeechRecognitionFacadeService {

	private final Logger LOG = Logger.getLogger(CaptureAndSpeechRecognitionFacadeServiceImpl.class);

	/**
	 * Seconds to wait for the recognition Future before giving up with a TimeoutException.
	 */
	private static final long AUDIO_RECOGNITION_DEFAULT_TIMEOUT = 60L;
	/**
	 * Seconds to wait, after stopCapture, for the background capture Future to yield its file
	 * path.
	 */
	private static final long AUDIO_CAPTURE_INTERRUPTION_DEFAULT_TIMEOUT = 30L;

	@Autowired
	private CaptureAudioService captureAudioService;

	@Autowired
	private AsyncSpeechRecognitionService asyncSpeechRecognitionService;

	/**
	 * Same as the two-argument overload with no language code, that is in pt-BR.
	 */
	@Override
	public CaptureAndSpeechRecognitionResult captureAndSpeechRecognition(final Integer captureAudioDuration)
			throws CaptureAudioException, SpeechRecognitionException {
		return captureAndSpeechRecognition(captureAudioDuration, null);
	}

	/**
	 * Captures one blocking chunk, then overlaps its recognition with a second capture so that no
	 * audio is lost between steps. The second capture is stopped once recognition ends or fails. A
	 * failed or timed-out recognition is rethrown as SpeechRecognitionException, any other wait
	 * failure as CaptureAudioException. The language code is one of SpeechLanguage's locales, e.g.
	 * "en-US"; null means pt-BR.
	 */
	@Override
	public CaptureAndSpeechRecognitionResult captureAndSpeechRecognition(final Integer captureAudioDuration,
			final String language) throws CaptureAudioException, SpeechRecognitionException {
		// Filled step by step; the fields still null show which stage failed when an exception is
		// caught.
		CaptureAndSpeechRecognitionResult result = new CaptureAndSpeechRecognitionResult();
		// Matching is case-insensitive against each constant's locale, so "en-us" also selects the
		// en-US constant; an unknown code fails before any audio is captured.
		final SpeechLanguage speechLanguage = language == null ? SpeechLanguage.PT_BR
				: Arrays.stream(SpeechLanguage.values()).filter(l -> l.getLocale().equalsIgnoreCase(language)).findFirst()
						.orElseThrow(() -> new SpeechRecognitionException("Unsupported language code: " + language));

		// captureAudioDuration must not be null, since Optional.of rejects null with a
		// NullPointerException that this method does not catch.
		try {
			LOG.debug("Capturando audio da URA de forma bloqueante");
			// 1. Captura 1 chunk do audio de forma bloqueante

			result.setCapturedAudioFile(
					new File(captureAudioService.captureAudio(Optional.of(captureAudioDuration)).get()));

			LOG.info(String.format("Audio capturado com sucesso [%s]", result.getCapturedAudioFile().getAbsolutePath()));

			LOG.debug("Reconhecendo de audio de forma nao bloqueante/paralela");
			// 2. Reconhece o audio capturado de forma não-bloqueante
			Future<List<String>> recognizedTextsFuture = asyncSpeechRecognitionService
					.recognition(result.getCapturedAudioFile(), null, speechLanguage);

			// The second capture starts only after recognition has been submitted, so both run at
			// the same time; no length is passed, so the capture service gets an empty duration.
			LOG.debug(
					"Capturando audio de forma nao bloqueante/paralela com o reconhecimento do bloco de audio anteriormente capturado");
			// 3. Captura um novo chunk do audio de forma não-bloqueante
			final Future<String> pathAudioFuture = captureAudioService.captureAudio();

			// If this wait times out, the recognition task is not cancelled; the catch block then
			// stops the background capture.
			LOG.debug(
					"Ponto de junção da threads paralela abertas acima - aguarda finalizar reconhecimento de voz");
			// aguarda reconhecimento de voz finalizar
			result.setRecognitedTextBlocks(recognizedTextsFuture.get(AUDIO_RECOGNITION_DEFAULT_TIMEOUT, TimeUnit.SECONDS));

			LOG.info(String.format("Reconhecimento de voz realizado com sucesso [%s]", result.getRecognitedText()));

			// interrompe a captura
			LOG.debug("Após reconhecimento de voz ter finalizado interrompe a captura do segundo audio");
			// Must come before waiting on pathAudioFuture; otherwise that wait would last until
			// the background capture ends by itself or the 30-second bound expires.
			captureAudioService.stopCapture();
			result.setBackgroundCapturedAudioFile(new File(pathAudioFuture.get(AUDIO_CAPTURE_INTERRUPTION_DEFAULT_TIMEOUT, TimeUnit.SECONDS)));
			
			LOG.info(String.format("Audio capturado com sucesso [%s]", result.getBackgroundCapturedAudioFile().getAbsoluteFile()));
			
			return result;
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			LOG.error(e.getMessage(), e);
			// stops whichever capture is running, so the background one does not record forever
			captureAudioService.stopCapture();
			// The filled fields tell the stage: a first file without recognized text means the
			// wait on recognition failed, so it becomes SpeechRecognitionException; a missing
			// first file, or a failure after recognition succeeded, becomes CaptureAudioException.
			if (result.getCapturedAudioFile() != null && result.getRecognitedTextBlocks() == null) {
				throw new SpeechRecognitionException(e);
			}
			throw new CaptureAudioException(e);
		}
	}

	/**
	 * Instância do resultado da captura e reconhecimento de voz
	 */
	private final class CaptureAndSpeechRecognitionResult implements CaptureAndSpeechRecognitionFacadeService.CaptureAndSpeechRecognitionResult {

		/**
		 * Set by the first, blocking capture; recognition runs on this file.
		 */
		File capturedAudioFile;

		/**
		 * The recognized text blocks in the order the recognition service returned them; null
		 * until recognition completes.
		 */
		List<String> recognitedTextBlocks;

		/**
		 * Set from the second capture, the one stopped after recognition finishes.
		 */
		File backgroundCapturedAudioFile;

		@Override
		public final File getCapturedAudioFile() {
			return capturedAudioFile;
		}

		public final void setCapturedAudioFile(File capturedAudioFile) {
			this.capturedAudioFile = capturedAudioFile;
		}

		@Override
		public final List<String> getRecognitedTextBlocks() {
			return recognitedTextBlocks;
		}

		public final void setRecognitedTextBlocks(List<String> recognitedTextBlocks) {
			this.recognitedTextBlocks = recognitedTextBlocks;
		}

		@Override
		public final String getRecognitedText() {
			// Throws NullPointerException if recognition has not set the blocks yet; otherwise
			// joins them with single spaces, so ["ola", "mundo"] gives "ola mundo".
			Objects.requireNonNull(recognitedTextBlocks);

			return String.join(" ", recognitedTextBlocks);
		}
		
		@Override
		public final File getBackgroundCapturedAudioFile() {
			return backgroundCapturedAudioFile;
		}

		public final void setBackgroundCapturedAudioFile(File backgroundCapturedAudioFile) {
			this.backgroundCapturedAudioFile = backgroundCapturedAudioFile;
		}

		@Override
		public final int hashCode() {
			final int prime = 31;
			int result = 1;
			// Includes the enclosing service instance, as equals does, so results from different
			// service instances never compare equal.
			result = prime * result + getOuterType().hashCode();
			result = prime * result
					+ ((backgroundCapturedAudioFile == null) ? 0 : backgroundCapturedAudioFile.hashCode());
			result = prime * result + ((capturedAudioFile == null) ? 0 : capturedAudioFile.hashCode());
			result = prime * result + ((recognitedTextBlocks == null) ? 0 : recognitedTextBlocks.hashCode());
			return result;
		}

		@Override
		public final boolean equals(final Object obj) {
			if (this == obj) return true;
			
			if (obj == null) return false;
			
			if (getClass() != obj.getClass()) return false;
			
			CaptureAndSpeechRecognitionResult other = (CaptureAndSpeechRecognitionResult) obj;
			
			if (!getOuterType().equals(other.getOuterType())) return false;
			
			if (backgroundCapturedAudioFile == null) {
				if (other.backgroundCapturedAudioFile != null) return false;
				
			} else if (!backgroundCapturedAudioFile.equals(other.backgroundCapturedAudioFile)) return false;
			
			if (capturedAudioFile == null) {
				if (other.capturedAudioFile != null) return false;
				
			} else if (!capturedAudioFile.equals(other.capturedAudioFile)) return false;
			
			if (recognitedTextBlocks == null) {
				if (other.recognitedTextBlocks != null) return false;
				
			} else if (!recognitedTextBlocks.equals(other.recognitedTextBlocks)) return false;
			
			return true;
		}

		private CaptureAndSpeechRecognitionFacadeServiceImpl getOuterType() {
			return CaptureAndSpeechRecognitionFacadeServiceImpl.this;
		}

		@Override
		public String toString() {
			return String.format(
					"CaptureAndSpeechRecognitionResult [capturedAudioFile=%s, recognitedTextBlocks=%s, backgroundCapturedAudioFile=%s]",
					capturedAudioFile, recognitedTextBlocks, backgroundCapturedAudioFile);
		}
	}
}
