/*
 * Converts a locally edited FASDocument into a FormRequest of field values plus page layout. For
 * each page, it copies two kinds of element from the response cached in FASDocStore: elements
 * whose types are in FASElement.unsupportedElementType, and unmodified elements matched by uuid.
 * It rebuilds every other element with coordinates scaled so the page width maps to 700. Signature
 * and initials values come from the caller's map of CreateSignatureResponse keyed by element uuid,
 * and text and comb fields take their current content.
 */
package com.adobe.fas.model

import android.content.Context
import com.adobe.fas.DataStorage.FASDocMetaData
import com.adobe.fas.DataStorage.FASDocStore
import com.adobe.fas.DataStorage.FASDocument
import com.adobe.fas.DataStorage.FASElement
import java.util.UUID
import retrofit2.Response

data class FormRequest(
    val values: ValuesDto,
    val form: FormDto
) {
    companion object {
        /**
         * JvmStatic exposes fromFasDoc as a static method to Java callers.
         */
        @JvmStatic
        fun fromFasDoc(
            ctx: Context,
            maps: Map<String, Response<CreateSignatureResponse>>,
            meta: FASDocMetaData,
            doc: FASDocument
        ): FormRequest {

            // The cache may be null, and then cachedForm is null, nothing is copied from it and
            // every element is rebuilt.
            val cache = FASDocStore.getInstance(ctx).getCachedResponse()
            val cachedForm = cache?.form?.form?.pages

            val values = mutableMapOf<String, FieldValue>()
            // The DTOs wrap this mutable map and the list below directly, so entries added in the
            // loop end up in the returned request.
            val valuesDTO = ValuesDto(id = null, formValues = values, version = 2)
            val pages = mutableListOf<Pages>()
            val formsDTO = FormDto(assetID = meta.assetId, pages = pages, version = 2)

            for (page_pos in 0 until doc.getNumPages()) {
                val fasPage = doc.getPage(page_pos)
                // Cached pages are paired with document pages by index, not by any id.
                val cachedPage = cachedForm?.get(page_pos)

                // TODO need to confirm a page does not have any unsupported element kind.
                val elements = mutableListOf<Elements>()

                // Elements not supported by FAS are carried over from the cached page,
                // which preserves their ids.
                if (cachedPage != null) {
                    // These cached elements are added first, so they come before every document
                    // element on the page; a cached page with null elements contributes none.
                    val unsupportedCria = cachedPage.elements?.filter { i -> FASElement.unsupportedElementType.any { s -> s == (i.toElementType()) } }

                    unsupportedCria?.forEach { p ->
                        elements.add(p)
                    }
                }

                // The page holds the same elements list the loop below keeps appending to; height
                // and width are truncated to Int.
                val page = Pages(elements = elements,
                    pageSize = PageSize(
                        h = fasPage.getPageSize().height.toInt(),
                        w = fasPage.getPageSize().width.toInt()),
                )

                // Example: a 612-wide page gives 700/612 ≈ 1.144, so with zero padding a rect at
                // left 100 lands near 114.4.
                val scale: Float = 700.0f / page.pageSize.w

                for (element in fasPage.getElements()) {

                    // Check if croria element exists and has not been modified
                    if (!element.isDirty) {
                        // Add to page's element array.
                        val cachedElement = cachedPage?.elements?.firstOrNull { i -> i.uuid == element.uuid }
                        // An unmodified element with a uuid match is reused unchanged, together
                        // with its cached value if one exists; dirty or unmatched elements fall
                        // through and are rebuilt.
                        if (cachedElement != null) {
                            elements.add(cachedElement)
                            val id = cachedElement.id
                            // cache cannot be null here because cachedElement could only come from
                            // it; the value is looked up by the cached element's id, not its uuid.
                            val cachedValue = cache!!.values.values.formValues[id]
                            if (cachedValue != null) {

                                when (element.type) {
                                    FASElement.FASElementType.FASElementTypeText,
                                    FASElement.FASElementType.FASElementTypeCombField -> {
                                        // Text and comb fields take the current text of the element
                                        cachedValue.text = element.content.data.toString()
                                        // The FieldValue was updated in place, so the object
                                        // inside the cached response also holds the new text.
                                        values[id] = cachedValue
                                    }
                                    else -> {
                                        // FIXME what if user changes signature?
                                        values[id] = cachedValue
                                    }
                                }
                            }

                            // Skip to the next element.
                            continue
                        }
                    }

                    // Padding is added to the rect origin before scaling for every positioned type
                    // except comb fields, which ignore it.
                    val h = element.verticalPadding.toDouble()
                    val w = element.horizontalPadding.toDouble()
                    val combFields = element.type == FASElement.FASElementType.FASElementTypeCombField
                    // isFixedSize ends up true for every type other than plain text, comb fields
                    // included.
                    val multiline = element.type != FASElement.FASElementType.FASElementTypeText

                    // Size and position stay zero for types handled by the else branch and for
                    // signatures without a usable response.
                    var hd: Double = 0.0
                    var wd: Double = 0.0
                    var position = Position(0.0, 0.0, null)

                    // A signature with a usable response, a text field or a comb field replaces
                    // this with the element uuid, or with a random UUID when the uuid is null.
                    var id: String? = element.type.toFasServerId()    // default id
                    var style: Style? = null

                    when (element.type) {
                        FASElement.FASElementType.FASElementTypeSignature,
                        FASElement.FASElementType.FASElementTypeInitials -> {
                            // Only add it if there was no error.
                            // TODO what happens if there was a croria error?
                            val uuid = element.uuid
                            // A missing map entry, a failed response or a null body all give null;
                            // the element is then added with zero size, the default id and no
                            // value.
                            val res = maps[uuid]?.let {
                                if (it.isSuccessful && it.body() != null) return@let it
                                return@let null
                            }?.body()

                            if (res != null) {
                                // Example: width 100 at scale 1.5 gives 195, and the left shift of
                                // 22 below is about half of the 45 added, keeping the widened box
                                // roughly centred.
                                wd = (element.rect.width() * scale).toDouble() + 45
                                hd = (element.rect.height() * scale).toDouble()
                                position.top = (element.rect.top + h) * scale
                                position.left = (element.rect.left + w) * scale
                                position.left -= 22
                                id = element.uuid
                                if (id == null) {
                                    id = UUID.randomUUID().toString()
                                }
                                // Initials share this branch, so they are also recorded with role
                                // signature.
                                values[id] = FieldValue(
                                    assetID = res.assetID,
                                    type = "image",
                                    role = "signature",
                                )
                            }
                        }

                        FASElement.FASElementType.FASElementTypeCheckmark,
                        FASElement.FASElementType.FASElementTypeCross,
                        FASElement.FASElementType.FASElementTypeDisc -> {
                            // Marks are square: both sides come from element.size and are scaled
                            // like the position.
                            wd = element.size.toDouble()
                            hd = wd
                            position.top = scale * (element.rect.top + h)
                            position.left = scale * (element.rect.left + w)
                            hd *= scale
                            wd *= scale
                        }

                        FASElement.FASElementType.FASElementTypeText -> {
                            wd = (element.rect.width() * scale).toDouble()
                            hd = (element.rect.height() * scale).toDouble()
                            position.top = scale * (element.rect.top + h)
                            position.left = scale * (element.rect.left + w)
                            // Use the element's uuid as the field id
                            id = element.uuid
                            if (id == null) {
                                id = UUID.randomUUID().toString()
                            }
                            // Example: size 12 at scale 1.5 gives fontSize "18.0pt"; letter
                            // spacing is fixed at zero for plain text.
                            style = Style(fontSize = "${scale * element.size}pt", letterSpacing = "0.0px")
                            val textData = element.content.data.toString()
                            values[id] = FieldValue(
                                text = textData,
                                role = "textfield", // FIXME this should be derived from fasElement.type
                            )
                        }

                        FASElement.FASElementType.FASElementTypeCombField -> {
                            wd = (element.rect.width() * scale).toDouble()
                            hd = (element.rect.height() * scale).toDouble()
                            position.top = (element.rect.top * scale).toDouble()
                            // Example: letterSpace 60 becomes about 60.6, and times size 10 that
                            // is about 606, so the left edge moves right by about 303 before
                            // scaling; the style keeps the unscaled 606px.
                            val spacing = (adjustLetterSpacing(element.letterSpace) * element.size)
                            position.left = scale * (element.rect.left + spacing/2.0)
                            // Use the element's uuid as the field id
                            id = element.uuid
                            if (id == null) {
                                id = UUID.randomUUID().toString()
                            }
                            style = Style(fontSize = "${scale * element.size}pt",
                                letterSpacing = "${spacing}px")
                            val textData = element.content.data.toString()
                            values[id] = FieldValue(
                                text = textData,
                                role = "textfield", // FIXME this should be derived from fasElement.type
                            )
                        }

                        else -> {}
                    }

                    // id!! throws if a type kept a null default from toFasServerId; the branches
                    // that assign a uuid always leave it non-null.
                    val formElement = Elements(
                        height = hd,
                        width = wd,
                        isComb = combFields,
                        isFixedSize = multiline,
                        position = position,
                        type = Elements.Type.fromElementType(element.type),
                        id = id!!,
                        style = style
                    )
                    elements.add(formElement)
                }
                // Pages are appended in document order, so page indexes in the request match the
                // document.
                pages.add(page)
            }

            return FormRequest(valuesDTO, formsDTO)
        }

        /*
        Scales the letter spacing of a comb field by a factor that depends on its range:
            [[0, 50, 1],
            [50, 100, 1.01],
            [100, 150, 1.02],
            [150, 200, 1.03],
            [200, 10000, 1.04]]
        Value Input
            The input should be letter spacing data from a combField
        Returns
            The letter spacing multiplied by the factor for its range
         */
        private fun adjustLetterSpacing(textSpacing: Float): Float {
            // Ranges are tested in order, so a shared bound takes the lower factor: exactly 50
            // gives 1 and exactly 100 gives 1.01. Negative input falls through to 1.04. Example:
            // 120 gives 122.4.
            return textSpacing * (if (textSpacing >= 0 && textSpacing <= 50)
                1f
            else if (textSpacing >= 50 && textSpacing <= 100)
                1.01f
            else if (textSpacing >= 100 && textSpacing <= 150)
                1.02f
            else if (textSpacing >= 150 && textSpacing <= 200)
                1.03f
            else
                1.04f)
        }
    }
}
