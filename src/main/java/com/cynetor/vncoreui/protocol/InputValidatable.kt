package com.cynetor.vncoreui.protocol

/***
 * Protocol for classes that validate their input.
 * [validateInput] returns whether the input was valid.
 */
interface InputValidatable {
    /**
     * Takes no arguments, so implementers validate their own current state.
     */
    fun validateInput(): Boolean
}
