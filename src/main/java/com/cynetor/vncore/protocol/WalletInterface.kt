package com.cynetor.vncore.protocol

/**
 * The wallet package plugged into the SDK; set on CyneTor.walletInterface.
 */
interface WalletInterface
