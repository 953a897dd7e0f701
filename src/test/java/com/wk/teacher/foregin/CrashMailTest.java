/*
 * Starts a local GreenMail SMTP server on port 25 at the address the application's mail host name
 * resolves to, so the crash report is delivered there. It installs the application's crash handler
 * through sendEmail and throws from a new thread. The test then checks that one mail arrives for
 * the report account carrying the exception's message and stack frames. The previous default
 * handler is restored and the server stopped in every case.
 */
package com.wk.teacher.foregin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
public class CrashMailTest {

	/** sendEmail installs the crash handler; an uncaught exception then reaches the mail host as a report. */
	@Test
	public void uncaughtExceptionIsMailedWithItsStackTrace() throws Exception {
		// Resolving the name gives the address the application will connect to, so the local
		// server binds there.
		String host = InetAddress.getByName("smtp.qq.com").getHostAddress();
		GreenMail smtp = new GreenMail(new ServerSetup(25, host, ServerSetup.PROTOCOL_SMTP));
		// the mail host knows the sender account the application logs in with
		smtp.setUser("crash-report@mail.example", "crash-report@mail.example", "YOUR_SMTP_PASSWORD");
		smtp.start();
		// sendEmail replaces the process-wide default handler; keeping the old one lets the
		// finally block put it back for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			((ParentsAssistantApplication) RuntimeEnvironment.getApplication()).sendEmail();
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("timetable not loaded");
			});
			crashing.start();
			// The join waits at most 15 s, so a handler that blocks cannot hang the test.
			crashing.join(15000);

			// Waits up to 10 s for exactly one incoming message before reading it.
			assertTrue(smtp.waitForIncomingEmail(10000, 1));
			MimeMessage mail = smtp.getReceivedMessages()[0];
			assertEquals("crash-report@mail.example", ((InternetAddress) mail.getAllRecipients()[0]).getAddress());
			String body = GreenMailUtil.getBody(mail);
			assertTrue(body, body.contains("java.lang.IllegalStateException: timetable not loaded"));
			// The frames come from the lambda in this class, proving the full stack trace is
			// mailed and not only the message.
			assertTrue(body, body.contains("at com.wk.teacher.foregin.CrashMailTest"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
			smtp.stop();
		}
	}
}
