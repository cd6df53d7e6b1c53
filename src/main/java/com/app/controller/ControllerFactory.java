/*
 * Lazily creates one shared UserController and returns it on every call; synchronized so two
 * threads can't each create one.
 */
package com.app.controller;

public class ControllerFactory {

	private static IUserController userController = null;

	public static synchronized IUserController getUserController() {
		if (userController == null) {
			userController = new UserController();
		}
		return userController;
	}
}
