/*
 * Tests DisruptorEngine by publishing models that name a Recorder method and its arguments, then
 * polling the Recorder's queue until the expected count arrives or ten seconds pass. setUp sets a
 * small ring of 8 and 2 threads through system properties, and tearDown destroys the engine and
 * clears those properties so each test starts clean. The cases cover explicit start settings, more
 * events than the ring holds, racing first publishes, dropped illegal events, throwing handlers,
 * thread shutdown, buffer size validation and wait strategy selection.
 */
package com.lc.ibps.base.disruptor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lc.ibps.base.core.helper.DisruptorHelper;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * <pre> 
 * 描述：Disruptor 引擎测试
 * </pre>
 */
public class DisruptorEngineTest {

	/**
	 * JUnit 4 builds a new test instance per test method, so each test gets its own engine and
	 * recorder.
	 */
	private final DisruptorEngine engine = new DisruptorEngine();

	private final Recorder recorder = new Recorder();

	/**
	 * Handler whose methods the engine calls by name on its own threads. It uses a concurrent
	 * queue because those threads add to it while the test thread reads it.
	 */
	public static class Recorder {
		public final Queue<Object> seen = new ConcurrentLinkedQueue<Object>();

		public void record(Integer value) {
			seen.add(value);
		}

		public void pair(String name, Integer value) {
			// For example, ("a", 1) records "a1".
			seen.add(name + value);
		}

		/**
		 * Throws so tests can check that a failing handler does not stop later events.
		 */
		public void fail(String message) {
			throw new IllegalStateException(message);
		}
	}

	@Before
	public void setUp() {
		// The test expects start to read these values. Eight is a power of two, and the overflow
		// test publishes 200 events into it.
		System.setProperty("disruptor.bufferSize", "8");
		System.setProperty("disruptor.threadSize", "2");
	}

	@After
	public void tearDown() throws Exception {
		engine.destroy();
		System.clearProperty("disruptor.bufferSize");
		System.clearProperty("disruptor.threadSize");
	}

	private void publish(Object handler, String method, Object... sources) {
		DisruptorModel model = new DisruptorModel();
		model.setHandler(handler);
		model.setMethod(method);
		model.setSources(sources);
		engine.publishEvent(model);
	}

	/**
	 * Polls every 10 ms for up to 10 s and returns quietly on timeout, so the next assertion
	 * reports any shortfall.
	 */
	private void awaitSeen(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (recorder.seen.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
	}

	@Test
	public void publishCallsTheHandlerMethodOnAnEngineStartedWithExplicitSettings() throws Exception {
		engine.start(false, 4, 2, new SleepingWaitStrategy());
		publish(recorder, "pair", "a", 1);
		publish(recorder, "pair", "b", 2);
		awaitSeen(2);
		// Handling order is not fixed, so the check compares sets.
		assertEquals(new HashSet<Object>(Arrays.asList("a1", "b2")), new HashSet<Object>(recorder.seen));
	}

	@Test
	public void everyEventIsHandledOnceWhenMoreArePublishedThanTheRingHolds() throws Exception {
		engine.start();
		// 200 events pass through a ring of 8, so the ring wraps 25 times and publishing must wait
		// for free slots.
		for (int i = 0; i < 200; i++) {
			publish(recorder, "record", i);
		}
		awaitSeen(200);
		// awaitSeen returns once 200 have arrived, so this pause lets any duplicate handling show
		// up before the count is checked.
		Thread.sleep(200);
		Object[] seen = recorder.seen.toArray();
		// Sorting the Integers must give 0..199 with value i at index i, which shows each event
		// was handled exactly once.
		Arrays.sort(seen);
		assertEquals(200, seen.length);
		for (int i = 0; i < 200; i++) {
			assertEquals(i, seen[i]);
		}
	}

	/**
	 * No start call is made here, so the test expects concurrent first publishes to start the
	 * engine by themselves, exactly once.
	 */
	@Test
	public void firstPublishesFromSeveralThreadsStartOneEngine() throws Exception {
		// The latch releases all eight threads together so their first publishes race.
		final CountDownLatch go = new CountDownLatch(1);
		final Queue<Throwable> errors = new ConcurrentLinkedQueue<Throwable>();
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			final int value = i;
			threads[i] = new Thread() {
				public void run() {
					try {
						go.await();
						publish(recorder, "record", value);
					} catch (Throwable e) {
						// Exceptions in these threads would not fail the test, so they are
						// collected for the assertion below.
						errors.add(e);
					}
				}
			};
			threads[i].start();
		}
		go.countDown();
		for (Thread thread : threads) {
			thread.join();
		}
		awaitSeen(threads.length);
		// Comparing against "[]" puts any collected errors into the failure message.
		assertEquals("[]", errors.toString());
		// Eight distinct values means each of 0..7 was handled.
		assertEquals(threads.length, new HashSet<Object>(recorder.seen).size());
	}

