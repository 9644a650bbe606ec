/*
 * Plain holder for one cache row: the resource name, the local file path it was saved to, and its
 * integer version.
 */
package com.lanveria.engineddz.activity;

public class ActivityResEntity {
	private String entityName;
	private String savePath;
	private int version;

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
