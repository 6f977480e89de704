/*
 * Converts a version number and a list of consent entries to and from nested JSON in which each
 * inner level is stored as a string, not as an object. Gson reaches Serializer through the
 * JsonAdapter annotation, and each entry goes through ConsentsEnum.Serializer, so both must agree
 * on the entry layout.
 */
package com.torlarel.api

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

@JsonAdapter(Consents.Serializer::class)
data class Consents(
    val version: Int,
    val items: List<ConsentsEnum>
) {

    object Serializer : JsonSerializer<Consents?>, JsonDeserializer<Consents?> {
        override fun serialize(src: Consents?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {

            // Each entry's JsonObject becomes text and the pieces are joined, so two entries give
            // "[{...},{...}]" and an empty list gives "[]". A null src throws here.
            val itemSerialized = src!!.items.joinToString(
                separator = ",",
                prefix = "[",
                postfix = "]",
                transform = { ConsentsEnum.Serializer.serialize(it, ConsentsEnum::class.java, context).toString() }
            )

            val itemsJson = JsonObject()
            itemsJson.addProperty("version", src.version)
            itemsJson.addProperty("items", itemSerialized)

            val result = JsonObject()
            // The output is one property keyed "Consents" with a string value, e.g.
            // {"Consents":"{\"version\":2,\"items\":\"[...]\"}"}.
            result.addProperty(Consents::class.java.simpleName, itemsJson.toString())

            return result
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Consents {

            val consentsEnumList = mutableListOf<ConsentsEnum>()

            // Only the first key of the outer object is read, whatever its name, and its value
            // must be a JSON string.
            val jsonKey = json!!.asJsonObject.entrySet().iterator().next().key
            val jsonValue = json.asJsonObject.get(jsonKey).asString

            val consentsVersion = JSONObject(jsonValue).get("version").toString().toInt()

            // The items value is itself a string, so it is parsed again into an array, and each
            // element is re-parsed with Gson's JsonParser so the entry deserializer gets a
            // JsonElement.
            val itemsArray = JSONArray(JSONObject(jsonValue).get("items").toString())
            val itemsArrayCount = itemsArray.length()
            for (i in 0 until itemsArrayCount) {
                consentsEnumList.add(
                    ConsentsEnum.Serializer.deserialize(
                        JsonParser().parse((itemsArray.get(i).toString())),
                        ConsentsEnum::class.java,
                        context
                    )
                )
            }

            return Consents(consentsVersion, consentsEnumList)
        }

    }
}
