/* Stand-in for ResultChecker of Alipay's demo SDK: 1 when the result carries no signature, else 0. */
package com.alipay.android.appDemo;

public class ResultChecker {
	private final String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	public int checkSign() {
		return content.contains("&sign=\"") ? 0 : 1;
	}
}
