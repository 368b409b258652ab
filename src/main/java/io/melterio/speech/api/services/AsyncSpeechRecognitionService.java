package io.melterio.speech.api.services;

import io.melterio.speech.api.exception.SpeechRecognitionException;
import io.melterio.speech.api.types.SpeechLanguage;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Results arrive through a Future; call get to wait for the recognized text blocks. The audio is
 * given either as a File or as an absolute path.
 */
public interface AsyncSpeechRecognitionService {

	/**
	 * Process audio file recognition
	 * 
	 * @param audioFile
	 * @param expectedText optional
	 * @param language optional
	 * @throws SpeechRecognitionException
	 */
	Future<List<String>> recognition(File audioFile,String expectedText, SpeechLanguage language) throws SpeechRecognitionException ;
	
	/**
	 * Process audio file recognition
	 * 
	 * @param absolutePath
	 * @param expectedText optional
	 * @param language optional
	 * @throws SpeechRecognitionException
	 */
	Future<List<String>> recognition(String absolutePath, String expectedText, SpeechLanguage language) throws SpeechRecognitionException ;

}
