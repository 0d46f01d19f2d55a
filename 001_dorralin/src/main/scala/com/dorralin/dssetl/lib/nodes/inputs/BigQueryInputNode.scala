/*
 * Reads a BigQuery table or query result into a DataFrame through Spark's bigquery format and
 * publishes it as the node's default output. customValidate requires catalog and schema and
 * exactly one of query or dbtable. load calls buildReader, which applies the common options, then
 * the table or query source, then the credentials, all to one shared DataFrameReader before
 * loading.
 */
package com.dorralin.dssetl.lib.nodes.inputs

import java.nio.charset.StandardCharsets
import java.util.Base64

import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.drjdbc.connection.DBConnection.CredentialTypes
import com.dorralin.dssetl.lib.exceptions._
import com.dorralin.dssetl.lib.exceptions.security.DssGraphInvalidCredentialTypeException
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes.{BatchInputNode, Constants, Node}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.utils.CredentialsUtils
import org.apache.spark.sql.DataFrameReader

import scala.beans.BeanProperty

class BigQueryInputNode extends Node with DssLogging with BatchInputNode with java.io.Serializable {
  override def getSparkActions: Int = 1

  override def exposedName: String = BigQueryInputNode.NodeName

  @BeanProperty var catalog: String = _
  @BeanProperty var schema: String = _
  @BeanProperty var credentials: java.util.Map[String, String] = _
  @BeanProperty var dbtable: String = _
  @BeanProperty var query: String = _
  @BeanProperty var numOfPartitions: Long = _

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, this.exposedName, this.categoryName)
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("catalog")
    helper.addStringParameter("schema")
    helper.addStringMapParameter("credentials")
    helper.addStringParameter("dbtable", required = false)
    helper.addStringParameter("query", required = false)
    helper.addIntegerParameter("numOfPartitions", required = false)
    helper.createDescriptor
  }

  /**
   * Checks run in order, so a missing catalog or schema is reported before any query/dbtable
   * problem. Giving both query and dbtable raises the mutually exclusive exception, and giving
   * neither raises the missing-parameter exception.
   */
  override def customValidate(): Unit = {
    super.customValidate()

    val queryProvided = isParameterProvided("query")
    val dbtableProvided = isParameterProvided("dbtable")
    val catalogProvided = isParameterProvided("catalog")
    val schemaProvided = isParameterProvided("schema")

    if (!catalogProvided || !schemaProvided) throw DssMissingNodeParameterException(
      "Both catalog and schema parameters are required",
      nodeName = exposedName,
      parameterName = "catalog/schema"
    )

    if (!queryProvided && !dbtableProvided) throw DssMissingNodeParameterException(
      "Either query or dbtable parameter is required",
      nodeName = exposedName,
      parameterName = "query/dbtable"
    )

    if (queryProvided && dbtableProvided) throw DssMutuallyExclusiveParametersException(
      "Choose one: query or dbtable",
      nodeName = exposedName,
      parameterName1 = "query", parameterName2 = "dbtable"
    )
  }

  /**
   * Turns the UTF-8 bytes of input into standard Base64 text, which is how the GCP key is sent as
   * the credentials option.
   */
  private def encodeBase64(input: String): String = {
    val bytes = input.getBytes(StandardCharsets.UTF_8)
    Base64.getEncoder.encodeToString(bytes)
  }

  /**
   * Adds nothing when the credentials data is empty. A GCP credential sends gcp_key
   * Base64-encoded. Any other type needs a non-empty oauth_access_token, which becomes the config
   * of the token provider class; without one, the node fails and the error lists GCP and OAUTH as
   * the accepted types.
   */
  protected def addCredentialOptions(dfReader: DataFrameReader): Unit = {
    // Set credential options
    val credentialsData = CredentialsUtils.getCredentialsData("", "", credentials)
    if(credentialsData.nonEmpty) {
      CredentialsUtils.getCredentialType(credentialsData) match {
        case CredentialTypes.GCP =>
          dfReader.option("credentials", encodeBase64(credentialsData("gcp_key")))
        case _ =>
          credentialsData.getOrElse("oauth_access_token", "") match {
            // A missing token and an empty one both end here, because getOrElse falls back to the
            // empty string.
            case "" =>
              val credType = credentialsData.getOrElse("credential_type", "")
              throw DssGraphInvalidCredentialTypeException(
                s"Received credentials with unsupported type: ${credType}",
                credType,
                Array(CredentialTypes.GCP.toString, CredentialTypes.OAUTH.toString)
              )
            case token =>
              dfReader.option("gcpAccessTokenProvider", "com.dorralin.dssetl.lib.utils.OAuthUserAccessTokenProvider")
              dfReader.option("gcpAccessTokenProviderConfig", token)
          }
      }
    }
  }

  protected def addQueryOrTable(dfReader: DataFrameReader): Unit = {
    // Either entire table or an SQL query result will be read
    Option(query) match {
      case Some(_) =>
        dfReader.option("materializationDataset", schema) // Schema name is the dataset for materialization of the view
        dfReader.option("query", query)
      case None => dfReader.option("table", dbtable)
    }
  }

  /**
   * catalog serves as both the project and the parent project, and schema serves as the dataset.
   * An unset numOfPartitions is sent as 0, the default value of a Long field.
   */
  protected def addCommonOptions(dfReader: DataFrameReader): Unit = {
    dfReader.option("viewsEnabled", true)
    dfReader.option("project", catalog)
    dfReader.option("parentProject", catalog)
    dfReader.option("dataset", schema)
    dfReader.option("preferredMinParallelism", numOfPartitions)
  }

  /**
   * Each helper changes the same reader in place and ignores the value that option returns, so the
   * helpers must share this one reader instance.
   */
  private def buildReader(context: EtlExecutionContext): DataFrameReader = {
    val reader = context.getSqlContext().read.format("bigquery")
    addCommonOptions(reader)
    addQueryOrTable(reader)
    addCredentialOptions(reader)
    reader
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    val reader = buildReader(context)
    // The read happens at reader.load(), and the result is stored as the default output with no
    // report returned.
    setDefaultOutputData(reader.load(), context.dataCollection)
    None
  }
}

object BigQueryInputNode extends Serializable {
  /**
   * Name returned by exposedName and passed to the descriptor helper.
   */
  val NodeName = "bigquery"
}
