package com.lannedor.core;

/**
 * An event the desk hands to the Android side through the application's post(AppEvent): a type
 * number and its data (null, one value or an Object[]).
 */
public class AppEvent {
	public final int type;
	public final Object data;

	public AppEvent(int type) {
		this(type, null);
	}

	public AppEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}
