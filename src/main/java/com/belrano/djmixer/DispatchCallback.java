/*
 * Extends Dispatcher.Listener with matches and resolve, each taking an event number and a tag.
 */
package com.belrano.djmixer;

import com.lannedor.core.Dispatcher;

public interface DispatchCallback extends Dispatcher.Listener {
	public boolean matches(int event, Object tag);
	public Object resolve(int event, Object tag);
}
