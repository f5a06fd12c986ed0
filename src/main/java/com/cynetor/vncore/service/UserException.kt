package com.cynetor.vncore.service

/**
 * A failed user request; the message is the server's error message when it gave one.
 */
class UserException(message: String) : Exception(message)
