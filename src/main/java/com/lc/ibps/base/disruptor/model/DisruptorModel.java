/*
 * Serializable holder for one deferred call: a target object, a method name and its arguments. The
 * translator copies these three values into ring events, and the engine uses them to invoke the
 * method.
 */
package com.lc.ibps.base.disruptor.model;

import java.io.Serializable;

/**
 * <pre> 
 * 描述：Disruptor 模型
 * </pre>
 */
public class DisruptorModel implements Serializable {

	private static final long serialVersionUID = -3650571430870419542L;

	/**
	 * These are the call arguments in order. For example, {"a", 1} matches a method taking
	 * (String, Integer).
	 */
	protected Object[] sources;
	/**
	 * Object whose named method is invoked.
	 */
	protected Object handler;
	protected String method;

	public Object[] getSources() {
		return sources;
	}

	public void setSources(Object[] sources) {
		this.sources = sources;
	}

	public Object getHandler() {
		return handler;
	}

	public void setHandler(Object handler) {
		this.handler = handler;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
