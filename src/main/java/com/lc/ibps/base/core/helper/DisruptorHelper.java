/*
 * Maps a wait strategy name onto a new LMAX Disruptor WaitStrategy instance. Matching is exact and
 * case sensitive on three names, and any other name, null included, gets a timeout-blocking
 * strategy built from the timeout and unit.
 */
package com.lc.ibps.base.core.helper;

import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;

import java.util.concurrent.TimeUnit;

/**
 * <pre> 
 * 描述：Disruptor 辅助类
 * </pre>
 */
public class DisruptorHelper {

	public static WaitStrategy createWaitStrategy(String name, long timeout, TimeUnit unit) {
		if ("sleeping".equals(name)) {
			return new SleepingWaitStrategy();
		}
		if ("yielding".equals(name)) {
			return new YieldingWaitStrategy();
		}
		if ("busySpin".equals(name)) {
			return new BusySpinWaitStrategy();
		}
		// Only this default uses timeout and unit. For example, ("other", 3, SECONDS) gives a
		// blocking strategy with a three-second timeout, and a null name also lands here without
		// error.
		return new TimeoutBlockingWaitStrategy(timeout, unit);
	}
}
