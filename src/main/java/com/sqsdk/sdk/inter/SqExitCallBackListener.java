/*
 * Callbacks for the two ways an exit can end: through the game or through the channel.
 */
package com.sqsdk.sdk.inter;

public interface SqExitCallBackListener {

	void onGameExit();

	void onChannelExit();
}
