package io.melterio.speech.api.types;

/**
 * Marker interface for asynchronous result messages.
 */
public interface ResultAsyncMessage {
}
