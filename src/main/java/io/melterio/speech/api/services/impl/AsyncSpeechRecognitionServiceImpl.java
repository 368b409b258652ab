/*
 * Runs speech recognition in the background. Each call wraps the file path, phrase hint and
 * language in a Callable, hands it to a fresh single-thread executor and returns the Future at
 * once. The Callable delegates to the injected synchronous SpeechRecognitionService, so the
 * recognized text list, or any failure it throws, surfaces only through Future.get.
 */
package io.melterio.speech.api.services.impl;

import io.melterio.speech.api.exception.SpeechRecognitionException;
import io.melterio.speech.api.jms.SpeechRecognitionJmsProducer;
import io.melterio.speech.api.services.AsyncSpeechRecognitionService;
import io.melterio.speech.api.services.SpeechRecognitionService;
import io.melterio.speech.api.types.SpeechLanguage;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsyncSpeechRecognitionServiceImpl implements AsyncSpeechRecognitionService {

	private final Logger LOG = Logger.getLogger(AsyncSpeechRecognitionServiceImpl.class);

	@Autowired
	private SpeechRecognitionJmsProducer jmsProducer;

	@Autowired
	private SpeechRecognitionService speechRecognitionService;

	@Override
	public Future<List<String>> recognition(final File audioFile, final String phreaseHint,
			final SpeechLanguage language) throws SpeechRecognitionException {
		// Passes the absolute path, so a relative File is resolved against the working directory
		// at call time.
		return recognition(audioFile.getAbsolutePath(), phreaseHint, language);
	}

	@Override
	public Future<List<String>> recognition(final String fileNameAudio, final String phreaseHint,
			final SpeechLanguage language) throws SpeechRecognitionException {
		LOG.info("Starting audio recognition");
		try {
			 // Each call creates a new single-thread executor, shut down so that its thread ends with
			 // the recognition.
			 ExecutorService executor = Executors.newSingleThreadExecutor();
			 ThreadRecognitionAudio threadRecognitionAudio = new ThreadRecognitionAudio(fileNameAudio, phreaseHint, language);
			 Future<List<String>> recognizedTexts = executor.submit(threadRecognitionAudio);
			 executor.shutdown();
			 return recognizedTexts;
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SpeechRecognitionException(e);
		}
	}

	   /**
	    * A non-static inner class, so call() can reach the outer bean's speechRecognitionService;
	    * its final fields are fixed when the task is submitted.
	    */
	   private class ThreadRecognitionAudio implements Callable<List<String>> {

			private final String fileNameAudio;
			private final String phreaseHint;
			private final SpeechLanguage language;
		    
			public ThreadRecognitionAudio(final String fileNameAudio, final String phreaseHint, final SpeechLanguage language) {
				this.fileNameAudio = fileNameAudio;
				this.phreaseHint = phreaseHint;
				this.language = language;
			}
		    
			public List<String> call() throws Exception {
		    	return speechRecognitionService.recognition(fileNameAudio, phreaseHint, language);
			}
		}
}
