/*
 * Walks the report service through its required order in a temporary folder: build a file name,
 * point the service at it, write the header, then append a row. The file must then hold exactly
 * the header followed by the row.
 */
package io.melterio.speech.api.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class AudioReportServiceTest {

	private static final String HEADER = "esperado;traduzido;porcentagem;resultado";

	@Autowired
	private AudioReportService audioReportService;

	@TempDir
	Path folder;

	@Test
	void writesHeaderThenRow() throws IOException {
		String filePath = audioReportService.geraNomeArquivo(folder + "/reports/report");
		audioReportService.setFilePath(filePath);
		// No file exists before the header call, and writing a line must fail rather than create
		// one.
		assertThrows(FileNotFoundException.class, () -> audioReportService.gravarLinhaArquivo("linha"));

		audioReportService.criarArquivoReportComHeader(HEADER);
		String row = audioReportService.adicionaConteudoReport("open the door", "open door", 50.0, "FALHA");

		// The row begins with CRLF instead of ending with it, and 50.0 is printed as 50.
		assertEquals("\r\nopen the door;open door;50;FALHA", row);
		assertEquals(HEADER + row, Files.readString(Paths.get(filePath)));
		// A second header call on an existing file throws IOException, so the header cannot be
		// written twice.
		assertThrows(IOException.class, () -> audioReportService.criarArquivoReportComHeader(HEADER));
	}
}
