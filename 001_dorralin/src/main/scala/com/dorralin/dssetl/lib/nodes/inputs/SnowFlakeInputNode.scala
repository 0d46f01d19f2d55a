package com.dorralin.dssetl.lib.nodes.inputs

import java.sql.SQLSyntaxErrorException
import java.{util => ju}

import com.dorralin.drjdbc.connection.DBConnection
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.exceptions.{DssMissingNodeParameterException,
  DssMutuallyExclusiveParametersException}
import com.dorralin.dssetl.lib.exceptions.security.DssGraphInvalidCredentialTypeException
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes.{BatchInputNode, Constants, Node}
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import com.dorralin.dssetl.lib.utils.CredentialsUtils
import org.apache.spark.sql.DataFrameReader

import scala.beans.BeanProperty
import scala.util.{Failure, Success, Try}

class SnowFlakeInputNode extends Node with DssLogging with BatchInputNode {
  override def getSparkActions: Int = 1
  @BeanProperty
  protected var sfURL: String = _
  @BeanProperty
  protected var sfDatabase: String = _
  @BeanProperty
  protected var sfSchema: String = _
  @BeanProperty
  protected var sfWarehouse: String = _
  @BeanProperty
  protected var sfUser: String = _
  @BeanProperty
  protected var sfPassword: String = _
  @BeanProperty
  protected var sfCredentials: ju.Map[String, String] = _
  @BeanProperty
  protected var dbtable: String = _
  @BeanProperty
  protected var query: String = _
  @BeanProperty
  protected var sfRole: String = _

  override def exposedName(): String = SnowFlakeInputNode.NodeName

  override def setupDescriptor(): NodeDescriptor = {
    val helper = new NodeDescriptorHelper(this.getClass.getName, exposedName(), categoryName())
    helper.addOutput(Constants.DefaultOutputName)
    helper.addStringParameter("sfURL")
    helper.addStringParameter("sfDatabase")
    helper.addStringParameter("sfSchema")
    helper.addStringParameter("sfWarehouse")
    helper.addStringParameter("sfUser", required = false)
    helper.addStringParameter("sfPassword", required = false)
    helper.addStringMapParameter("sfCredentials", required = false)
    helper.addStringParameter("dbtable", required = false)
    helper.addStringParameter("query", required = false)
    helper.addStringParameter("sfRole", required = false)
    helper.createDescriptor()
  }

  override def customValidate(): Unit = {
    super.customValidate()
    val queryProvided = isParameterProvided("query")
    val dbtableProvided = isParameterProvided("dbtable")
    // Exactly one of query and dbtable must be set. Both missing and both present are rejected.
    if (!queryProvided && !dbtableProvided)
      throw new DssMissingNodeParameterException("Either query or dbtable parameter is required", exposedName(), "query/table")
    if (queryProvided && dbtableProvided)
      throw new DssMutuallyExclusiveParametersException("Choose one: query or dbtable", exposedName(), "query", "dbtable")
    // A whitespace-only password and an empty credentials map both count as not provided, so
    // either may be present alongside the other without error.
    val passwordProvided = Option(sfPassword).exists(_.trim.nonEmpty)
    val credentialsProvided = Option(sfCredentials).exists(cred => !cred.isEmpty)

    if (passwordProvided && credentialsProvided) {
      throw new DssMutuallyExclusiveParametersException(msg = "Choose one: sfPassword or sfCredentials",
        nodeName = this.exposedName(),
        parameterName1 = "sfUser" + "/" + "sfPassword",
        parameterName2 = "sfCredentials")
    }
  }

