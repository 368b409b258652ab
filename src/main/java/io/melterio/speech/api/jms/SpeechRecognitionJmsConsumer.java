/*
 * A Spring-managed bean implementing the JmsConsumer interface. Spring injects a JmsTemplate, the
 * Destination bean and a SpeechRecognitionService into its fields.
 */
package io.melterio.speech.api.jms;

import io.melterio.speech.api.services.JmsConsumer;
import io.melterio.speech.api.services.SpeechRecognitionService;

import javax.jms.Destination;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.stereotype.Service;

@Service
public class SpeechRecognitionJmsConsumer implements JmsConsumer {

	private static final Logger LOG = Logger.getLogger(SpeechRecognitionJmsConsumer.class);

	@Autowired
	private JmsTemplate jmsTemplate;

	@Autowired
	private Destination destination;

	@Autowired
	private SpeechRecognitionService speechRecognitionService;

	/**
	 * Holds the same queue name that the Destination bean in StartApplication is built with.
	 */
	private static final  String ORDER_RESPONSE_QUEUE = "order-response-queue";

}
