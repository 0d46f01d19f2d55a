/*
 * Defines the PRIME error category as seventeen integer codes from 1000 to 1016. MESSAGES maps
 * each code to an ErrorInfo whose name string is also a key in the prime resource bundles' message
 * tables. getMessage resolves a code to that ErrorInfo, and getName, getMin and getMax report the
 * category name and its code bounds.
 */
package com.dorralin.error_codes

object PRIME extends CategoryInfo {
  val NAME = "PRIME"
  val NO_ISSUE = 1000
  val PRIME_PERMISSION = 1001
  val SCALEOUT = 1002
  val ABOVE_MAX_TRAIN = 1003
  val USER_TRANSFORM = 1004
  val MODEL_NOT_FOUND = 1005
  val SINGLE_TEXT = 1006
  val ERRORED_MODEL = 1007
  val RECOMMENDER = 1008
  val GENERAL_ERROR = 1009
  val NO_FEATURES = 1010
  val PRIME = 1011
  val IN_PROGRESS = 1012
  val FEATURELIST_NOT_FOUND = 1013
  val NOT_PRIME = 1014
  val BAD_RULE_INDEX = 1015
  val BAD_LANGUAGE = 1016

  /**
   * The codes are contiguous, so the bounds 1000 and 1016 cover every entry. A code added after
   * BAD_LANGUAGE needs MAX_ERROR moved to it.
   */
  val MIN_ERROR = NO_ISSUE
  val MAX_ERROR = BAD_LANGUAGE

  val MESSAGES = Map(
    NO_ISSUE -> ErrorInfo("NO_ISSUE", false, List()),
    PRIME_PERMISSION -> ErrorInfo("PRIME_PERMISSION", false, List()),
    SCALEOUT -> ErrorInfo("SCALEOUT", false, List()),
    ABOVE_MAX_TRAIN -> ErrorInfo("ABOVE_MAX_TRAIN", false, List()),
    USER_TRANSFORM -> ErrorInfo("USER_TRANSFORM", false, List()),
    MODEL_NOT_FOUND -> ErrorInfo("MODEL_NOT_FOUND", false, List()),
    SINGLE_TEXT -> ErrorInfo("SINGLE_TEXT", false, List()),
    ERRORED_MODEL -> ErrorInfo("ERRORED_MODEL", false, List()),
    RECOMMENDER -> ErrorInfo("RECOMMENDER", false, List()),
    GENERAL_ERROR -> ErrorInfo("GENERAL_ERROR", false, List()),
    NO_FEATURES -> ErrorInfo("NO_FEATURES", false, List()),
    PRIME -> ErrorInfo("PRIME", false, List()),
    IN_PROGRESS -> ErrorInfo("IN_PROGRESS", false, List()),
    FEATURELIST_NOT_FOUND -> ErrorInfo("FEATURELIST_NOT_FOUND", false, List()),
    NOT_PRIME -> ErrorInfo("NOT_PRIME", false, List()),
    BAD_RULE_INDEX -> ErrorInfo("BAD_RULE_INDEX", false, List()),
    BAD_LANGUAGE -> ErrorInfo("BAD_LANGUAGE", false, List())
  )

  /**
   * The throw sits in getOrElse's by-name default, so it runs only on a miss. For example, code
   * 1017 or 999 raises a RuntimeException instead of returning null.
   */
  def getMessage(code: Int): ErrorInfo = {
    MESSAGES.getOrElse(code, throw new RuntimeException("Cannot find error code " + code +
      " for domain PRIME"))
  }

  def getName: String = NAME
  def getMin: Int = MIN_ERROR
  def getMax: Int = MAX_ERROR
}
