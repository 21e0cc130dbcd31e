/*
 * Receives media state changes; the Ack variant also passes a StateAck object alongside the state
 * and flag.
 */
package com.dallalix.teldatro.tencentlive.net.listener;

import com.dallalix.teldatro.tencentlive.model.StateAck;

public interface AvStateListener {

	 void onStateChange(int state, boolean action);

	 void onStateChangeAck(int state, boolean action, StateAck ack);
}
