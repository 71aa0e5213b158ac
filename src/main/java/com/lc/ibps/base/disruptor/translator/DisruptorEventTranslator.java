/*
 * Fills a preallocated ring event from a published model by copying its arguments, target and
 * method name. The sequence number is not used.
 */
package com.lc.ibps.base.disruptor.translator;

import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.EventTranslatorOneArg;

/**
 * <pre> 
 * 描述：Disruptor 事件转换器
 * </pre>
 */
public class DisruptorEventTranslator implements EventTranslatorOneArg<DisruptorEvent, DisruptorModel> {

	@Override
	public void translateTo(DisruptorEvent event, long sequence, DisruptorModel model) {
		// Ring slots are reused, so all three fields are overwritten on every publish, and no
		// value from an earlier event is left behind.
		event.setSources(model.getSources());
		event.setHandler(model.getHandler());
		event.setMethod(model.getMethod());
	}
}
