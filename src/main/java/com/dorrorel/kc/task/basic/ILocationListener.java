/*
 * Two argument-free notifications: one for start and one for failure.
 */
package com.dorrorel.kc.task.basic;

public interface ILocationListener {
	public void onLocStart();
	public void onLocFailed();
}
