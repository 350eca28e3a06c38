/*
 * Gives every stream option a null content type, one shared type.
 */
package com.example.ui.player

import com.example.data.api.StreamOption

internal object QualitySelectionDefaultContentType : Function1<StreamOption, Nothing?> {
    override fun invoke(item: StreamOption): Nothing? = null
}
