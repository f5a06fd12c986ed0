package com.cynetor.dynamicontent.coordinators

/**
 * Log tag for this package; private, so it does not clash with TAG in other files.
 */
private const val TAG = "RouteableCoordinator"
