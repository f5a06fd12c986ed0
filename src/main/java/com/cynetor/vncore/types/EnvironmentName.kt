/*
 * Names the three deployment environments, each with its lowercase string value.
 */
package com.cynetor.vncore.types

enum class EnvironmentName(val environmentName: String) {
    PRODUCTION("production"),
    STAGING("staging"),
    DEV("dev")
}
