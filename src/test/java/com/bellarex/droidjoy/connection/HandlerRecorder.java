package com.bellarex.droidjoy.connection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellarex.droidjoy.enumeration.HandlerMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The Handler a screen gives a connection: it runs on the main looper and keeps every message.
 * await idles the main looper until a message of the wanted kind has arrived.
 */
class HandlerRecorder extends Handler {
	final List<Message> received = new ArrayList<>();

	HandlerRecorder() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		received.add(Message.obtain(msg));
	}

	/** @return the first message of this kind; fails after the timeout. */
	Message await(HandlerMsg kind, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : received) {
				if (m.what == kind.ordinal()) {
					return m;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + kind + " within " + timeoutMs + " ms; got " + kinds());
			}
			Thread.sleep(20);
		}
	}

	List<HandlerMsg> kinds() {
		List<HandlerMsg> kinds = new ArrayList<>();
		for (Message m : received) {
			kinds.add(HandlerMsg.values()[m.what]);
		}
		return kinds;
	}
}
