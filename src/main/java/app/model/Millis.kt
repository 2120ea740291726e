/*
 * Wraps a single read-only Long, named millis, in its own class.
 */
package app.model

class Millis(val millis:Long)
