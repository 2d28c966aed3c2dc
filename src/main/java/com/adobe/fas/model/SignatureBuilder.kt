/*
 * Turns image data and optional stroke point lists into a Signature; with no image data it returns
 * null, and with no point lists the Signature carries no vector data. Each inner list becomes one
 * sequence of integer x, y pairs. The sequences are then wrapped with fixed surface, sampling,
 * schema and origin settings into vector render data.
 */
package com.adobe.fas.model

object SignatureBuilder {

    fun build(imageData: String?, pointList: List<List<Float>>?): Signature? {
        if (imageData == null) {
            return null
        }

        val surfaceType = "elliptical"
        val sample = 50
        val surfaceMajor = 5
        val surfaceMinor = 5
        val schema = listOf("x", "y")
        val origin = "topLeft"

        var sigData: SignatureData? = null

        if (pointList != null) {
            val sequence = mutableListOf<SignatureRenderData.Sequence>()
            pointList.forEach { signatureLabelPoints ->

                // Points come as flat x, y pairs
                if (signatureLabelPoints.size % 2 != 0) {
                    // This return leaves build itself, not only the lambda, so one odd-length
                    // stroke rejects the whole signature.
                    return null
                }

                val points: MutableList<List<Int>> = mutableListOf()
                for (i in signatureLabelPoints.indices step 2) {
                    // toInt truncates toward zero, so 3.9f becomes 3 and -0.5f becomes 0.
                    val x: Int = signatureLabelPoints[i].toInt()
                    val y: Int = signatureLabelPoints[i + 1].toInt()
                    points.add(listOf(x, y))
                }

                sequence.add(SignatureRenderData.Sequence(points))
            }

            val surface = SignatureRenderData.Surface(surfaceType, surfaceMajor, surfaceMinor)

            val renderData = SignatureRenderData(sequence, sample, surface, schema, origin)

            val signatureRenderer = SignatureRenderer("vector", renderData)

            sigData = SignatureData(
                identity = SignatureIdentity(intent = "signature"),
                render = signatureRenderer
            )
        }

        return Signature(imgData = imageData, sigData = sigData)
    }
}
