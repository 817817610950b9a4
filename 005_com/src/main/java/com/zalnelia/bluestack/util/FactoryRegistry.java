/*
 * Holds a single process-wide AdsFactory together with the class name of the Context that
 * registered it and a placement. setEnabled drops the factory and placement, while reset clears
 * everything and drops the singleton, so the next getInstance starts over with enabled set to
 * true.
 */
package com.zalnelia.bluestack.util;

import android.content.Context;

import com.zalnelia.bluestack.AdsFactory;

public class FactoryRegistry {

	private static FactoryRegistry instance;
	private boolean enabled = true;
	private String contextClassName;
	private String placement;
	private AdsFactory factory;

	private FactoryRegistry() {

	}

	public static FactoryRegistry getInstance() {
		if (instance == null) {
			instance = new FactoryRegistry();
		}
		return instance;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.factory = null;
		this.placement = null;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void register(Context context, AdsFactory factory, String placement) {
		this.factory = factory;
		this.contextClassName = context.getClass().getName();
		this.placement = placement;
	}

	/**
	 * Returns true only when a factory is registered and both the context class name and the
	 * placement equal the stored ones. For example, registering from one MainActivity with "home"
	 * matches another MainActivity with "home", but not one with "feed" or a null placement.
	 */
	public boolean matches(Context context, String placement) {
		if (this.factory == null) {
			return false;
		}

		if (this.contextClassName == null) {
			return false;
		}

		if (!this.contextClassName.equals(context.getClass().getName())) {
			return false;
		}

		if (placement == null) {
			return false;
		}

		return placement.equals(this.placement);
	}

	public AdsFactory getFactory() {
		return factory;
	}

	public void reset() {
		this.factory = null;
		this.contextClassName = null;
		this.placement = null;
		instance = null;
	}
}
