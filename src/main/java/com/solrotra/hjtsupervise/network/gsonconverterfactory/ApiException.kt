package com.solrotra.hjtsupervise.network.gsonconverterfactory

/**
 * A response the server answered, whose envelope reports a failure: errorCode is the envelope's
 * code and message its message.
 */
class ApiException(val errorCode: String, message: String?) : RuntimeException(message)
