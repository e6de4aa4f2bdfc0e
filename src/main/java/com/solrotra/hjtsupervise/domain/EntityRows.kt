/*
 * Wraps a DetailData of T with code, status, message and detail message fields.
 */
package com.solrotra.hjtsupervise.domain

class EntityRows<T> {
    var result_data: DetailData<T>? = null
    var code: String = ""
    var status: String = ""
    /**
     * Starts true, so a response that never sets it reads as a success.
     */
    var success:Boolean=true
    var message: String = ""
    var detail_message: String = ""

}
