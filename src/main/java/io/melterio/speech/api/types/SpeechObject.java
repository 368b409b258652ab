/*
 * Serializable holder for the three values that recognition takes: an audio file path, an optional
 * phrase hint and a language. It is filled through its setters or the three-argument constructor.
 */
package io.melterio.speech.api.types;

import java.io.Serializable;

public class SpeechObject implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after recompiling; changing it
	 * makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = -6518343027250985605L;

	private String pathAudioToTranslate;

	/**
	 * May be null or blank, which means no hint; recognition uses only its first 100 characters.
	 */
	private String phreaseHint;

	private SpeechLanguage language;

	public String getPathAudioToTranslate() {
		return pathAudioToTranslate;
	}

	public void setPathAudioToTranslate(String pathAudioToTranslate) {
		this.pathAudioToTranslate = pathAudioToTranslate;
	}

	public String getPhreaseHint() {
		return phreaseHint;
	}

	public void setPhreaseHint(String phreaseHint) {
		this.phreaseHint = phreaseHint;
	}

	public SpeechLanguage getLanguage() {
		return language;
	}

	public void setLanguage(SpeechLanguage language) {
		this.language = language;
	}

	@Override
	public String toString() {
		return "SpeechObject [pathAudioToTranslate=" + pathAudioToTranslate + ", phreaseHint=" + phreaseHint
				+ ", language=" + language + "]";
	}

	public SpeechObject() {
	}

	/**
	 * Arguments are stored as given, without validation, so null values pass through to
	 * recognition.
	 */
	public SpeechObject(String pathAudioToTranslate, String phreaseHint, SpeechLanguage language) {
		this.pathAudioToTranslate = pathAudioToTranslate;
		this.phreaseHint = phreaseHint;
		this.language = language;
	}
}
