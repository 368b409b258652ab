/*
 * Runs the application from a command line: it starts the Spring context, takes the facade,
 * assertion and report beans from it and calls them in order. The text recognized from one capture
 * feeds both the percentage and the NEAR equivalence check, and these end up in one CSV row. The
 * context is closed and the JVM exits when done.
 */
package io.melterio.example;

import io.melterio.StartApplication;
import io.melterio.speech.api.services.AssertAudioService;
import io.melterio.speech.api.services.AssertAudioService.PercentageEquivalent;
import io.melterio.speech.api.services.AudioReportService;
import io.melterio.speech.api.services.CaptureAndSpeechRecognitionFacadeService;
import io.melterio.speech.api.services.CaptureAndSpeechRecognitionFacadeService.CaptureAndSpeechRecognitionResult;

import java.math.BigDecimal;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The callers' side of the services: captures for the given seconds, recognizes, compares with
 * the expected text and writes a CSV report under melterio.data.files.
 *
 * Usage: CaptureAndRecognitionExample SECONDS "EXPECTED TEXT"
 */
public class CaptureAndRecognitionExample {

	public static void main(String[] args) throws Exception {
		// args[0] must parse as an integer and args[1] must exist, or parseInt or the array index
		// throws before Spring starts.
		int seconds = Integer.parseInt(args[0]);
		String expected = args[1];

		ConfigurableApplicationContext context = SpringApplication.run(StartApplication.class);

		CaptureAndSpeechRecognitionResult result = context.getBean(CaptureAndSpeechRecognitionFacadeService.class)
				.captureAndSpeechRecognition(seconds);
		String recognized = result.getRecognitedText();

		AssertAudioService assertAudioService = context.getBean(AssertAudioService.class);
		BigDecimal percentage = assertAudioService.calculaPorcentagemDeAcerto(expected, recognized);
		boolean equivalent = assertAudioService.isEquivalent(expected, recognized, PercentageEquivalent.NEAR);

		AudioReportService report = context.getBean(AudioReportService.class);
		// If melterio.data.files is unset, getProperty gives null and the concatenation yields the
		// base name "null/report".
		String reportPath = report.geraNomeArquivo(System.getProperty("melterio.data.files") + "/report");
		// Must come before the header and row calls, which write to the path the service holds.
		report.setFilePath(reportPath);
		report.criarArquivoReportComHeader("esperado;reconhecido;porcentagem;resultado");
		// The percentage is passed as a double, so its two-decimal BigDecimal form is lost in the
		// row.
		report.adicionaConteudoReport(expected, recognized, percentage.doubleValue(), equivalent ? "PASSOU" : "FALHOU");

		System.out.println("Recognized text: " + recognized);
		System.out.println("Percentage: " + percentage);
		System.out.println("Report: " + reportPath);

		context.close();
		// The capture and recognition executors are never shut down.
		System.exit(0);
	}
}
