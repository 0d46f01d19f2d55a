/*
 * Checks that ErrorUtils.formatMessage fills the named placeholders of a code's message template,
 * and that installLanguage switches every later message to another bundle until uninstallLanguage
 * is called. Exception messages go through the same templates. Each language switch sits in
 * try/finally so that the English assertions after it, and in other tests, still hold. The tests
 * also cover a per-call language, missing arguments and unknown codes.
 */
package com.dorralin.error_codes

import com.dorralin.dssetl.common.exceptions.DssCsvDetectEmptyException
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ErrorUtilsTest {

  @Test
  def dssCodeWithArgumentsInEnglishAndFrench(): Unit = {
    // The keys must match the template's placeholders {size} and {size_limit}, as the unfilled
    // text in the last test shows.
    val args = Map("size" -> "5 GB", "size_limit" -> "1 GB")
    assertEquals("Dataset with size 5 GB exceeds the limit of 1 GB.",
      ErrorUtils.formatMessage("too large", DSS.DATASET_TOO_LARGE, args))
    try {
      // The installed language is shared state, so the finally block restores English even when
      // the assertion fails.
      ErrorUtils.installLanguage("fr")
      assertEquals("Le jeu de données avec la taille 5 GB excède la limite de téléchargement de 1 GB.",
        ErrorUtils.formatMessage("too large", DSS.DATASET_TOO_LARGE, args))
    } finally {
      ErrorUtils.uninstallLanguage()
    }
    // Placeholders between quotes are filled too.
    assertTrue(ErrorUtils.formatMessage("", DSS.AMBIGUOUS_COLUMN, Map("name" -> "a_b", "previous" -> "a.b"))
      .startsWith("Column named 'a_b' conflicts with a different column with name 'a.b'."))
    // Back to English once the language is uninstalled.
    assertEquals("Dataset with size 5 GB exceeds the limit of 1 GB.",
      ErrorUtils.formatMessage("too large", DSS.DATASET_TOO_LARGE, args))
  }

  @Test
  def etlExceptionMessageInEnglishAndBrazilianPortuguese(): Unit = {
    assertEquals("Empty CSV file not allowed for file /d/a.csv when detecting CSV options.",
      DssCsvDetectEmptyException("empty", "/d/a.csv").getMessage)
    try {
      ErrorUtils.installLanguage("pt_BR")
      assertEquals("Arquivo CSV vazio não permitido para o arquivo /d/a.csv durante a detecção de opções de CSV.",
        DssCsvDetectEmptyException("empty", "/d/a.csv").getMessage)
    } finally {
      ErrorUtils.uninstallLanguage()
    }
    // A language given per call reaches its bundle too.
    assertEquals("Arquivo CSV vazio não permitido para o arquivo x durante a detecção de opções de CSV.",
      ErrorUtils.formatMessage("empty", ETL.CSV_DETECTION_EMPTY, Map("path" -> "x"),
        domain = "com.dorralin.error_codes.etl", language = Some("pt_BR")))
  }

  @Test
  def missingArgumentsAndUnknownCodes(): Unit = {
    // A template with placeholders and no arguments throws, and the message names the code.
    val missing = assertThrows(classOf[RuntimeException],
      () => ErrorUtils.formatMessage("", DSS.DATASET_TOO_LARGE))
    assertEquals(s"Expected arguments for new style formatted error: ${DSS.DATASET_TOO_LARGE}", missing.getMessage)
    // Without the error, the text comes back with its placeholders.
    assertEquals("Dataset with size {size} exceeds the limit of {size_limit}.",
      ErrorUtils.formatMessage("", DSS.DATASET_TOO_LARGE, errorIfEmpty = false))
    // Code 999999 has no template, so the fallback text comes back as is and the arguments are
    // ignored.
    assertEquals("as it was", ErrorUtils.formatMessage("as it was", 999999, Map("a" -> "b")))
  }
}
