package net.torveza.vibecooker.data.gemini.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * 応答フォーマット指定。
 *
 * [type] は出力モード（既定値 "text"）。
 * [mimeType] は出力形式（既定値 "application/json"）。
 * [schema] は出力 JSON のスキーマ定義。
 */
@Serializable
data class ResponseFormat(
    val type: String = "text",
    @SerialName("mime_type") val mimeType: String = "application/json",
    val schema: JsonObject,
)
