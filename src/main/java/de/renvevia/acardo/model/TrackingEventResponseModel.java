/*
 * Read-only holder of the status and track UUID returned for a tracking event. The status is a
 * boxed Integer and may be null, which toString prints as "null".
 */
package de.renvevia.acardo.model;

import java.io.Serializable;

/**
 * Answer of PUT /event.
 */
public class TrackingEventResponseModel implements Serializable {

	private Integer status;
	private String trackUuid;

	public Integer getStatus() {
		return status;
	}

	public String getTrackUuid() {
		return trackUuid;
	}

	@Override
	public String toString() {
		return "TrackingEventResponseModel(status=" + status + ", trackUuid=" + trackUuid + ")";
	}
}
