/*
 * Stand-in for Google Cloud Speech-to-Text v1, which no machine here reaches. A plaintext gRPC
 * server that implements the one call the project makes, Recognize, by handing the audio to
 * Debian's sox (to a 16 kHz, 16-bit, mono WAV) and pocketsphinx_continuous (US English model from
 * pocketsphinx-en-us). Every line pocketsphinx prints becomes one result with one alternative.
 * It ignores the language code and the phrase hints. Test classpath only.
 */
package io.melterio.stubs;

import com.google.cloud.speech.v1.RecognizeRequest;
import com.google.cloud.speech.v1.RecognizeResponse;
import com.google.cloud.speech.v1.SpeechGrpc;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.SpeechRecognitionResult;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class SpeechServerStub extends SpeechGrpc.SpeechImplBase {

	/** Starts the server on the given port (0 for a free one). */
	public static Server start(int port) throws IOException {
		return ServerBuilder.forPort(port).addService(new SpeechServerStub()).build().start();
	}

	/** Usage: SpeechServerStub PORT */
	public static void main(String[] args) throws Exception {
		Server server = start(Integer.parseInt(args[0]));
		System.out.println("Speech stand-in listening on port " + server.getPort());
		server.awaitTermination();
	}

	@Override
	public void recognize(RecognizeRequest request, StreamObserver<RecognizeResponse> response) {
		Path folder = null;
		try {
			folder = Files.createTempDirectory("speech-stub");
			Path audio = Files.write(folder.resolve("audio.flac"), request.getAudio().getContent().toByteArray());
			Path wav = folder.resolve("audio.wav");
			// The request's config (encoding, sample rate, language, hints) is ignored; sox
			// detects the format from the bytes.
			run("sox", audio.toString(), "-r", "16000", "-b", "16", "-c", "1", wav.toString());
			RecognizeResponse.Builder answer = RecognizeResponse.newBuilder();
			Process sphinx = new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.toString(), "-logfn",
					"/dev/null").redirectError(ProcessBuilder.Redirect.DISCARD).start();
			try (BufferedReader lines = new BufferedReader(
					new InputStreamReader(sphinx.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line = lines.readLine(); line != null; line = lines.readLine()) {
					if (!line.isBlank()) {
						// Confidence is fixed at 1, where the real service returns an estimate.
						answer.addResults(SpeechRecognitionResult.newBuilder().addAlternatives(
								SpeechRecognitionAlternative.newBuilder().setTranscript(line.trim()).setConfidence(1f)));
					}
				}
			}
			if (sphinx.waitFor() != 0) {
				throw new IOException("pocketsphinx_continuous failed");
			}
			response.onNext(answer.build());
			response.onCompleted();
		} catch (Exception e) {
			response.onError(Status.INTERNAL.withDescription(e.getMessage()).withCause(e).asRuntimeException());
		} finally {
			delete(folder);
		}
	}

	private static void run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (process.waitFor() != 0) {
			throw new IOException(command[0] + " failed");
		}
	}

	private static void delete(Path folder) {
		if (folder != null) {
			for (File file : folder.toFile().listFiles()) {
				file.delete();
			}
			folder.toFile().delete();
		}
	}
}
