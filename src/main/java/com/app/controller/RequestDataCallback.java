/*
 * Receives one asynchronous result; UserController passes null when no answer came.
 */
package com.app.controller;

public interface RequestDataCallback<T> {
	public void dataCallback(T obj);
}
