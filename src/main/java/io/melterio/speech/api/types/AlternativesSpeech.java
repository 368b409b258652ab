/*
 * Declares a public type with no fields, constructors or methods.
 */
package io.melterio.speech.api.types;

public class AlternativesSpeech {

}
