/*
 * Ring-buffer slot type that carries sources, handler and method between publisher and worker,
 * with a validity check and a reset.
 */
package com.lc.ibps.base.disruptor.event;

import com.lc.ibps.base.disruptor.model.DisruptorModel;

/**
 * <pre> 
 * 描述：Disruptor 事件
 * </pre>
 */
public class DisruptorEvent extends DisruptorModel {

	private static final long serialVersionUID = 5650198225565445151L;

	public boolean validate() {
		// Sources may be null, meaning a call with no arguments; only the target and the method
		// name are required.
		if (null != handler && null != method) {
			return true;
		}
		return false;
	}

	public void clear() {
		// Drops references so a reused slot does not keep the objects alive.
		sources = null;
		handler = null;
		method = null;
	}
}
