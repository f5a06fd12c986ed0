/*
 * Defines a navigation callback for opening tickets, optionally in standalone mode.
 */
package com.cynetor.arenatm.interfaces

interface TMRouteDelegate {
        fun toTickets(isStandalone: Boolean)
}
