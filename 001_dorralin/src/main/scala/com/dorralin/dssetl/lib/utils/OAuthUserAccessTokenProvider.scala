/*
 * Gives the BigQuery connector the same caller-supplied access token string on every request.
 */
package com.dorralin.dssetl.lib.utils

import com.google.cloud.bigquery.connector.common.{AccessToken, AccessTokenProvider}

class OAuthUserAccessTokenProvider(accessToken: String) extends AccessTokenProvider {
  override def getAccessToken: AccessToken = new AccessToken(accessToken, null)
}
