package com.dorralin.dssetl.lib.nodes.inputs

import java.sql.SQLSyntaxErrorException

import com.dorralin.dssetl.lib.exceptions.{DssMissingNodeParameterException, DssMutuallyExclusiveParametersException}
import com.dorralin.dssetl.lib.nodes.inputs.InputNodeUtils._
import com.dorralin.dssetl.lib.schema.NodeDescriptorHelper
import com.dorralin.dssetl.lib.{DataReport, EtlExecutionContext}
import com.dorralin.dssetl.lib.nodes._
import org.apache.spark.sql.DataFrameReader
import org.apache.spark.sql.jdbc.{JdbcDialect, JdbcDialects}

import scala.collection.JavaConverters._
import scala.util.{Failure, Success, Try}

object JdbcInputNode {
  val NodeName = "jdbc"
}

class JdbcInputNode extends Node with BatchInputNode with JdbcNode with java.io.Serializable {
  /**
    * If this parameter is set to true (default) the underlying DataFrame will be persisted to HDFS after loading.
    */
  var dumpToHdfs: Boolean = true
  /**
    * Name of the column to use for partitioning the read operation. This column must be of numeric type
    * (integral or decimal).
    */
  var partitionColumn: String = _
  /**
    * The number of rows to fetch per round trip
    */
  var fetchSize: Long = _
  /**
    * Number of column range splits used when `partitionColumn` is set. If this parameter is not provided,
    * the number of executors of the current execution context is used.
    */
  var numOfPartitions: Long = _

  override def getSparkActions: Int = {
    if (dumpToHdfs) 3 // jdbc read + hdfs write + hdfs read
    else 1 // jdbc read
  }

  override def exposedName(): String = JdbcInputNode.NodeName

