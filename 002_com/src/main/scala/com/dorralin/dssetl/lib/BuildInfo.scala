package com.dorralin.dssetl.lib

case object BuildInfo {
  /** The value is "datasets-service-etl-graph". */
  val name: String ="datasets-service-etl-graph"
  /** The value is "master-dev-1502". */
  val version: String ="master-dev-1502"
  /** The value is "2.12.10". */
  val scalaVersion: String ="2.12.10"
  /** The value is "Unknown". */
  val BUILD_NUM: String ="Unknown"
  val BUILD_URL: String ="https://ci.example/job/dss_etl_master/1502/"
  /** The value is "Unknown". */
  val BUILD_DATE: String ="Unknown"
  /** The value is "jenkins-dss_etl_master-1502". */
  val BUILD_TAG: String ="jenkins-dss_etl_master-1502"
  /** The value is "Unknown". */
  val BUILD_SHA: String ="Unknown"

  override val toString: String = {
    "name: %s, version: %s, scalaVersion: %s, BUILD_NUM: %s, BUILD_URL: %s, BUILD_DATE: %s, BUILD_TAG: %s, BUILD_SHA: %s" .format (
      name, version, scalaVersion, BUILD_NUM, BUILD_URL, BUILD_DATE, BUILD_TAG, BUILD_SHA
    )
  }
}
