/*
 * One shared holder, created when the class loads, that keeps a single sign-in callback manager
 * for its whole life and a ticket handler that callers set and read.
 */
package com.norratro.facebook;

import com.facebook.CallbackManager;
import com.norratro.ticket.handler.TicketHandler;

/**
 * Holds the sign-in SDK's callback manager and the ticket handler.
 */
public class FacebookManager {
	private static FacebookManager INSTANCE = new FacebookManager();

	private final CallbackManager callbackManager = new CallbackManager();
	private TicketHandler ticketHandler;

	public static FacebookManager getInstance() {
		return INSTANCE;
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	public TicketHandler getTicketHandler() {
		return ticketHandler;
	}

	/**
	 * Replaces any earlier handler; getTicketHandler returns null until this is called.
	 */
	public void setTicketHandler(TicketHandler ticketHandler) {
		this.ticketHandler = ticketHandler;
	}
}
