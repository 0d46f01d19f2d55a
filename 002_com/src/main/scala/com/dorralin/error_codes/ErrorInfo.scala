/*
 * Per-code message data: translation msgid, a flag forcing new-style formatting, and required
 * argument keys.
 */
package com.dorralin.error_codes

case class ErrorInfo(name: String, converted: Boolean, argument_keys: List[String] = List.empty)
