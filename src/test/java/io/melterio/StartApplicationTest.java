/*
 * Boots the whole Spring Boot context once and checks that a bean can be looked up for each listed
 * service type, the JMS consumer and producer included, so any wiring failure shows up in this one
 * test.
 */
package io.melterio;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import io.melterio.speech.api.services.AssertAudioService;
import io.melterio.speech.api.services.AsyncSpeechRecognitionService;
import io.melterio.speech.api.services.AudioReportService;
import io.melterio.speech.api.services.CaptureAndSpeechRecognitionFacadeService;
import io.melterio.speech.api.services.CaptureAudioService;
import io.melterio.speech.api.services.ConverterAudioService;
import io.melterio.speech.api.services.JmsConsumer;
import io.melterio.speech.api.services.JmsProducer;
import io.melterio.speech.api.services.SpeechRecognitionService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest
class StartApplicationTest {

	@Autowired
	private ApplicationContext context;

	@Test
	void contextWiresEveryServiceAndTheJmsBeans() {
		// The types come from a fixed array, so a new service is covered only once its class is
		// added here.
		for (Class<?> type : new Class<?>[] { AssertAudioService.class, AsyncSpeechRecognitionService.class,
				AudioReportService.class, CaptureAndSpeechRecognitionFacadeService.class, CaptureAudioService.class,
				ConverterAudioService.class, SpeechRecognitionService.class, JmsConsumer.class, JmsProducer.class }) {
			// getBean by type already throws when no bean or more than one bean matches; the type
			// name as message tells which lookup failed.
			assertNotNull(context.getBean(type), type.getName());
		}
	}
}
