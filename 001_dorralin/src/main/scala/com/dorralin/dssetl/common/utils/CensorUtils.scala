package com.dorralin.dssetl.common.utils

object CensorUtils {
  private val urlFeature = "://"
  private val urlAuthorityRegEx = "://.+?:.+?@".r
  private val urlAuthorityReplacement = "://*****:*****@"

  private def replaceUrlAuthority(message: String): String = {
    urlAuthorityRegEx.replaceAllIn(message, urlAuthorityReplacement)
  }

  private def censorUrls(message: String): String = {
    // The cheap substring check skips the regex when there is no URL.
    if (message.contains(urlFeature)) {
      replaceUrlAuthority(message)
    } else {
      message
    }
  }

  def censor(message: String): String = {
    // A null message is returned unchanged.
    if (Option(message).isDefined) {
      censorUrls(message)
    } else {
      message
    }
  }
}
