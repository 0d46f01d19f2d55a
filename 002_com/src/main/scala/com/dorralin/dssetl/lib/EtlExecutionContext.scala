/*
 * Runs a project's node graph on Spark, with the Spark session, security settings and per-run user
 * identity this needs. Construction picks the given session or builds one from the context's
 * configuration, appends FileSourceOverrideStrategy to its planner strategies, and reads the
 * principal and keytab once. run builds the graph if needed, resolves a UserInfo from project
 * settings and hands it to the EtlSparkContext. It then visits the DAG nodes in order and collects
 * their reports. Key files registered during a run are removed afterwards by removeKeyFile, which
 * logs failures instead of throwing.
 */
package com.dorralin.dssetl.lib

import java.io.File

import com.dorralin.dssetl.lib.config.Link
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.nodes._
import com.dorralin.dssetl.lib.pipeline.partition.{PartitionPipeline, PartitionPipelineConverter}
import com.dorralin.dssetl.lib.project.{Project, ProjectSettings}
import com.dorralin.dssetl.lib.security.{KerberosUtils, UserInfo}
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.hadoop.security.UserGroupInformation
import org.apache.spark.sql.{SQLContext, SparkSession}
import org.apache.spark.sql.execution.datasources.FileSourceOverrideStrategy
import org.jgrapht.graph.DirectedAcyclicGraph

import scala.collection.JavaConverters._

/**
  * Captures ETL execution context.
  */
class EtlExecutionContext(val sparkContext: EtlSparkContext,
                          val session: Option[SparkSession] = None) extends DssLogging {

  def this(sparkContext: EtlSparkContext, session: SparkSession) = this(sparkContext, Option(session))

  private val sparkSession: SparkSession =
    // Option(session) guards against a null Option being passed. With no session given,
    // getOrCreate may return an already active session rather than a new one.
    Option(session).flatten.getOrElse(SparkSession.builder().config(sparkContext.getConf).getOrCreate())

  // registers FileSourceOverrideStrategy as an extra planning strategy of the session
  {
    val methods = sparkSession.experimental
    methods.extraStrategies = methods.extraStrategies ++ Seq(FileSourceOverrideStrategy)
  }

  private var userInfo: UserInfo = new UserInfo(None)

  private def principalAndKeytab: (String, String) =
    // With security off, both values are empty strings.
    if (isSecurityEnabled) KerberosUtils.getPrincipalAndKeytab(sparkContext.getConf) else ("", "")
  val (principal, keytab) = principalAndKeytab

  val dataCollection = new GraphDataCollection()

  private def assignUserInfo(value: UserInfo): Unit = {
    userInfo = value
  }

  private def executeDag(graph: DirectedAcyclicGraph[Node, Link]): Seq[DataReport] = {
    // The jgrapht DAG iterator yields nodes in topological order, so a node runs only after its
    // upstream nodes. A node of any other type raises a MatchError. Empty results are dropped by
    // flatten.
    graph.iterator().asScala.map {
      case inputNode: BatchInputNode => inputNode.load(this)
      case outputNode: OutputNode => outputNode.store(this)
      case processorNode: ProcessorNode => processorNode.process(this)
      case analyzerNode: AnalyzerNode => Some(analyzerNode.analyze(this))
    }.toList.flatten
  }

  /**
    * Generate [[UserInfo]] for Driver's user
    */
  private def resolveUserInfo(settings: ProjectSettings) = {
    (Option(settings.getProxyUser), Option(settings.getUser), Option(settings.getPassword)) match {
      // A proxy user only applies when a principal is configured. Otherwise it falls through to
      // the no-credential case.
      case (Some(proxyUser), None, None) if sparkContext.getConf.contains("spark.kerberos.principal") =>
        new UserInfo(Option(KerberosUtils.createProxyUserFromKeytab(sparkContext, proxyUser)))
      case (None, Some(user), Some(password)) =>
       // The password is also kept so the context can pass it on to UserRDD alongside the user's
       // tokens.
       new UserInfo(Option(KerberosUtils.createUserFromPassword(user, password)), Option(settings.getPassword))
      case _ => new UserInfo(None)
    }
  }

  def run(project: Project): java.util.List[DataReport] = {
    if(!project.isGraphInitialized) {
      project.setupGraph()
    }
    // task user info resolution
    assignUserInfo(resolveUserInfo(project.settings))
    // EtlSparkContext stores this thread-locally. Only RDDs created on this thread while the DAG
    // runs get wrapped with these credentials.
    sparkContext.setUserInfo(userInfo)

    executeDag(project.getGraph()).asJava
  }

  def run(pipeline: PartitionPipeline): java.util.List[DataReport] = {
    run(new PartitionPipelineConverter().createPartitionProject(pipeline))
  }

  /**
    * @deprecated Please use [[getSparkSession]] method instead.
    */
  def getSqlContext(): SQLContext = sparkSession.sqlContext

  def getSparkSession(): SparkSession = sparkSession

  def getNumExecutors(): Int = {
    // For example, 4 configured instances and 6 memory-status entries give max(4, 5) = 5. A
    // non-numeric setting makes toInt throw.
    math.max(
      sparkContext.getConf.get("spark.executor.instances", "1").toInt,
      sparkContext.getExecutorMemoryStatus.size - 1 // -1 for driver
    )
  }

  def getFileSystem: FileSystem = {
    FileSystem.get(sparkContext.hadoopConfiguration)
  }

  /**
   * Resolves the file system from the path's scheme, not the default file system.
   */
  def getFileSystem(path: String): FileSystem = {
    new Path(path).getFileSystem(sparkContext.hadoopConfiguration)
  }

  def isSecurityEnabled: Boolean = {
    UserGroupInformation.isSecurityEnabled
  }

  def getPrincipal: String = principal
  def getKeytab: String = keytab

  def getUserInfo(): UserInfo = userInfo
  def setUserInfo(value: UserInfo): Unit = assignUserInfo(value)

  /** Set of temporary private key file path names.
    */
  var tempKeyFilePathNames: Set[String] = Set.empty

  // register private key file to be deleted
  def registerPrivateKeyFile(keyFileName: String): Unit = {
    // Being a Set, registering the same name twice keeps one entry.
    tempKeyFilePathNames = tempKeyFilePathNames + keyFileName
  }

  /**
    * Remove the private key files after the job is done.
    * Do not throw any exceptions.
    */
  def removeKeyFile():Unit = {
    // remove private key file
    logInfo("dssetl EtlExecutionContext.removeKeyFile is called")
    // The set is never cleared, so a later call tries the same names again. Files already gone are
    // skipped by the exists check.
    if (!tempKeyFilePathNames.isEmpty) {
      tempKeyFilePathNames.foreach { filePathName =>
        val file = new File(filePathName)
        if (file.exists()) {
          try {
            logInfo("dssetl removeKeyFile called to delete private key file " + filePathName)
            file.delete()
          } catch {
            case e: Exception =>
              logError( "dssetl removeKeyFile failed to delete private key file " + filePathName)
              // do not throw exceptions
          }
        }
      }
    }
  }
}
