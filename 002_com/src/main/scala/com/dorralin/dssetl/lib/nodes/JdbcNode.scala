package com.dorralin.dssetl.lib.nodes

import java.io.IOException
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file._
import java.sql.DriverManager
import java.util.{Base64, Properties}
import java.util.{Map => JMap}

import scala.collection.JavaConverters._
import scala.util.control.NonFatal
import com.dorralin.dssetl.lib.exceptions.DssMutuallyExclusiveParametersException
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.utils.CredentialsUtils
import com.dorralin.drjdbc.connection.DBConnection
import com.dorralin.drjdbc.connection.ConnectionFactory

object JdbcNode {
  private val defaultQuote = "\""

  def DefaultIdentifierQuoteString: String = defaultQuote
}

trait JdbcNode extends Node with DssLogging {
  protected var url: String = _
  protected var dbtable: String = _
  protected var query: String = _
  protected var schema: String = _
  protected var driver: String = _
  protected var user: String = _
  protected var password: String = _
  protected var credentials: JMap[String, String] = _

  protected var identifierQuoteString: String = _

  def addJdbcProperties(helper: NodeDescriptorHelper): Unit = {
    helper.addStringParameter("url")
    helper.addStringParameter("dbtable", required = false)
    helper.addStringParameter("query", required = false)
    helper.addStringParameter("schema", required = false)
    helper.addStringParameter("driver")
    helper.addStringParameter("user", required = false)
    helper.addStringParameter("password", required = false)
    helper.addStringMapParameter("credentials", required = false)
    helper.addStringParameter("identifierQuoteString", required = false)
  }

  /**
    * Enclose an entity in the necessary quote characters
    *
    * @param input name of a database entity
    * @return the entity name in quotes
    */
  protected def quoteIdentifier(input: String): String = {
    val doubleQuote = identifierQuoteString + identifierQuoteString
    val escapedInput = input.replace(identifierQuoteString, doubleQuote)
    identifierQuoteString + escapedInput + identifierQuoteString
  }

  /**
    * Normalize dbtable parameter by enclosing
    * the table name, as well as the optional schema name, in escaped quotes
    */
  protected def normalizeTableName(): Unit = {
    dbtable = normalizeSQLEntity(dbtable)

    if(isParameterProvided("schema")) {
      dbtable = s"${quoteIdentifier(schema)}.$dbtable"
    }
  }

  /**
    * Normalize a database entity by enclosing its name in escaped quotes.
    *
    * @param entityName name of a database entity
    * @return the quoted entity name
    */
  protected def normalizeSQLEntity(entityName: String): String = {
    if (!isParameterProvided("identifierQuoteString") || !Option(identifierQuoteString).isDefined || identifierQuoteString.isEmpty) {
      logInfo(s"The identifier quote string is not specified. Requesting it from a database...")
      identifierQuoteString = retrieveIdentifierQuoteString.getOrElse(JdbcNode.DefaultIdentifierQuoteString)
      logDebug(s"The identifier quote string is '$identifierQuoteString'")
    }

    quoteIdentifier(entityName)
  }

  protected def credentialsData: Properties = {
    val creds = CredentialsUtils.getCredentialsData(user, password, credentials)
    if (creds.nonEmpty &&
        CredentialsUtils.getCredentialType(creds) == DBConnection.CredentialTypes.SNOWFLAKE_KEY_PAIR_AUTH) {
      val decoded = Base64.getDecoder.decode(
        creds("unencrypted_private_key_str")
          .replaceAll("-*(BEGIN|END) PRIVATE KEY-*", "")
          .replaceAll("\n", "")
          .getBytes(UTF_8)
      )
      ConnectionFactory.getConnectionPropertiesWithKeyBytes(url, (creds - "unencrypted_private_key_str").asJava, driver, decoded)
    } else {
      ConnectionFactory.getConnectionProperties(url, creds.asJava, driver)
    }
  }

  var tempKeyFilePath: Path = _

