/*
 * Marker interface with no methods, implemented by SpeechRecognitionJmsProducer.
 */
package io.melterio.speech.api.services;

public interface JmsProducer {

}
