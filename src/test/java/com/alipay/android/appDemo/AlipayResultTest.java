/*
 * Feeds the plugin's handler three pay results, all carrying status 9000, and checks the answers
 * that reach the callback passed to startPlatform, in order. A signed result with success true
 * reports success; a signed result with success false and an unsigned result both report fail.
 */
package com.alipay.android.appDemo;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.fenratro.start.HostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class AlipayResultTest {
	@Test
	public void signedResultsReportSuccessOrFailureAndUnsignedOnesFailure() {
		List<String> answers = new ArrayList<>();
		AlipayPlugin plugin = new AlipayPlugin();
		plugin.startPlatform(RuntimeEnvironment.getApplication(), answers::add, 0);
		String[] results = { "partner=\"p\"&success=\"true\"&sign=\"1a\"", "partner=\"p\"&success=\"false\"&sign=\"1a\"",
				"partner=\"p\"&success=\"true\"" };
		for (String result : results) {
			plugin.mHandler.handleMessage(Message.obtain(plugin.mHandler, AlixId.RQF_PAY,
					"resultStatus={9000};memo={};result={" + result + "}"));
		}
		assertEquals(List.of("{'event':'pay','result':'sucess'}", "{'event':'pay','result':'fail'}", "{'event':'pay','result':'fail'}"), answers);
	}
}
