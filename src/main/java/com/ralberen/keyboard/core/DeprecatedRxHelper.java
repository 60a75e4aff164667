package com.ralberen.keyboard.core;

@Deprecated
public final class DeprecatedRxHelper extends rx.IIlilli {

	/**
	 * The private constructor throws, so no instance can be created through it.
	 */
	private DeprecatedRxHelper() {
		throw new IllegalStateException("No instances!");
	}

	@Override
	public rx.IIlilli.ili11l1l11 ili11l1l11() {
		return null;
	}

}
