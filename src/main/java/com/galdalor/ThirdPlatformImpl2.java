/*
 * Optional extension; ThirdPlatform checks for it before forwarding exit, feedback and forum
 * calls.
 */
package com.galdalor;

public interface ThirdPlatformImpl2 extends ThirdPlatformImpl{

	boolean onExit();

	void UserFeedback();

	void EnterAppBBS();

}
