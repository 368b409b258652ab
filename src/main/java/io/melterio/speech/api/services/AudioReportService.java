/*
 * Interface for writing a report file. The path is given through setFilePath, and both
 * file-writing methods may throw IOException.
 */
package io.melterio.speech.api.services;

import java.io.IOException;

public interface AudioReportService {

	public void gravarLinhaArquivo(String linha) throws IOException;

	public void criarArquivoReportComHeader(String header) throws IOException;
	
	public String geraNomeArquivo(String caminhoArquivos);
	
	public String adicionaConteudoReport(String esperado, String traduzido, Double porcentagemAcerto, String result);
	
	public void setFilePath(String filePath);	
}
