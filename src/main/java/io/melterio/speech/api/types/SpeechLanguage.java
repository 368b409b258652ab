/*
 * Lists the supported recognition languages, each carrying the locale code that recognition sends
 * to the service as its language code.
 */
package io.melterio.speech.api.types;

public enum SpeechLanguage {

	AF_ZA("af-ZA"), CA_ES("ca-ES"), DE_DE("de-DE"), EN_AU("en-AU"), EN_CA("en-CA"), ES_AR("es-AR"), ES_ES("es-ES"), PT_BR(
			"pt-BR"), EN_US("en-US");

	private String locale;

	public String getLocale() {
		return locale;
	}

	private SpeechLanguage(String locale) {
		this.locale = locale;
	}
}
