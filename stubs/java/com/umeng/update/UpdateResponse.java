/*
 * Stand-in for Umeng's update SDK (com.umeng.update), which no registry serves: the answer to an
 * update check, a version and what changed in it.
 */
package com.umeng.update;

public class UpdateResponse {
	public final String version;
	public final String updateLog;

	public UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
