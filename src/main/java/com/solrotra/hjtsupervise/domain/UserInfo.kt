/*
 * Data holder for account and supervision fields; every field has a default value.
 */
package com.solrotra.hjtsupervise.domain

data class UserInfo(var accountName:String ="",var loginName:String = "",var orgType:Int = 0,var supervId:String = "",var supervName:String = "",var followProjectNum:String = "")
