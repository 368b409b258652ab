package io.melterio.speech.api.services;

import io.melterio.speech.api.exception.SpeechRecognitionException;
import io.melterio.speech.api.types.SpeechLanguage;

import java.util.List;

/**
 * Synchronous counterpart to AsyncSpeechRecognitionService; returns the recognized text directly
 * as a list of blocks.
 */
public interface SpeechRecognitionService {

	/**
	 * Process audio file recognition
	 * 
	 * @param audioFilePath
	 * @param expectedTexts optional
	 * @param language optional
	 * 
	 * @throws SpeechRecognitionException
	 */
	List<String> recognition(String audioFilePath,String expectedTexts, SpeechLanguage language) throws SpeechRecognitionException ;
	

}
