/*
 * Takes each event from the worker pool, copies it and clears the ring slot, then runs the copy on
 * a shared executor. There the method is found by name and argument classes and called
 * reflectively on the handler object.
 */
package com.lc.ibps.base.disruptor.handler;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.disruptor.event.DisruptorEvent;
import com.lc.ibps.base.disruptor.translator.DisruptorEventTranslator;
import com.lmax.disruptor.WorkHandler;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * <pre> 
 * 描述：Disruptor 事件处理器
 * </pre>
 */
public class DisruptorEventHandler implements WorkHandler<DisruptorEvent> {

	private static Logger LOGGER = LoggerFactory.getLogger(DisruptorEventHandler.class);

	private Executor executor;

	public DisruptorEventHandler(Executor executor) {
		this.executor = executor;
	}

	@Override
	public void onEvent(final DisruptorEvent event) throws Exception {
		// The task gets a copy of the event, so the slot can be reused as soon as this returns.
		if (null != executor) {
			final DisruptorEvent copy = new DisruptorEvent();
			// The copy lets the slot be reused as soon as onEvent returns.
			new DisruptorEventTranslator().translateTo(copy, 0, event);
			event.clear();
			executor.execute(new Runnable() {
				public void run() {
					execute(copy);
				}
			});
		} else {
			// The Disruptor's exception handler receives this exception.
			throw new BaseException("Log event handler executor is null.");
		}
	}

	private void execute(DisruptorEvent event) {
		LOGGER.debug("Disruptor execute: source {}, handler {}, method {}.", event.getSources(), event.getHandler(), event.getMethod());
		if (!event.validate()) {
			LOGGER.warn("Illegal disruptor event paramters.");
			return;
		}

		Class<?> cls[] = null;
		if (event.getSources() == null) {
			// A null sources array matches a method with no parameters.
			cls = new Class<?>[0]; // 无参数
		} else {
			cls = new Class<?>[event.getSources().length];
			for (int i = 0; i < cls.length; i++) {
				// 获取参数classType
				if (event.getSources()[i] == null) {
					// A null argument is matched against a parameter declared as Object.
					cls[i] = Object.class;
				} else {
					cls[i] = event.getSources()[i].getClass();
				}
			}
		}

		// findMethod needs exact parameter types: sources {"a", null} give {String, Object}. So a
		// method taking (Object, Object) or (CharSequence, Object) is not found.
		Method method = ReflectionUtils.findMethod(event.getHandler().getClass(), event.getMethod(), cls);

		// Runs on a pool thread, so any failure here stays on that thread and never reaches the
		// Disruptor's exception handler.
		ReflectionUtils.invokeMethod(method, event.getHandler(), event.getSources());
	}
}
