/*
 * Supplies the ring buffer with empty DisruptorEvent instances, which are preallocated once and
 * reused for every publish.
 */
package com.lc.ibps.base.disruptor.factory;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lmax.disruptor.EventFactory;

/**
 * <pre> 
 * 描述：Disruptor 事件工厂
 * </pre>
 */
public class DisruptorEventFactory implements EventFactory<DisruptorEvent> {
	@Override
	public DisruptorEvent newInstance() {
		return new DisruptorEvent();
	}
}