  protected def credentialsDataWithKeyFile: Properties = {
    val creds = CredentialsUtils.getCredentialsData(user, password, credentials)
    if (creds.nonEmpty &&
      CredentialsUtils.getCredentialType(creds) == DBConnection.CredentialTypes.SNOWFLAKE_KEY_PAIR_AUTH) {
      if (tempKeyFilePath == null || !Files.exists(tempKeyFilePath)) {
        tempKeyFilePath = Files.createTempFile("private_key_", ".p8")
        writePrivateKeyFile(creds)
      }
      val properties = new Properties()
      for (k <- credentialsData.keySet().asScala) {
        if (k != "privateKey") properties.put(k, credentialsData.get(k))
      }
      val keyFilePath = tempKeyFilePath.toString
      properties.put("private_key_file", keyFilePath)
      logInfo(s"dssetl wrote private key to file $keyFilePath")
      properties
    } else {
      credentialsData
    }
  }

  /**
    * Retrieve the identifier quote string to be used when manipulating
    * a database table and its column names.
    *
    * @return an Option that may contain the identifier quote string
    */
  private def retrieveIdentifierQuoteString(): Option[String] = {
    val connection = DriverManager.getConnection(url, credentialsData)
    try {
      Option(connection.getMetaData.getIdentifierQuoteString).flatMap {
        case whitespace if whitespace.trim.isEmpty => None
        case nonWhitespace => Some(nonWhitespace)
      }
    }
    catch {
      case NonFatal(exc) =>
        logError("Failed to retrieve the identifier quote string", exc)
        return None
    }
    finally {
      connection.close()
    }
  }

  override def customValidate(): Unit = {
    super.customValidate()
    if (Option(user).exists(_.trim.nonEmpty) &&
      Option(password).exists(_.trim.nonEmpty) &&
      Option(credentials).exists(!_.isEmpty)) {
      throw new DssMutuallyExclusiveParametersException("Choose one: user/password or credentials", exposedName(), "user/password", "credentials")
    }
  }

  private def writePrivateKeyFile(creds: Map[String, String]): Path = {
    try {
      Files.write(tempKeyFilePath, creds("unencrypted_private_key_str").getBytes(UTF_8))
    } catch {
      case e: IOException =>
        val keyFilePath = tempKeyFilePath.toString
        logError(s"dssetl fail to write private key to file $keyFilePath")
        if (tempKeyFilePath != null && Files.exists(tempKeyFilePath)) {
          try {
            Files.delete(tempKeyFilePath)
          } catch {
            case _: Exception => logError(s"dssetl fail to remove private key file $keyFilePath")
          }
          tempKeyFilePath = null
        }
        throw e
    }
  }


  // scalastyle:off simplify.boolean.expression
  // scalastyle:off cyclomatic.complexity
  // *** DO NOT EDIT THE FOLLOWING BLOCK DUE TO JAVA INTEROP ***
  def getCredentials: JMap[String, String] = credentials
  def getDbtable: String = dbtable
  def getDriver: String = driver
  def getIdentifierQuoteString: String = identifierQuoteString
  def getPassword: String = password
  def getQuery: String = query
  def getSchema: String = schema
  def getTempKeyFilePath: Path = tempKeyFilePath
  def getUrl: String = url
  def getUser: String = user

  def setCredentials(value: JMap[String, String]): Unit = { credentials = value }
  def setDbtable(value: String): Unit = { dbtable = value }
  def setDriver(value: String): Unit = { driver = value }
  def setIdentifierQuoteString(value: String): Unit = { identifierQuoteString = value }
  def setPassword(value: String): Unit = { password = value }
  def setQuery(value: String): Unit = { query = value }
  def setSchema(value: String): Unit = { schema = value }
  def setTempKeyFilePath(value: Path): Unit = { tempKeyFilePath = value }
  def setUrl(value: String): Unit = { url = value }
  def setUser(value: String): Unit = { user = value }
  // scalastyle:on cyclomatic.complexity
  // scalastyle:on simplify.boolean.expression
}
