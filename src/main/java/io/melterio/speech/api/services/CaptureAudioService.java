/*
 * Declares capture of audio that returns a Future of a String, with or without an optional timeout
 * in seconds, plus a way to stop capturing.
 */
package io.melterio.speech.api.services;

import io.melterio.speech.api.exception.CaptureAudioException;

import java.util.Optional;
import java.util.concurrent.Future;

public interface CaptureAudioService {

	public abstract Future<String> captureAudio() throws CaptureAudioException;

	public abstract Future<String> captureAudio(Optional<Integer> timeoutSeconds) throws CaptureAudioException;

	public abstract void stopCapture();

}
