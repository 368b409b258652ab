/*
 * Scores how closely a recognized transcript matches an expected sentence by counting how many
 * expected words also occur in the transcript, case-insensitively and as whole words. The boolean
 * checks and the percentage entry point split both texts on whitespace, count the hits and pass
 * the counts to one shared percentage calculation, which rounds to two decimals. The boolean
 * variants then compare that figure against a threshold. Blank input gives false or zero rather
 * than an exception.
 */
package io.melterio.speech.api.services.impl;

import io.melterio.speech.api.services.AssertAudioService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class AssertAudioServiceImpl implements AssertAudioService {

	private static final Logger LOG = Logger.getLogger(AssertAudioServiceImpl.class);

	/**
	 * Joins the recognized blocks with a space after each, logs the expected text against the
	 * recognized text and scores them; a null or empty list yields false without logging.
	 */
	private Boolean calcPercent(List<String> listSpeechTranslatedToText, String expectedText,
			PercentageEquivalent percent) {
		if (listSpeechTranslatedToText != null && !listSpeechTranslatedToText.isEmpty()) {
			StringBuilder textCompare = new StringBuilder();
			listSpeechTranslatedToText.forEach(l -> textCompare.append(l).append(" "));

			StringBuilder comparativo = new StringBuilder();
			comparativo.append("\n").append("Texto esperado: ").append(expectedText).append("\n")
					.append("Texto traduzido: ").append(textCompare.toString());
			LOG.info(comparativo);

			return isEquivalent(expectedText, textCompare.toString(), percent);
		}

		return false;
	}

	@Override
	public boolean isEquivalent(String text, String textSearch, PercentageEquivalent percent) {
		//parâmetro não informado
		if(StringUtils.isBlank(text)) return false;
		if(StringUtils.isBlank(textSearch)) return false;
		
		// Words are split on any run of whitespace, so no empty token counts as a hit.
		String splitText[] = StringUtils.split(text);

		int countWords = 0;
		if (splitText != null && splitText.length > 0) {
			// Each word of the expected text is tested on its own, so repeated words count each
			// time: "sim sim não" checked against "sim" scores 2 of 3.
			for (String t : splitText) {
				// A whole-word test: "a" does not count as found inside "casa".
				if (Arrays.stream(StringUtils.split(textSearch)).anyMatch(t::equalsIgnoreCase)) {
					countWords++;
				}
			}
		}

		// The score is hits over expected words, so extra words in the searched text never lower
		// it.
		return contarPercentualDeAcertoPalavras(splitText.length, countWords, percent);

	}

	@Override
	public boolean contarPercentualDeAcertoPalavras(int totalPalavrasFrase, int totalPalavrasContidasNaFrase,
			PercentageEquivalent porcentagemPermitidaDeAcerto) {
		BigDecimal resultado = calculaPorcentagemPalavras(totalPalavrasFrase, totalPalavrasContidasNaFrase);

		LOG.info("Percentual de acerto: " + resultado.toString());
		// A result equal to the threshold passes: 75.00 against 75 gives compareTo 0.
		return resultado.compareTo(new BigDecimal(porcentagemPermitidaDeAcerto.getPercent())) >= 0;
	}

	private BigDecimal calculaPorcentagemPalavras(int totalPalavrasFrase, int totalPalavrasContidasNaFrase) {
		BigDecimal cemPorcento = new BigDecimal(100);
		BigDecimal multiplyTotalWords = new BigDecimal(totalPalavrasContidasNaFrase).multiply(cemPorcento);
		// Hits times 100, divided by the word total at scale 2 rounding half up: 2 hits of 3 words
		// gives 200/3 = 66.67, and 3 of 4 gives 75.00.
		return multiplyTotalWords.divide(new BigDecimal(totalPalavrasFrase), 2, RoundingMode.HALF_UP);
	}
	
	@Override
	public BigDecimal calculaPorcentagemDeAcerto(String text, String textSearch) {
		//parâmetro não informado
		if(StringUtils.isBlank(text)) return BigDecimal.ZERO;
		if(StringUtils.isBlank(textSearch)) return BigDecimal.ZERO;
		
		String splitText[] = StringUtils.split(text);

		// Returns the raw percentage instead of pass or fail, with the same counting rules as
		// isEquivalent.
		if (splitText == null || splitText.length == 0) return BigDecimal.ZERO;
		
		int countWords = 0;
		for (String t : splitText) {
			if (Arrays.stream(StringUtils.split(textSearch)).anyMatch(t::equalsIgnoreCase)) {
				countWords++;
			}
		}
		
		return calculaPorcentagemPalavras(splitText.length, countWords);
	}
}
