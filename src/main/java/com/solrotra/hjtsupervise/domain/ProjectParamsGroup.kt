/*
 * Data holder with a title, value, type and an optional nullable list of child entries.
 */
package com.solrotra.hjtsupervise.domain

data class ProjectParamsGroup(var child: MutableList<ProjectParamsChild>? = null,var title:String = "",var value:String = "",var type:String = "") {
}
