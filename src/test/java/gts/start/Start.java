package gts.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: runs the game under Robolectric as a device would (see Session) and reads
 * the host's part from standard input, one line at a time.
 */
public class Start {

	public static void main(String[] args) {
		// Session's single test runs in this JVM, reading the commands from this process's
		// standard input.
		Result result = new JUnitCore().run(Session.class);
		for (Failure failure : result.getFailures()) {
			// Failures are printed to standard output along with the session's own output.
			System.out.println(failure.getTrace());
		}
		// Robolectric leaves a non-daemon thread behind.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
