/*
 * Checks Dispatcher routing with one desk listener and one audio callback. send goes through the
 * callback's matches and returns its answer. query returns whatever resolve gives. push reaches
 * the desk listener's handleMessage.
 */
package com.lannedor.core;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import com.belrano.djmixer.DispatchCallback;
import com.lannedor.scene.GdxTestSupport;

public class DispatcherTest {

	@Test
	public void sendAndQueryReachTheCallbackAndPushesReachTheDesk() {
		GdxTestSupport.install();
		Dispatcher bridge = new Dispatcher();
		final ArrayList<String> audio = new ArrayList<String>(), desk = new ArrayList<String>();
		bridge.addListener(new Dispatcher.Listener() {
			@Override
			public boolean handleMessage(int msg, Object tag) {
				desk.add(msg + "=" + tag);
				return true;
			}
		});
		bridge.addListener(new DispatchCallback() {
			private boolean locked;

			@Override
			public boolean matches(int event, Object tag) {
				audio.add(event + ":" + tag);
				// The callback toggles its flag on each event 70, so the first send returns true
				// and the second false. Event 65 never matches.
				if (event == 70)
					locked = !locked;
				return event == 70 && locked;
			}

			@Override
			public Object resolve(int event, Object tag) {
				return event == 1 ? Boolean.TRUE : null;
			}
		});
		assertTrue(bridge.send(70, null));
		assertFalse(bridge.send(70, null));
		assertFalse(bridge.send(65, 1.25));
		assertEquals("[70:null, 70:null, 65:1.25]", audio.toString());
		// Event 1 resolves to TRUE even though FALSE is passed as the second argument, and event
		// 30 resolves to null.
		assertEquals(Boolean.TRUE, bridge.query(1, Boolean.FALSE));
		assertNull(bridge.query(30, null));

		bridge.push(13, 0.5f);
		assertEquals("[13=0.5]", desk.toString());
	}
}
