package com.dorralin.error_codes

import scala.collection.JavaConverters._
import com.ibm.icu.text.MessageFormat
import java.util.{HashMap, Locale, MissingResourceException, ResourceBundle}
import scala.util.control.NonFatal

// utility functions for error codes
object ErrorUtils {

  // the default language
  // can be overridden by calling installLanguage(String)
  var InstalledLanguage: Option[String] = None

  val DefaultLanguage: String = "en"

  // the locale corresponding to InstalledLanguage
  var CurrentLocale: Locale = new Locale(DefaultLanguage)

  // default translation domain
  // can be overridden by the application
  var DefaultDomain = "com.dorralin.error_codes.dss"

  // returns the current default language
  def currentLanguage(): String = {
    InstalledLanguage match { case Some(x) => x case None => DefaultLanguage }
  }

  // looks up a message in the translation resource bundle given an msgid, domain and optional language
  // if language not specified uses InstalledLanguage
  // if InstalledLanguage was not configured by the application, uses DefaultLanguage
  // Throws MissingResourceException if the message is not found in either the given language or DefaultLanguage
  def lookupText(msgid: String, domain: String, language: Option[String] = None): String = {
    val lang = language.getOrElse(currentLanguage)
    // When lang matches the active language, the cached CurrentLocale is reused instead of
    // building a new Locale.
    val locale = if (lang == currentLanguage) CurrentLocale else localeOf(lang)

    var bundle = ResourceBundle.getBundle(domain, locale)
    try {
      bundle.getString(msgid)
    } catch {
      case ex: MissingResourceException => {
        // Retry once in DefaultLanguage; if lang already is DefaultLanguage there is nothing left
        // to try, so rethrow. A miss in the retry propagates too.
        if (lang != DefaultLanguage) {
          val locale = new Locale(DefaultLanguage)
          bundle = ResourceBundle.getBundle(domain, locale)
          bundle.getString(msgid)
        }
        else {
          throw ex
        }
      }
    }
  }

  // A language given as xx_YY (pt_BR, es_419) names the locale of its bundle.
  private def localeOf(lang: String): Locale = Locale.forLanguageTag(lang.replace('_', '-'))

  // used by ErrorUtils.formatMessage
  def useNewStyle(message: String, code: Int, args: Map[String, String] = Map.empty): Boolean = {
    try {
      // An unknown code makes lookupCategory throw, which yields false, so formatMessage returns
      // the old message unchanged.
      val cat = ErrorCodes.lookupCategory(code)
      (message == "" || !args.isEmpty || cat.getMessage(code).converted)
    } catch {
      case NonFatal(e) => false
    }
  }

  // optionally loads a translated format string and applies the given arguments to generate the error message
  // message (old style): untranslated message (english locale) that should be returned if useNewStyle(message, code) is false
  // code (new style): number used for looking up translations
  // args : arguments to the format string
  // errorIfEmpty: when true, a message that expects arguments but gets none throws an error
  // domain: translations domain for looking up translated messages (optional if previously set)
  // language: language to translate to (optional if previously set)
  // Examples:
  //    formatMessage(message = "Something failed", code = 999)
  //    formatMessage(message = s"Can't find a squid with name ${name}", code = 400, Map("name" -> name))
  def formatMessage(message: String, code: Int, args: Map[String, String] = Map.empty, errorIfEmpty: Boolean = true, domain: String = DefaultDomain, language: Option[String] = None): String = {
    // Cleared only before the missing-arguments error, so that error escapes the catch below;
    // every other failure falls back to message.
    var docatch: Boolean = true
    if (!useNewStyle(message, code, args)) return message

    try {
      val cat = ErrorCodes.lookupCategory(code)
      val msgid = cat.getMessage(code).name
      val fmt = lookupText(msgid, domain, language)
      if (!cat.getMessage(code).argument_keys.isEmpty && args.isEmpty) {
        if (errorIfEmpty) { docatch = false; throw new RuntimeException(s"Expected arguments for new style formatted error: $code") }
        fmt
      }
      else {
        // Without args fmt is returned raw, so MessageFormat quoting and placeholders are left as
        // written.
        if (args.isEmpty) fmt
        else {
          val obj = new MessageFormat(fmt.replace("'", "''"))
          // Keys of args fill named placeholders, e.g. "name {name}" with Map("name" -> "x") gives
          // "name x".
          val myMap = new HashMap[String, AnyRef](args.asJava)
          obj.format(myMap)
        }
      }
    }
    catch {
      case NonFatal(e) => {
        if (docatch) message
        else throw e
      }
    }
  }

  // configures the default language
  // sets the current language for formatMessage
  def installLanguage(lang: String) {
    InstalledLanguage = Some(lang)
    // CurrentLocale tracks the installed language so lookupText can reuse it.
    CurrentLocale = localeOf(lang)
  }

  // unsets the default language
  def uninstallLanguage() {
    InstalledLanguage = None
    CurrentLocale = new Locale(DefaultLanguage)
  }
}
