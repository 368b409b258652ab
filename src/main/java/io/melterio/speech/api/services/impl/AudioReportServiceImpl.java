/*
 * Writes a semicolon-separated CSV report of expected versus recognized text. Calls follow an
 * order: setFilePath, usually with a name from geraNomeArquivo, then criarArquivoReportComHeader
 * to create the file with its header, then adicionaConteudoReport once per row, which appends
 * through gravarLinhaArquivo. Prototype scope gives each injection point its own instance and so
 * its own filePath.
 */
package io.melterio.speech.api.services.impl;

import io.melterio.speech.api.services.AudioReportService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Logger;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class AudioReportServiceImpl implements AudioReportService {

	private final String LINE_END = "\r\n";
	private final Logger LOG = Logger.getLogger(AudioReportServiceImpl.class.getName());
	private String filePath;

	public AudioReportServiceImpl() {
	}

	@Override
	public void gravarLinhaArquivo(final String linha) throws IOException {

		// Refuses to write when the file is absent, so a row is never written to a file that lacks
		// its header.
		File reportFile = new File(filePath);
		if (!reportFile.exists()) {
			throw new FileNotFoundException("Arquivo de relatório não encontrado. Deveria ser gerado no beforeTest em " + filePath);
		}
		
		// The true flag opens the file in append mode; I/O errors while writing are rethrown
		// unchecked.
		try(FileWriter writer = new FileWriter(filePath, true)){
			writer.write(linha);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		LOG.info("Arquivo gravado com sucesso");
	}

	public void criarArquivoReportComHeader(final String linha) throws IOException {

		// filePath must contain a '/'; everything before the last one is created as directories if
		// missing.
		File path = new File(filePath.substring(0, filePath.lastIndexOf('/')));
		path.mkdirs();
		
		File file = new File(filePath);
		
		// createNewFile returns false when the file already exists, which is reported as an
		// IOException instead of overwriting an earlier report.
		boolean created = file.createNewFile();
        if (created) {
        		try(FileWriter writer = new FileWriter(file.getAbsolutePath())){
        			writer.write(linha);
        		} catch (IOException e) {
        			throw new RuntimeException(e);
        		}
               
    			LOG.info("Arquivo gerado com sucesso");
            } else {
                throw new IOException("Não foi possível criar o arquivo csv");
            }
	}

	public String geraNomeArquivo(final String caminhoArquivos) {

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");
		String dateTimeString = LocalDateTime.now().format(formatter);

		// Appends "_", the current local time as yyyyMMdd_HHmmss and ".csv" to the given prefix,
		// so two names generated within the same second are identical.
		return new StringBuilder().append(caminhoArquivos).append("_").append(dateTimeString).append(".csv").toString();
	}

	public String adicionaConteudoReport(String esperado, String traduzido, Double porcentagemAcerto, String result) {

		// Uses the default locale's number format with at most two fraction digits: 66.666 prints
		// as 66.67, with a comma as the decimal mark under a pt-BR locale.
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		
		StringBuilder sb = new StringBuilder();
		// The line break comes before each row, so the header needs no trailing newline and the
		// file ends without one.
		sb.append(LINE_END);
		sb.append(esperado).append(";");
		sb.append(traduzido).append(";");
		sb.append(numberFormat.format(porcentagemAcerto)).append(";");
		sb.append(result);
		try {
			gravarLinhaArquivo(sb.toString());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public String getFilePath() {
		return filePath;
	}
	@Override
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
