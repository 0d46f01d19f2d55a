/*
 * Error-code category contract: a name, an inclusive code range and ErrorInfo for each code.
 */
package com.dorralin.error_codes

trait CategoryInfo {
  def getMessage(code: Int): ErrorInfo
  def getName(): String
  def getMin(): Int
  def getMax(): Int
}
