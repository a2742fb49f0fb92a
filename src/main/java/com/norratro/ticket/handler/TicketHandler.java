package com.norratro.ticket.handler;

/**
 * Handles the game's tickets; FacebookManager holds it.
 */
public class TicketHandler {
}
