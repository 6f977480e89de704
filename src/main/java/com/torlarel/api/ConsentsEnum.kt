/*
 * Defines the consent kinds, each with mutable accepted and required flags, and a Gson serializer
 * that writes one constant as a single-key object whose value is the flags' JSON held as a string.
 */
package com.torlarel.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import org.json.JSONObject

@JsonAdapter(ConsentsEnum.Serializer::class)
enum class ConsentsEnum {

    @SerializedName("Warnings")
    Warnings {
        init {
            isRequired = true
        }
    },

    @SerializedName("Manuals")
    Manuals {
        init {
            isRequired = true
        }
    };

    /**
     * Starts as not accepted until the app or deserialization sets it.
     */
    var isAccepted: Boolean = false
    var isRequired: Boolean = true

    companion object {
        const val version = 2
    }

    object Serializer : JsonSerializer<ConsentsEnum?>, JsonDeserializer<ConsentsEnum?> {
        override fun serialize(src: ConsentsEnum?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {

            val itemsJson = JsonObject()
            itemsJson.addProperty("isAccepted", src!!.isAccepted)
            itemsJson.addProperty("isRequired", src.isRequired)

            val result = JsonObject()
            // The key is the constant name, e.g.
            // {"Warnings":"{\"isAccepted\":false,\"isRequired\":true}"}.
            result.addProperty(src.name, itemsJson.toString())

            return result
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ConsentsEnum {

            val jsonKey = json!!.asJsonObject.entrySet().iterator().next().key
            val jsonValue = json.asJsonObject.get(jsonKey).asString

            // Both flags must be JSON booleans; a missing key or another type throws.
            val isAccepted = JSONObject(jsonValue).get("isAccepted") as Boolean
            val isRequired = JSONObject(jsonValue).get("isRequired") as Boolean

            // valueOf throws for a key that is not a constant name. The flags are written onto the
            // single shared enum constant, so every reference to that constant sees the
            // deserialized values.
            val consentsEnum = ConsentsEnum.valueOf(json.asJsonObject.entrySet().iterator().next().key)
            consentsEnum.isAccepted = isAccepted
            consentsEnum.isRequired = isRequired

            return consentsEnum
        }

    }
}
