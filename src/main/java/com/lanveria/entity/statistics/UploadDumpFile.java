package com.lanveria.entity.statistics;

public class UploadDumpFile {
	public void execute(String param) {
	}
}
