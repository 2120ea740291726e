/*
 * Holds an edition's id and name with its list of grades.
 */
package com.mm.whiteboard.entity

data class EditionResponse(val id: Int, val name: String, val grades: List<GradesResponse>)
