// Stand-in for Firebase's FirebaseOptions: the project id, read from the app's string resource "project_id" if it has one.
package com.google.firebase;

public class FirebaseOptions {

	private final String projectId;

	FirebaseOptions(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectId() {
		return projectId;
	}
}
