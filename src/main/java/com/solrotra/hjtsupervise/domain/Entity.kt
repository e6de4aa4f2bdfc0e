/*
 * Wraps one payload of type T with a code and a message; data stays null until set.
 */
package com.solrotra.hjtsupervise.domain

class Entity<T> {
    var data: T? = null
    var code: String = ""
    var message: String = ""
}