  override def setupDescriptor = {
    val helper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)
    helper.addOutput(Constants.DefaultOutputName)
    addJdbcProperties(helper)
    helper.addIntegerParameter("fetchSize", required = false)
    helper.addStringParameter("partitionColumn", required = false)
    helper.addBooleanParameter("dumpToHdfs", required = false)
    helper.addIntegerParameter("numOfPartitions", required = false)
    helper.createDescriptor()
  }

  override def customValidate(): Unit = {
    super.customValidate()
    val queryProvided = isParameterProvided("query")
    val dbtableProvided = isParameterProvided("dbtable")
    if (!queryProvided && !dbtableProvided) {
      throw new DssMissingNodeParameterException("Either query or dbtable parameter is required", exposedName(), "query/table")
    }
    if (queryProvided && dbtableProvided) {
      throw new DssMutuallyExclusiveParametersException("Choose one: query or dbtable", exposedName(), "query", "dbtable")
    }
  }

  private def createReader(context: EtlExecutionContext, tableOrQuery: String): DataFrameReader = {
    // A private key file named in the credentials is registered with the context before the read.
    val keyFile = credentialsDataWithKeyFile.getProperty("private_key_file")
    if (keyFile != null) {
      context.registerPrivateKeyFile(keyFile)
      logInfo(s"dssetl input node register context with key file $keyFile")
    }

    context.getSqlContext.read.format("jdbc")
      .option("url", url)
      .option("dbtable", tableOrQuery)
      .option("driver", driver)
      .options(credentialsDataWithKeyFile.asScala)
  }

  private def fetchPartitionBounds(context: EtlExecutionContext): (Long, Long) = {
    def queryPartitionBounds(column: String) = {
      val row = createReader(context,
        s"""(select
         | min($column) as minv,
         | max($column) as maxv
         | from $dbtable) minmaxv""".stripMargin)
        .load()
        .first()
      // An empty table or an all-null column has no bounds: 0 and 0 read it as one partition.
      def bound(i: Int) = Option(row.getAs[Number](i)).map(_.longValue()).getOrElse(0L)
      (bound(0), bound(1))
    }

    // The raw column name is tried first. On any failure the query is rerun with the normalized
    // name, and a failure there propagates.
    Try(queryPartitionBounds(partitionColumn)) match {
      case Success(t) => t
      case Failure(_) => queryPartitionBounds(normalizeSQLEntity(partitionColumn))
    }
  }

  private def createQueryReader(context: EtlExecutionContext, queryParameter: String): DataFrameReader = {
    logInfo(s"[JDBC] driver: $driver, query: $queryParameter")
    createReader(context, queryParameter)
  }

  private def createTableReader(context: EtlExecutionContext): DataFrameReader = {
    // normalize dbtable name in order to make it usable in partition column name discovery
    normalizeTableName()
    val reader = createReader(context, dbtable)
    logInfo(s"[JDBC] driver: $driver, dbtable: $dbtable")
    if (Option(partitionColumn).isDefined && partitionColumn.length > 0) {
      val (lowerBound, upperBound) = fetchPartitionBounds(context)
      // An unset or non-positive value falls back to one partition per executor. Unset is 0,
      // because a Long field defaults to 0.
      val numPartitions = Option(numOfPartitions).filter(_ > 0).getOrElse(context.getNumExecutors().toLong)

      logInfo(s"[JDBC] partitionColumn: $partitionColumn, lowerBound: $lowerBound upperBound: $upperBound numPartitions: $numPartitions")
      // DataFrameReader.option changes the reader in place, so returning reader below keeps these
      // partition options.
      reader
        .option("partitionColumn", partitionColumn)
        .option("lowerBound", lowerBound)
        .option("upperBound", upperBound)
        .option("numPartitions", numPartitions)
    }
    reader
  }

  override def load(context: EtlExecutionContext): Option[DataReport] = {
    // Registering these before any reader is created lets hive2 and bigquery URLs pick up the
    // custom quoting.
    registerHiveDialect()
    registerBigQueryDialect()

    Option(query) match {
      case Some(_) =>
        // A query is wrapped as a derived table so it can go in the dbtable option, e.g. "select a
        // from t" becomes "(select a from t) tableAlias". Text already starting with "(" is passed
        // through unchanged.
        val queryParam = if (!query.trim.startsWith("(")) s"($query) tableAlias" else query
        Try(loadFromReader(context, createQueryReader(context, queryParam))) match {
          // some dbs demand 'as' other dont allow it
          case Success(_) =>
          // Only a syntax error triggers the retry with "as". Any other failure, or a second
          // failure, propagates.
          case Failure(_: SQLSyntaxErrorException) => loadFromReader(context, createQueryReader(context, s"($query) as tableAlias"))
          case Failure(e) => throw e
        }
      case None => loadFromReader(context, createTableReader(context))
    }

    // Output is published through setDefaultOutputData, so no report is returned.
    None
  }

  private def loadFromReader(context: EtlExecutionContext, dfReader: DataFrameReader): Option[DataReport] = {
    // the option key is passed in lower case
    if (fetchSize > 0) dfReader.option("fetchSize".toLowerCase, fetchSize.toString)

    val dataset = dfReader.load()

    setDefaultOutputData(
      if (dumpToHdfs) tryDumpToHdfs(context, dataset) else dataset,
      context.dataCollection)
    None
  }

  /**
    * Registers a dialect for Hive JDBC urls.
    */
  private def registerHiveDialect(): Unit = {
    val dialect = new JdbcDialect {
      override def canHandle(url: String): Boolean = url.startsWith("jdbc:hive2")

      // quotes each dot-separated part of the identifier with backticks
      override def quoteIdentifier(colName: String): String = {
        // For example, db.col becomes `db`.`col`.
        colName.split('.').mkString("`", "`.`", "`")
      }
    }

    JdbcDialects.registerDialect(dialect)
  }

  /**
    * The BigQuery dialect enables use of backticks in fieldnames instead of quotes
    */
  private def registerBigQueryDialect(): Unit = {
    val dialect = new JdbcDialect {
      override def canHandle(url: String): Boolean = url.startsWith("jdbc:bigquery")

      // Quote fields using backticks
      override def quoteIdentifier(colName: String): String = {
        // The whole name is wrapped, dots included, so a.b becomes `a.b`.
        s"`$colName`"
      }
    }

    JdbcDialects.registerDialect(dialect)
  }
  // scalastyle:off
  // @formatter:off
  def getDumpToHdfs: Boolean        = dumpToHdfs
  def getFetchSize: Long            = fetchSize
  def getNumOfPartitions: Long      = numOfPartitions
  def getPartitionColumn: String    = partitionColumn
  def setDumpToHdfs(value: Boolean) = dumpToHdfs = value
  def setFetchSize(value: Long)     = fetchSize = value
  def setNumOfPartitions(value: Long)= numOfPartitions = value
  def setPartitionColumn(value: String)= partitionColumn = value
  // @formatter:on
// scalastyle:on
}
