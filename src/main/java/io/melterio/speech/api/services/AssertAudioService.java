/*
 * Declares checks for comparing texts. PercentageEquivalent supplies named threshold levels as
 * integer percentages between 0 and 100, read through getPercent.
 */
package io.melterio.speech.api.services;

import java.math.BigDecimal;

public interface AssertAudioService {

	boolean isEquivalent(String text, String textSearch, PercentageEquivalent percent);

	boolean contarPercentualDeAcertoPalavras(int totalPalavrasFrase, int totalPalavrasContidasNaFrase, PercentageEquivalent porcentagemPermitidaDeAcerto);

	BigDecimal calculaPorcentagemDeAcerto(String audioTextReference, String respostaReconhecimento);

	public enum PercentageEquivalent {

		/**
		 * Several constants share a value: EQUAL and HUNDRED are both 100, NEAR and SEVENTY are
		 * 70, and SOME_WORDS_CONTAINS_IN_TEXT and FIFTY are 50.
		 */
		HUNDRED(100), NINETY(90), NINETY_FIVE(95), EIGHTY(80), SEVENTY(70), SIXTY(60), FIFTY(50), FORTY(40), THIRTY(
				30), TWENTY(20), TEN(10), ZERO(0), EQUAL(100), NEAR(70), SOME_WORDS_CONTAINS_IN_TEXT(50);

		private final int percent;

		private PercentageEquivalent(int percent) {
			this.percent = percent;
		}

		public int getPercent() {
			return percent;
		}

	}

}
