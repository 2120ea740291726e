/*
 * Declares Constants as a class with no members or parameters.
 */
package app.model

class Constants
