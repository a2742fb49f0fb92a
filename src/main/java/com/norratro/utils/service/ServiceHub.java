/*
 * A process-wide holder through which one screen sets the ShareHandler and others read it. The
 * handler is null until set; the game tests reset it to null before each run.
 */
package com.norratro.utils.service;

import com.norratro.game.share.ShareHandler;

/**
 * Holds the services the game screen hands on.
 */
public class ServiceHub {
	private static ServiceHub INSTANCE = new ServiceHub();

	private ShareHandler shareHandler;

	public static ServiceHub getInstance() {
		return INSTANCE;
	}

	public ShareHandler getShareHandler() {
		return shareHandler;
	}

	public void setShareHandler(ShareHandler shareHandler) {
		this.shareHandler = shareHandler;
	}
}
