package com.cynetor.vncore.protocol

/**
 * The ticketing package plugged into the SDK; set on CyneTor.ticketingInterface.
 */
interface TicketingInterface
