/*
 * Declares PrismGenerator as an empty class with no members.
 */
package io.noties.markwon.syntax

class PrismGenerator
