/*
 * A deprecated RxJava Scheduler subclass that can never be instantiated, because its only
 * constructor throws.
 */
package com.ralberen.keyboard.core;

@Deprecated
public final class DeprecatedRxHelper extends rx.Scheduler {

	private DeprecatedRxHelper() {
		throw new IllegalStateException("No instances!");
	}

	@Override
	public rx.Scheduler.Worker createWorker() {
		return null;
	}

}
