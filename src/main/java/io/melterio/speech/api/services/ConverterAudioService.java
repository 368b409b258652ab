/*
 * Converts a WAV file into a given FLAC file, and throws ConvertionException when conversion
 * fails.
 */
package io.melterio.speech.api.services;

import io.melterio.speech.api.exception.ConvertionException;

import java.io.File;

public interface ConverterAudioService {

	void convert(File wavFile, File flacFile) throws ConvertionException;
}
