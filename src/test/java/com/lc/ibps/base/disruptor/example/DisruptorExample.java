/*
 * Starts an engine and publishes one event per command-line argument, each naming print with the
 * argument as its single source. print counts down a latch sized to the argument count, and main
 * waits on it before destroying the engine. With no arguments the latch starts at zero, and await
 * returns at once.
 */
package com.lc.ibps.base.disruptor.example;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;

import java.util.concurrent.CountDownLatch;

/**
 * <pre> 
 * 描述：示例：每个命令行参数发布一个事件
 * </pre>
 */
public class DisruptorExample {

	private final CountDownLatch handled;

	public DisruptorExample(int count) {
		handled = new CountDownLatch(count);
	}

	public void print(String argument) {
		// The thread name shows which engine thread ran the call.
		System.out.println(argument + " handled by " + Thread.currentThread().getName());
		handled.countDown();
	}

	public static void main(String[] args) throws Exception {
		DisruptorEngine engine = new DisruptorEngine().start();
		DisruptorExample example = new DisruptorExample(args.length);
		for (String argument : args) {
			DisruptorModel model = new DisruptorModel();
			model.setHandler(example);
			model.setMethod("print");
			model.setSources(new Object[] { argument });
			engine.publishEvent(model);
		}
		// Returns only after print has run once for every argument.
		example.handled.await();
		engine.destroy();
	}
}
