package app.encoders

// Thrown when a value can't be encoded.
class EncodeException(message: String) : RuntimeException(message)
