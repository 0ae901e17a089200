/*
 * Immutable value that holds a document's id, title, url, type and source as plain strings.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

data class MySpaceChatDocument(
  val id: String,
  val title: String,
  val url: String,
  val documentType: String,
  val source: String,
)
