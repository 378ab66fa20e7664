package app.json

import app.encoders.EncodeException

/**
 * Encoders by class: an object encoder gives the object's fields as a map, a value encoder one
 * plain value. The fallback serves a class that has neither.
 */
class EncoderConfig(
    @JvmField val objectEncoders: Map<Class<*>, (Any) -> Map<String, Any?>>,
    @JvmField val valueEncoders: Map<Class<*>, (Any) -> Any?>,
    @JvmField val fallbackEncoder: (Any) -> Any? = { throw EncodeException("Couldn't find encoder for type ${it.javaClass.name}") },
    @JvmField val ignoreNullValues: Boolean = false,
)
