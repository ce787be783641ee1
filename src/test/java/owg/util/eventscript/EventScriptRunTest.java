package owg.util.eventscript;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A script as EventScriptTest runs one, with the test thread as the game thread. */
class EventScriptRunTest
{
	final List<String> log = new ArrayList<>();
	final List<EventTask<Integer>> asked = new ArrayList<>();

	EventScript script()
	{
		return new EventScript("test") {
			protected void run() {
				int answer = new EventTask<Integer>() {
					protected void run() {
						asked.add(this);
					}
				}.await();
				log.add("answer " + answer);
			}

			protected void completed() {
				log.add("completed");
			}

			protected void cancelled() {
				log.add("cancelled");
			}
		};
	}

	@Test
	void taskResultReachesTheScriptWhichThenCompletes()
	{
		EventScript s = script();
		s.start();
		// start returns once the script awaits its task, which has run on this thread.
		assertEquals(1, asked.size());
		assertEquals(EventScript.State.RUNNING, s.getState());
		asked.get(0).complete(42);
		assertEquals(Arrays.asList("answer 42", "completed"), log);
		assertEquals(EventScript.State.COMPLETE, s.getState());
	}

	@Test
	void disposeCancelsAWaitingScript()
	{
		EventScript s = script();
		s.start();
		s.dispose();
		assertEquals(Arrays.asList("cancelled"), log);
		assertEquals(EventScript.State.CANCELLED, s.getState());
	}

	@Test
	void startAndDisposeReturnWhenNoTaskIsAwaited()
	{
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// Never started: dispose has no script thread to wait for.
			script().dispose();
			assertEquals(Arrays.asList("cancelled"), log);
			// The script fails before its first task; start returns all the same.
			new EventScript("failing") {
				protected void run() {
					throw new IllegalStateException("thrown by the test's script");
				}
			}.start();
		});
	}
}
