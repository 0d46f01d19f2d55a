/*
 * Checks the BigQuery and Snowflake input nodes without a live service. Each test first confirms
 * that Spark resolves the node's format name to the connector's provider class. It then runs YAML
 * projects through validate to see which parameter combinations pass and which raise
 * missing-parameter or mutually-exclusive errors. Finally it loads a configured node holding a
 * credential of the wrong kind. The Snowflake test also captures the node's log with a log4j
 * appender and parses the logged dbtable text with the connector's own Parameters.mergeParameters.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import java.io.StringWriter

import com.dorralin.dssetl.TestSpark
import com.dorralin.dssetl.lib.ProjectTest.project
import com.dorralin.dssetl.lib.exceptions.{DssMissingNodeParameterException, DssMutuallyExclusiveParametersException}
import com.dorralin.dssetl.lib.exceptions.security.DssGraphInvalidCredentialTypeException
import com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNodeTest.load
import com.dorralin.dssetl.lib.project.Project
import net.snowflake.spark.snowflake.Parameters
import org.apache.log4j.{Level, Logger, PatternLayout, WriterAppender}
import org.apache.spark.sql.execution.datasources.DataSource
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

import scala.collection.JavaConverters._

/**
 * The services can't be reached from here: these check the nodes' own rules, which fail before
 * the connector is asked for anything, and that Spark finds each node's connector.
 */
class CloudInputNodesTest {
  /**
   * Resolves a format name the way spark.read.format would, through the session's SQL conf, and
   * returns the provider class name. This proves the connector is on the classpath without opening
   * any connection.
   */
  private def connector(format: String): String =
    DataSource.lookupDataSource(format, TestSpark.session.sessionState.conf).getName

  /**
   * Builds a two-node project: the node under test named in, with each parameter line indented
   * four spaces so the YAML nests it under that node, linked from its output handle to a metadata
   * analyzer's input handle. The tests rely only on a positive return on success and on the
   * exceptions thrown otherwise.
   */
  private def validate(node: String, parameters: String): Int = Project.validateYaml(project(
    s"  in: !!com.dorralin.dssetl.lib.nodes.inputs.$node\n" + parameters.linesIterator.map("    " + _ + "\n").mkString +
      "  metadata: !!com.dorralin.dssetl.lib.nodes.analyzers.DatasetMetadataAnalyzerNode {}\n",
    "{from: in, fromHandle: output, to: metadata, toHandle: input}"))

  @Test
  def bigQueryNeedsOneOfQueryOrTableAndAGcpOrOAuthCredential(): Unit = {
    assertEquals("com.google.cloud.spark.bigquery.BigQueryRelationProvider", connector("bigquery"))
    // Holds catalog, schema and a gcp credential but neither dbtable nor query, so each case below
    // adds one, none or both.
    val common = "catalog: proj\nschema: ds\ncredentials: {credential_type: gcp, gcp_key: k}\n"
    assertTrue(validate("BigQueryInputNode", common + "dbtable: t") > 0)
    // With neither source given, the exception names both alternatives together as
    // "query/dbtable".
    assertEquals("query/dbtable",
      assertThrows(classOf[DssMissingNodeParameterException], () => validate("BigQueryInputNode", common)).parameterName)
    assertThrows(classOf[DssMutuallyExclusiveParametersException],
      () => validate("BigQueryInputNode", common + "dbtable: t\nquery: select 1"))

    val node = new BigQueryInputNode
    node.setCatalog("proj")
    node.setSchema("ds")
    node.setDbtable("t")
    // A basic credential is the wrong kind for BigQuery, so running the node through load fails at
    // the credential check.
    node.setCredentials(Map("credential_type" -> "basic", "username" -> "u", "password" -> "").asJava)
    val wrong = assertThrows(classOf[DssGraphInvalidCredentialTypeException], () => load(node))
    // The exception carries the given type and the accepted types, gcp then oauth, in that order.
    assertEquals(("basic", Seq("gcp", "oauth")), (wrong.provided_type, wrong.expected_types.toSeq))
  }

