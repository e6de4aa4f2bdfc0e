/*
 * Describes one function entry; string fields are nullable and start empty, and status starts at
 * zero.
 */
package com.solrotra.hjtsupervise.domain

data class FuncItem(var name: String?="", var id: String?="", var icon: String?="",var resCode: String?="", var link: String?="",var status:Int=0)
