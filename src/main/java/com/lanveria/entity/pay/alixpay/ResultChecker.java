package com.lanveria.entity.pay.alixpay;

public class ResultChecker {
	public ResultChecker(String content) {
	}

	public int checkSign() {
		return 1;
	}

	public String getSuccess() {
		return null;
	}
}