  @Test
  def snowflakeNeedsOneOfQueryOrTableAndOneKindOfCredential(): Unit = {
    assertEquals("net.snowflake.spark.snowflake.DefaultSource", connector("net.snowflake.spark.snowflake"))
    val common = "sfURL: localhost:1\nsfDatabase: db\nsfSchema: s\nsfWarehouse: wh\nsfUser: u\n"
    val credentials = "sfCredentials: {credential_type: snowflake_oauth_user_account, token: t}\n"
    // A password of a single space passes alongside sfCredentials, while the case with password p
    // below is rejected as a second way to authenticate.
    assertTrue(validate("SnowFlakeInputNode", common + credentials + "sfPassword: ' '\nquery: select 1") > 0)
    assertEquals("query/table", assertThrows(classOf[DssMissingNodeParameterException],
      () => validate("SnowFlakeInputNode", common + credentials)).parameterName)
    assertThrows(classOf[DssMutuallyExclusiveParametersException],
      () => validate("SnowFlakeInputNode", common + credentials + "dbtable: t\nquery: select 1"))
    val twoWays = assertThrows(classOf[DssMutuallyExclusiveParametersException],
      () => validate("SnowFlakeInputNode", common + credentials + "sfPassword: p\ndbtable: t"))
    // The second parameter named in that error is sfCredentials.
    assertEquals("sfCredentials", twoWays.parameterName2)

    val node = new SnowFlakeInputNode
    node.setSfURL("localhost:1")
    node.setSfDatabase("db")
    node.setSfSchema("s")
    node.setSfWarehouse("wh")
    node.setQuery("select 1")
    // A gcp credential is the wrong kind for Snowflake, so each load below stops at the credential
    // check after the query has been logged.
    node.setSfCredentials(Map("credential_type" -> "gcp", "gcp_key" -> "").asJava)
    val wrong = assertThrows(classOf[DssGraphInvalidCredentialTypeException], () => load(node))
    assertEquals("gcp", wrong.provided_type)

    // The node logs the dbtable option it builds for a query before the credentials are checked.
    val logged = new StringWriter
    // The "%m%n" pattern writes only the message and a newline, so each captured line is one log
    // message whose prefix can be stripped below.
    val appender = new WriterAppender(new PatternLayout("%m%n"), logged)
    val logger = Logger.getLogger(classOf[SnowFlakeInputNode].getName)
    logger.addAppender(appender)
    // Sets INFO on the node's own logger so its query message reaches the appender regardless of
    // the level inherited from the root.
    logger.setLevel(Level.INFO)
    try {
      // One query is already wrapped in parentheses and padded with spaces, the other is bare;
      // both must come out as the same kind of dbtable text.
      node.setQuery(" (select 2) ")
      assertThrows(classOf[DssGraphInvalidCredentialTypeException], () => load(node))
      node.setQuery("select 3")
      assertThrows(classOf[DssGraphInvalidCredentialTypeException], () => load(node))
    } finally logger.removeAppender(appender)
    // The URL, user and password only complete the option map that mergeParameters needs; no
    // connection is made.
    val options = Map("sfURL" -> "localhost:1", "sfUser" -> "u", "sfPassword" -> "p")
    // Each logged line, minus its "[SnowFlake] query: " prefix, is given to the connector's parser
    // as dbtable. Its query field must come back as the bare select, e.g. " (select 2) " gives
    // "select 2", so the connector reads the node's text as a query and not as a table name.
    assertEquals(Seq(Some("select 2"), Some("select 3")), logged.toString.linesIterator.map(_.stripPrefix("[SnowFlake] query: "))
      .map(dbtable => Parameters.mergeParameters(options + ("dbtable" -> dbtable)).query).toSeq)
  }
}
