/*
 * Wraps a list of AlternativesSpeech entries. The list starts null rather than empty, so check it
 * before iterating.
 */
package io.melterio.speech.api.types;

import java.util.List;

public class Result {

	private List<AlternativesSpeech> alternatives = null;

	public List<AlternativesSpeech> getAlternatives() {
		return alternatives;
	}

	public void setAlternatives(List<AlternativesSpeech> alternatives) {
		this.alternatives = alternatives;
	}

}
