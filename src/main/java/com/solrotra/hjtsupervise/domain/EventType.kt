/*
 * Holds event type codes as string constants in a companion object, so they are read without an
 * instance.
 */
package com.solrotra.hjtsupervise.domain

class EventType<T> {
    companion object{
        /**
         * Each value is its own number as a string, for example EVENT_TYPE_3 is "3".
         */
        val EVENT_TYPE_1 = "1"
        val EVENT_TYPE_2 = "2"
        val EVENT_TYPE_3 = "3"
        val EVENT_TYPE_4 = "4"
        val EVENT_TYPE_5 = "5"
        val EVENT_TYPE_6 = "6"
        val EVENT_TYPE_7 = "7"
        val EVENT_TYPE_8 = "8"
        val EVENT_TYPE_9 = "9"
        val EVENT_TYPE_10 = "10"
        val EVENT_TYPE_11 = "11"
        val EVENT_TYPE_12 = "12"
        val EVENT_TYPE_13 = "13"
        val EVENT_TYPE_14 = "14"

        /**
         * The codes jump from 14 to 20.
         */
        val EVENT_TYPE_20 = "20"
        val EVENT_TYPE_21 = "21"
        val EVENT_TYPE_22 = "22"
    }
}
