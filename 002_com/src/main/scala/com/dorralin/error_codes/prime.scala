/*
 * Supplies the English text for each PRIME error name as a java.util.ResourceBundle. It is the
 * base bundle named prime, which ResourceBundle.getBundle falls back to when no locale-specific
 * class matches. Keys are the names held in the PRIME object's ErrorInfo entries, so a name with
 * no line here fails lookup.
 */
package com.dorralin.error_codes

import java.util

class prime extends util.ResourceBundle {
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
   * Wraps the Scala map's key iterator as a Java Enumeration, so getKeys lists exactly the
   * seventeen table keys.
   */
  override def getKeys(): util.Enumeration[String] =
    scala.collection.JavaConversions.asJavaEnumeration(table.keysIterator)
  /**
   * An unknown key throws MissingResourceException here instead of returning null, so the
   * exception leaves getObject or getString at once. For example, the key "FOO" fails with key
   * FOO.
   */
  override def handleGetObject(msgid: String): AnyRef =
    table.getOrElse(msgid, throw new util.MissingResourceException("Can't find message",
      "dss_en", msgid))
}
