package io.melterio.speech.api.services;

import io.melterio.speech.api.exception.CaptureAudioException;
import io.melterio.speech.api.exception.SpeechRecognitionException;

import java.io.File;
import java.util.List;

/**
 * Combines capture and recognition in one call that returns the finished result; failures surface
 * as the two checked exceptions.
 */
public interface CaptureAndSpeechRecognitionFacadeService {


	/**
	 * Holds the captured audio files and the text recognized from them, both as blocks and as one
	 * string.
	 */
	interface CaptureAndSpeechRecognitionResult {

		File getCapturedAudioFile();

		List<String> getRecognitedTextBlocks();

		String getRecognitedText();

		File getBackgroundCapturedAudioFile();

	}

	/**
	 * Captures audio with a timeout and runs speech recognition on it.
	 * 
	 * @param timeoutSeconds
	 */
	CaptureAndSpeechRecognitionResult captureAndSpeechRecognition(Integer timeoutSeconds)
			throws CaptureAudioException, SpeechRecognitionException;
			
	/**
	 * Captures audio with a timeout and runs speech recognition on it.
	 * 
	 * @param timeoutSeconds
	 * @param language language code
	 */
	CaptureAndSpeechRecognitionResult captureAndSpeechRecognition(Integer timeoutSeconds, String language)
			throws CaptureAudioException, SpeechRecognitionException;

}
