// Stands in for the maker's Lynx engine template bundle: a page template already read.
package com.zenlafen.tasm

class TemplateBundle(val template: ByteArray)
