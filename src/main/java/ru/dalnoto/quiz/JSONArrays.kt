package ru.dalnoto.quiz

import org.json.JSONArray
import org.json.JSONObject

/** Lets `for (item in jsonArray)` walk a JSONArray of objects. */
operator fun JSONArray.iterator(): Iterator<JSONObject> =
    (0 until length()).asSequence().map { getJSONObject(it) }.iterator()