	@Test
	public void illegalEventIsDroppedWithWarning() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Captures System.err to read the engine's warning, and the finally block restores it even
		// if a step throws.
		System.setErr(new PrintStream(captured, true));
		try {
			engine.start();
			// A null method name is the illegal event. Only the following valid event should be
			// recorded.
			publish(recorder, null, 1);
			publish(recorder, "record", 2);
			awaitSeen(1);
			// This pause gives a wrongly handled illegal event time to appear before the
			// assertion.
			Thread.sleep(200);
		} finally {
			System.setErr(err);
		}
		assertEquals(Arrays.asList((Object) 2), Arrays.asList(recorder.seen.toArray()));
		// The substring must match the engine's message text exactly.
		assertTrue(captured.toString().contains("Illegal disruptor event paramters."));
	}

	@Test
	public void throwingHandlerDoesNotStopLaterEvents() throws Exception {
		engine.start();
		publish(recorder, "fail", "boom");
		publish(recorder, "fail", "boom");
		// Only this value should arrive after the two throwing events.
		publish(recorder, "record", 1);
		awaitSeen(1);
		assertEquals(Arrays.asList((Object) 1), Arrays.asList(recorder.seen.toArray()));
	}

	@Test
	public void destroyEndsTheRingThreads() throws Exception {
		engine.start();
		publish(recorder, "record", 1);
		awaitSeen(1);
		// tearDown calls destroy again, so a second call must not throw.
		engine.destroy();
		long end = System.currentTimeMillis() + 10000;
		// Ring threads may need time to exit, so this polls for up to 10 s.
		while (ringThreadAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(!ringThreadAlive());
	}

	/**
	 * Relies on the engine naming its threads with this prefix.
	 */
	private static boolean ringThreadAlive() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("disruptor-thread-") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test(expected = IllegalArgumentException.class)
	public void startRejectsBufferSizeThatIsNotPowerOfTwo() {
		// Six is not a power of two, so start is expected to throw IllegalArgumentException.
		System.setProperty("disruptor.bufferSize", "6");
		engine.start();
	}

	@Test
	public void waitStrategyIsChosenByName() {
		// "blocking" is not a name the helper matches, so like "other" it gets the
		// timeout-blocking default.
		assertTrue(DisruptorHelper.createWaitStrategy("blocking", 3, TimeUnit.SECONDS) instanceof TimeoutBlockingWaitStrategy);
		assertTrue(DisruptorHelper.createWaitStrategy("sleeping", 3, TimeUnit.SECONDS) instanceof SleepingWaitStrategy);
		assertTrue(DisruptorHelper.createWaitStrategy("yielding", 3, TimeUnit.SECONDS) instanceof YieldingWaitStrategy);
		assertTrue(DisruptorHelper.createWaitStrategy("busySpin", 3, TimeUnit.SECONDS) instanceof BusySpinWaitStrategy);
		assertTrue(DisruptorHelper.createWaitStrategy("other", 3, TimeUnit.SECONDS) instanceof TimeoutBlockingWaitStrategy);
	}
}
