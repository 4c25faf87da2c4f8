package com.app.engine;

import app.net.NetException;

/**
 * Handles a platform request: a web address or a telephone number.
 */
public interface StringChecker {
	boolean isValid(String url) throws NetException;
}
