/*
 * Holds an id and a time-of-day start time. They can only be set through the two-argument
 * constructor, since there are no setters; the no-argument constructor leaves both null.
 */
package io.melterio.speech.api.types;

import java.time.LocalTime;

public class ProcessId {

	private String id;
	private LocalTime startTime;

	public String getId() {
		return id;
	}

	public LocalTime getStartTime() {
		return startTime;
	}

	@Override
	public String toString() {
		return "ProcessId [id=" + id + ", startTime=" + startTime + "]";
	}

	public ProcessId() {
	}

	public ProcessId(String id, LocalTime startTime) {
		this.id = id;
		this.startTime = startTime;
	}
}
