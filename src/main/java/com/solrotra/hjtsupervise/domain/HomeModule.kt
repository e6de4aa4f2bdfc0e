/*
 * Holds one home-screen module's mutable fields, with iconInfos null until FuncItems are assigned.
 */
package com.solrotra.hjtsupervise.domain

data class HomeModule(
    var moduleName:String ="",
    var id:String ="",
    var resCode:String ="",
    var iconInfos:List<FuncItem>?=null
)
