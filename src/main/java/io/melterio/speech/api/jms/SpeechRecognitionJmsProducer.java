/*
 * A Spring-managed service bean that implements the JmsProducer interface.
 */
package io.melterio.speech.api.jms;

import io.melterio.speech.api.services.JmsProducer;

import org.springframework.stereotype.Service;

@Service
public class SpeechRecognitionJmsProducer implements JmsProducer {

}
