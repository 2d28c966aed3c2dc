/*
 * Vector render payload: point sequences plus sample rate, surface shape, coordinate schema and
 * origin. The nested types hold one stroke and the surface model.
 */
package com.adobe.fas.model

data class SignatureRenderData(
    val sequences: MutableList<Sequence>,
    val sample: Int,
    val surface: Surface,
    val schema: List<String>,
    val origin: String
) {

    data class Sequence(val points: List<List<Int>>)

    data class Surface(val model: String, val major: Int, val minor: Int)
}
