/*
 * A callback that receives an integer operation code for a broadcast.
 */
package com.briveria.findru;

public interface BroadcastListener {

	public void onBroadcastReceive(int operationCode);

}
