/*
 * Runs DisruptorModel jobs asynchronously. publishEvent copies a model into a multi-producer ring
 * buffer, starting the engine from property defaults on first use. A worker pool of handlers takes
 * each event once and passes it to one shared fixed-size thread pool. Spring calls destroy, which
 * stops the ring before the pool.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.core.helper.DisruptorHelper;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.factory.DisruptorEventFactory;
import com.lc.ibps.base.disruptor.handler.DisruptorEventHandler;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.disruptor.translator.DisruptorEventTranslator;
import com.lmax.disruptor.IgnoreExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * <pre> 
 * 描述：Disruptor 引擎
 * </pre>
 */
public class DisruptorEngine implements DisposableBean {

	Logger logger = LoggerFactory.getLogger(getClass());

	private Disruptor<DisruptorEvent> disruptor;// 并发框架Disruptor

	private ThreadPoolExecutor executor;

	public DisruptorEngine() {
		logger.debug("DisruptorEngine initial.");
	}

	public DisruptorEngine start() {
		return start(false);
	}

	public DisruptorEngine start(boolean queueEnabled) {
		logger.debug("DisruptorEngine start.");

		// The Disruptor constructor rejects a bufferSize that is not a power of two, so the
		// default 1024 is valid but a setting such as 1000 fails at startup.
		int bufferSize = Integer.valueOf(AppUtil.getProperty("disruptor.bufferSize", "1024"));
		int threadSize = Integer.valueOf(AppUtil.getProperty("disruptor.threadSize", "1024"));

		String waitStrategyStr = AppUtil.getProperty("disruptor.waitStrategy", "blocking");
		// Read as seconds; with the defaults this becomes a blocking strategy with a 3-second
		// timeout.
		long waitStrategyTimeout = Long.valueOf(AppUtil.getProperty("disruptor.waitStrategy.timeout", "3"));
		TimeUnit waitStrategyTimeUnit = TimeUnit.SECONDS;

		// 等待策略
		WaitStrategy waitStrategy = DisruptorHelper.createWaitStrategy(waitStrategyStr, waitStrategyTimeout, waitStrategyTimeUnit);

		this.start(queueEnabled, bufferSize, threadSize, waitStrategy);

		return this;
	}

	public void start(boolean queueEnabled, int bufferSize, int threadSize, WaitStrategy waitStrategy) {
		// Threads are named disruptor-thread-1, disruptor-thread-2 and so on. MULTI is needed
		// because publishEvent can be called from many threads at once.
		disruptor = new Disruptor<DisruptorEvent>(new DisruptorEventFactory(), bufferSize, new ThreadFactory() {
			private final AtomicInteger index = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				return new Thread(null, r, "disruptor-thread-" + index.getAndIncrement());
			}
		}, ProducerType.MULTI, waitStrategy);

		// In a worker pool each event goes to exactly one handler, so threadSize handlers compete
		// for events rather than each seeing every one.
		disruptor.handleEventsWithWorkerPool(getDefaultConsumers(threadSize));
		// Any exception a handler throws, such as the null-executor error, is ignored so the ring
		// keeps advancing.
		disruptor.setDefaultExceptionHandler(new IgnoreExceptionHandler());
		disruptor.start();
	}

	private DisruptorEventHandler[] getDefaultConsumers(int threadSize) {
		Executor executor = getExecutor(threadSize);
		DisruptorEventHandler[] consumers = new DisruptorEventHandler[threadSize];
		for (int i = 0; i < threadSize; i++) {
			consumers[i] = new DisruptorEventHandler(executor);
		}
		return consumers;
	}

	private Executor getExecutor(int threadSize) {
		// Fixed pool with core and max both threadSize. The queue has no set capacity, so
		// AbortPolicy only rejects tasks once the pool has been shut down.
		return executor = new ThreadPoolExecutor(threadSize, threadSize, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			private final AtomicLong threadNumber = new AtomicLong(1);

			@Override
			public Thread newThread(Runnable runnable) {
				// Each thread gets its own group named disruptor, giving names disruptor-1,
				// disruptor-2 and so on.
				ThreadGroup threadGroup = new ThreadGroup("disruptor");

				Thread thread = new Thread(threadGroup, runnable, threadGroup.getName() + "-" + threadNumber.getAndIncrement());
				// Daemon threads do not hold the JVM open; destroy shuts the pool down.
				thread.setDaemon(true);
				// A new thread inherits the creating thread's priority, so it is reset to normal
				// here.
				if (thread.getPriority() != Thread.NORM_PRIORITY) {
					thread.setPriority(Thread.NORM_PRIORITY);
				}
				return thread;
			}
		}, new ThreadPoolExecutor.AbortPolicy());
	}

	/**
	 * 发布事件
	 * 
	 * @param disruptorModel
	 */
	public void publishEvent(DisruptorModel disruptorModel) {
		// The lock ensures that concurrent first calls start the engine only once, with
		// queueEnabled false.
		synchronized (this) {
			if (null == disruptor) {
				start(); // 默认启用
			}
		}
		final RingBuffer<DisruptorEvent> ringBuffer = disruptor.getRingBuffer();
		// Claims the next slot, waiting if the ring is full, and the translator copies the model's
		// fields into that slot's preallocated event.
		ringBuffer.publishEvent(new DisruptorEventTranslator(), disruptorModel);
	}

	@Override
	public void destroy() throws Exception {
		// Disruptor shutdown waits until published events are handled, so its handlers finish
		// submitting tasks before the pool is closed below.
		if (null != disruptor) {
			disruptor.shutdown();
		}
		if (null != executor) {
			executor.shutdown();
		}
	}
}
