package com.cynetor.vncore.protocol

/**
 * Controls the navigation flow for the SDK; set on CyneTor.coreNavigation.
 */
interface CoreNavigator
