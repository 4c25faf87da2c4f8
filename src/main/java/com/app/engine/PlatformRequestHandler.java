/*
 * One call per request string; failures surface as NetException.
 */
package com.app.engine;

import app.net.NetException;

/**
 * Handles a platform request: a web address or a telephone number.
 */
public interface PlatformRequestHandler {
	boolean platformRequest(String url) throws NetException;
}
