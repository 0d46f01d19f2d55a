/*
 * Holds the same PRIME message table as the base prime bundle, as the English-locale class
 * prime_en. ResourceBundle.getBundle selects it first for an English locale before falling back to
 * prime. Because the two tables are separate copies, a changed message has to be edited in both to
 * read the same under every locale.
 */
package com.dorralin.error_codes

import java.util

class prime_en extends util.ResourceBundle {
  val table = Map(
    "NO_ISSUE" -> "No Issue.",
    "GENERAL_ERROR" -> "Not a useful DorraLin Prime message.",
    "PRIME_PERMISSION" -> "User does not have permission to access DorraLin Prime.",
    "SCALEOUT" -> "Cannot run DorraLin Prime on a Scaleout model.",
    "ABOVE_MAX_TRAIN" -> "Cannot run DorraLin Prime on a model that has been trained above the maximum Autopilot sample percent.",
    "USER_TRANSFORM" -> "Cannot run DorraLin Prime on a model that was run with a feature list containing transformations.",
    "MODEL_NOT_FOUND" -> "Cannot run DorraLin Prime on a model that does not exist.",
    "FEATURELIST_NOT_FOUND" -> "Cannot run DorraLin Prime with a featurelist that does not exist.",
    "SINGLE_TEXT" -> "Cannot run DorraLin Prime on a model that was run with a feature list containing only one feature and that feature is a text feature.",
    "ERRORED_MODEL" -> "Model has errors and a valid model is required.",
    "RECOMMENDER" -> "Cannot run DorraLin Prime on a featurelist that does not meet recommender specifications.",
    "NO_FEATURES" -> "Cannot run DorraLin Prime on a featurelist with no features.",
    "PRIME" -> "Cannot run DorraLin Prime on a DorraLin Prime model.",
    "IN_PROGRESS" -> "Model is in progress model and a completed model is required.",
    "NOT_PRIME" -> "Model is not a DorraLin Prime model.",
    "BAD_RULE_INDEX" -> "RulesetId not valid for Prime model.",
    "BAD_LANGUAGE" -> "Language not valid for Prime code export."
  )
  /**
   * Hands the immutable map's keys to the Java Enumeration the bundle API expects. They come in
   * the map's own iteration order, not source order.
   */
  override def getKeys(): util.Enumeration[String] =
    scala.collection.JavaConversions.asJavaEnumeration(table.keysIterator)
  /**
   * Lookup goes straight to the table, and a miss throws rather than returning null. As a result,
   * the parent chain to prime is never consulted for a missing key.
   */
  override def handleGetObject(msgid: String): AnyRef =
    table.getOrElse(msgid, throw new util.MissingResourceException("Can't find message",
      "dss_en", msgid))
}
