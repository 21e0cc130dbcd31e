/*
 * Drives NetStateReceiver with connectivity broadcasts under Robolectric. A Wi-Fi network causes
 * onConnect with WIFI, no active network causes onDisConnect, and after removeObserver a third
 * broadcast adds nothing. The listener writes each callback to calls as a string, in order.
 * Observers are registered through static calls, so tearDown removes the listener and keeps it
 * from carrying over into other tests.
 */
package com.teldatro.framework.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetStateReceiverTest {

	/**
	 * Filled by the listener in the order its callbacks arrive, and read at the end of the test.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final NetStateListener listener = new NetStateListener() {
		@Override
		public void onConnect(NetworkState.NetType type) {
			calls.add("connect " + type);
		}

		@Override
		public void onDisConnect() {
			calls.add("disconnect");
		}
	};

	@After
	public void tearDown() {
		// Runs even when the test fails, so a listener left registered cannot record calls from
		// later tests.
		NetStateReceiver.removeObserver(listener);
	}

	@Test
	public void callsRegisteredObserverOnConnectivityBroadcast() {
		Context context = RuntimeEnvironment.getApplication();
		NetStateReceiver.registerObserver(listener);
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The arguments give a network that is connected and available, of type Wi-Fi with subtype
		// 0. The listener reports this as "connect WIFI".
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivering the broadcast is queued on the main looper, so idle runs it before the
		// network state is changed again.
		shadowOf(Looper.getMainLooper()).idle();

		// With no active network, the next broadcast is reported as a disconnect.
		shadowOf(manager).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// A removed observer hears nothing more
		NetStateReceiver.removeObserver(listener);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly two calls shows that the third broadcast, sent after removeObserver, reached
		// this listener no more.
		assertEquals(2, calls.size());
		assertEquals("connect WIFI", calls.get(0));
		assertEquals("disconnect", calls.get(1));
	}
}
