/*
 * Starts audio captures on background threads and can stop the latest one. Each capture call reads
 * the data directory from the melterio.data.files system property and stores its audio
 * subdirectory in a static field. It then submits a new ThreadCaptureAudio to a fresh
 * single-thread executor and returns a Future that yields the captured file's path. Requested
 * durations over 30 seconds are first partly waited off in the calling thread. The most recently
 * started capture task is kept in a field so stopCapture can reach it.
 */
package io.melterio.speech.api.services.impl;

import io.melterio.speech.api.concurrency.ThreadCaptureAudio;
import io.melterio.speech.api.exception.CaptureAudioException;
import io.melterio.speech.api.services.CaptureAudioService;

import java.io.File;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class CaptureAudioServiceImpl implements CaptureAudioService {

    private static final String AUDIO = "/audio";

    private static final int LIMIT_TIMEOUT = 30;

    private final static Logger LOG = Logger.getLogger(CaptureAudioServiceImpl.class);

    /**
     * Static, so it is shared by all instances and rewritten on every capture call.
     */
    private static File diretorioArquivoAudio;

    /**
     * Overwritten by each captureAudio call, so stopCapture only reaches the latest capture;
     * earlier ones keep running.
     */
    private ThreadCaptureAudio threadCaptureAudio;

    @Override
    public Future<String> captureAudio() throws CaptureAudioException {
       // An empty duration passes through waitForOfsetTimeout unchanged, so ThreadCaptureAudio
       // receives no length.
       return captureAudio(Optional.empty());
    }

    @Override
    public Future<String> captureAudio(final Optional<Integer> tempoGravacaoSegundos) throws CaptureAudioException {
        String dataFiles = System.getProperty("melterio.data.files");
        diretorioArquivoAudio = new File(dataFiles + AUDIO);

        LOG.info("Starting audio capture async mode");
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            // Runs in the caller's thread, so a long requested duration blocks this call before
            // the capture is even submitted.
            Optional<Integer> tempoGravacaoSegundosWithDelayOffSet = waitForOfsetTimeout(tempoGravacaoSegundos);
            threadCaptureAudio = new ThreadCaptureAudio(tempoGravacaoSegundosWithDelayOffSet, diretorioArquivoAudio);
            Future<String> audioFile = executor.submit(threadCaptureAudio);
            // the thread ends once the capture is done
            executor.shutdown();
            return audioFile;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new CaptureAudioException(e);
        }
    }

    /**
     * Se o tempo de gravação for maior que LIMIT_TIMEOUT, aguarda a diferença antes de iniciar a gravação
     * e retorna LIMIT_TIMEOUT como tempo de gravação; caso contrário retorna o tempo informado.
     */
    private Optional<Integer> waitForOfsetTimeout(Optional<Integer> tempoGravacaoSegundos) {
        Integer deslocamento = 0;

        if (tempoGravacaoSegundos.isPresent() && tempoGravacaoSegundos.get() > LIMIT_TIMEOUT) {
            // With 45 seconds requested, this sleeps 45 - 30 = 15 seconds and then records 30, so
            // the recording covers the last 30 seconds of the requested window.
            deslocamento = (tempoGravacaoSegundos.get() - LIMIT_TIMEOUT);

            LOG.info("Aguradando tempo de deslocamento: " + deslocamento + "segundos - current time: " + System.currentTimeMillis());

            try {
                TimeUnit.SECONDS.sleep(deslocamento);
            } catch (InterruptedException e) {
                LOG.warn("Ocorreu uma InterruptedException ao tentar tempo de espera. Prosseguindo sem espera.");
                // Restores the interrupt flag so code higher up can still see it; the recording
                // length stays capped at LIMIT_TIMEOUT.
                Thread.currentThread().interrupt();
            }

            LOG.info("Saindo do tempo de deslocamento. Current time: " + System.currentTimeMillis());
            return Optional.of((tempoGravacaoSegundos.get() - deslocamento));
        }

        return tempoGravacaoSegundos;
    }

    @Override
    public void stopCapture() {
        LOG.info("Stopping audio capture");
        threadCaptureAudio.stopCapture();
    }
}
