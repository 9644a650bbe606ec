package com.lanveria.patchupdate;

public class ApkMerge {
	public void Execute() {
	}
}