  def addCredentialOptions(dfReader: DataFrameReader): Unit = {
    val credentialsData = CredentialsUtils.getCredentialsData(sfUser, sfPassword, sfCredentials)

    // When no credential data is resolved, no authentication options are set on the reader at all.
    if (credentialsData.nonEmpty) {
      CredentialsUtils.getCredentialType(credentialsData) match {
        case DBConnection.CredentialTypes.BASIC =>
          dfReader.option("sfUser", credentialsData("username"))
          dfReader.option("sfPassword", credentialsData("password"))

        case DBConnection.CredentialTypes.SNOWFLAKE_OAUTH =>
          // A null sfUser becomes an empty string, so the option is always set for OAuth.
          dfReader.option("sfUser", Option(sfUser).getOrElse(""))
          dfReader.option("sfAuthenticator", "oauth")
          dfReader.option("sfToken", credentialsData("token"))

        case DBConnection.CredentialTypes.SNOWFLAKE_KEY_PAIR_AUTH =>
          // Strips the PEM BEGIN/END marker lines and all newlines, so pem_private_key receives
          // only the base64 key body.
          val s = credentialsData("unencrypted_private_key_str")
            .replaceAll("-*(BEGIN|END) PRIVATE KEY-*", "")
            .replaceAll("\n", "")
          dfReader.option("sfUser", credentialsData("username"))
          dfReader.option("pem_private_key", s)

        case unsupportedType =>
          val credentialTypeKey = "credential_type"
          throw new DssGraphInvalidCredentialTypeException(
            msg = s"Received credentials with unsupported type: ${credentialsData.getOrElse(credentialTypeKey, "")}",
            provided_type = credentialsData.getOrElse(credentialTypeKey, ""),
            expected_types = Seq(DBConnection.CredentialTypes.BASIC.toString, DBConnection.CredentialTypes.SNOWFLAKE_OAUTH.toString)
          )
      }
    }
  }

  private def buildReader(context: EtlExecutionContext, tableOrQuery: String): DataFrameReader = {
    val reader = context.getSqlContext
      .read
      .format("net.snowflake.spark.snowflake")
      .option("sfURL", sfURL)
      .option("sfDatabase", sfDatabase)
      .option("sfSchema", sfSchema)
      .option("sfWarehouse", sfWarehouse)
      .option("dbtable", tableOrQuery)
      .option("keep_column_case", "on")
      .option("application", "DORRALIN")

    // DataFrameReader.option mutates the reader in place, so these calls need no reassignment.
    addCredentialOptions(reader)

    // Only a null role is skipped. An empty string is still passed as sfRole.
    if (Option(sfRole).isDefined) {
      reader.option("sfRole", sfRole)
    }

    reader
  }

  private def buildQueryReader(context: EtlExecutionContext, queryParameter: String): DataFrameReader = {
    logInfo(s"[SnowFlake] query: ${queryParameter}")
    buildReader(context, queryParameter)
  }

  private def buildTableReader(context: EtlExecutionContext): DataFrameReader = {
    logInfo(s"[SnowFlake] dbtable: ${dbtable}")
    buildReader(context, dbtable)
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    Option(query) match {
      case Some(_) => {
        val queryParameter =
          // A query not already starting with "(" is wrapped in parentheses, which is how the
          // connector tells a query from a table name in the dbtable option, e.g. "SELECT a FROM t"
          // becomes "(SELECT a FROM t)". A query starting with "(" is passed unchanged.
          if (!query.trim().startsWith("(")) {
            "(" + query + ")"
          } else {
            query
          }
        // Retry with an "as" alias when the first form is rejected as a syntax error
        Try(
          publishData(context, buildQueryReader(context, queryParameter))
        ) match {
          case Success(_) => None
          // Only a SQL syntax error triggers the second attempt. The retry always wraps the raw
          // query, even one that already started with "(". Any other failure is rethrown
          // unchanged.
          case Failure(e: SQLSyntaxErrorException) => {
            publishData(context, buildQueryReader(context, "(" + query + ") as tableAlias"))
          }
          case Failure(e) => throw e
        }
      }
      case None => {
        publishData(context, buildTableReader(context))
      }
    }
    // Every path returns None. Results are published through setDefaultOutputData, not through the
    // return value.
    None
  }

  private def publishData(context: EtlExecutionContext, dfReader: DataFrameReader): Option[DataReport] = {
    setDefaultOutputData(dfReader.load(), context.dataCollection)
    None
  }
}

object SnowFlakeInputNode extends Serializable {
  final val NodeName: String = "snowflake"
}
