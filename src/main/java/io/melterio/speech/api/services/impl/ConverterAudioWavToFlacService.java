/*
 * Converts a WAV file into a FLAC file with the javaflacencoder library, using the RIGHT_SIDE
 * channel configuration. Every failure, including an incomplete encode, is logged and rethrown as
 * ConvertionException.
 */
package io.melterio.speech.api.services.impl;

import io.melterio.speech.api.exception.ConvertionException;
import io.melterio.speech.api.services.ConverterAudioService;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLAC_FileEncoder;

import org.springframework.stereotype.Service;

@Service
public class ConverterAudioWavToFlacService implements ConverterAudioService {

    private static final Logger LOG = Logger.getLogger(ConverterAudioWavToFlacService.class.getName());

    /**
     * Any encoder status other than FULL_ENCODE throws, so the caller never gets a missing or
     * broken FLAC file.
     */
    @Override
    public void convert(final File inputFileWav, final File outputFileFlac) throws ConvertionException {
        LOG.info("Converting audio to flac: " + inputFileWav.getAbsolutePath());
        try {
            FLAC_FileEncoder flacEncoder = new FLAC_FileEncoder();
            EncodingConfiguration config = new EncodingConfiguration();
            // Only the channel layout is changed; every other encoder setting keeps the default of
            // a new EncodingConfiguration.
            config.setChannelConfig(EncodingConfiguration.ChannelConfig.RIGHT_SIDE);
            flacEncoder.setEncodingConfig(config);
            FLAC_FileEncoder.Status encode = flacEncoder.encode(inputFileWav, outputFileFlac);
            LOG.info("Status encode: " + encode);
            if (encode != FLAC_FileEncoder.Status.FULL_ENCODE) {
                throw new IllegalStateException("Encoding failed with status " + encode);
            }
        } catch (Exception e) {
            // Logs with an empty message, so the stack trace carries all the detail, including the
            // failing status message thrown above.
            LOG.log(Level.SEVERE, "", e);
            throw new ConvertionException(e);
        }
    }
}
