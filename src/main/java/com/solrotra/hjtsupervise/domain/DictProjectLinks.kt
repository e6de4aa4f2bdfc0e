/*
 * Holds a value, an order and a flag, plus four optional lists of GjtDict or GjtDictJobType items.
 */
package com.solrotra.hjtsupervise.domain

data class DictProjectLinks(var value:String="",var orders:Int=0,var flag:String="",
                            var dept_list:MutableList<GjtDict>?=null,var team_list:MutableList<GjtDict>?=null,var empcategory_list:MutableList<GjtDict>?=null,var jobtypename_list:MutableList<GjtDictJobType>?=null)
