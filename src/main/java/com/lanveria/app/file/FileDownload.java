package com.lanveria.app.file;

public class FileDownload {
	public void doDownload(String data, String luaEvent) {
	}
}
