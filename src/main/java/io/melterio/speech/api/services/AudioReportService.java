package io.melterio.speech.api.services;

import java.io.IOException;

/**
 * gravarLinhaArquivo and criarArquivoReportComHeader declare IOException, which callers must
 * handle.
 */
public interface AudioReportService {

	public void gravarLinhaArquivo(String openFilePath) throws IOException;

	public void criarArquivoReportComHeader(String header) throws IOException;
	
	public String geraNomeArquivo(String extensionName);
	
	public String adicionaConteudoReport(String testePendenteA, String testePendenteB, Double value, String extensionName);
	
	public void setFilePath(String folderName);	
}
