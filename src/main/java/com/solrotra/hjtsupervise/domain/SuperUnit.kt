/*
 * Tree node with value, title, parent id and a children list, empty by default.
 */
package com.solrotra.hjtsupervise.domain

class SuperUnit {
    var orgType = 0
    var children: MutableList<SuperUnit> = ArrayList()
    var value = ""
    var title = ""
    var pid = ""
}
