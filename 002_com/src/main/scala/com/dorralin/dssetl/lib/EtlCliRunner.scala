/*
 * Command-line entry point that runs an ETL project described by a YAML file on Spark. main builds
 * the Spark context, configures log4j and calls execute, and stops the context afterwards even
 * when execute throws. execute reads the YAML once for the argument definitions, which become
 * required command-line options, then again to build the Project with the parsed values. The run's
 * results are written as a JSON array to report.json in the YAML file's directory.
 */
package com.dorralin.dssetl.lib

import java.net.URL

import com.dorralin.dssetl.lib.config.ProjectArguments
import com.dorralin.dssetl.lib.logging.DssLogging
import com.dorralin.dssetl.lib.project.Project
import org.apache.commons.cli.{BasicParser, Option, Options, UnrecognizedOptionException}
import org.apache.hadoop.fs.{FileSystem, Path}
import org.apache.log4j.PropertyConfigurator
import org.apache.spark.{SparkConf, SparkContext}

import scala.collection.JavaConverters._

object EtlCliRunner extends DssLogging {

  val DefaultSparkUIPort: Int = 4040
  val ReportFilename = "/report.json"

  private def writeReport(jobYamlFile: Path, report: String, fs: FileSystem): Unit = {
    // For a job at /jobs/a/job.yaml this creates /jobs/a/report.json.
    val stream = fs.create(Path.mergePaths(jobYamlFile.getParent, new Path(ReportFilename)))
    stream.write(report.getBytes("UTF-8"))
    stream.close()
  }

  private def buildArgOptions(options: Options, argNames: Map[String, String]): Unit = {
    argNames.foreach(t => {
      // Each argument name becomes a required option taking one value; the map's second element is
      // used only later, by parseOptionValues.
      val option = new Option(t._1, true, "")
      option.setRequired(true)
      options.addOption(option)
    })
  }

  private def deleteYamlFile(yamlFile: Path, sparkContext: SparkContext): Unit = {
    val system = FileSystem.get(sparkContext.hadoopConfiguration)
    system.delete(yamlFile, true)
    system.close()
  }

  /**
    * Read job's yaml file, then asks parameter values and executes the job
    *
    * @param args args(0) is the path of the job's yaml file
    */
  def execute(args: Array[String], sparkContext: EtlSparkContext): Unit = {
    if (args.length < 1) {
      throw new IllegalArgumentException("A project file must be specified")
    }
    val path = new Path(args(0))
    val fileSystem = path.getFileSystem(sparkContext.hadoopConfiguration)
    val stream = fileSystem.open(path)
    val map = ProjectArguments.fromYaml(stream)
    val options = new Options()
    buildArgOptions(options, map)
    val parser = new BasicParser()

    try {
      // args(0) is the YAML path, so only the rest are parsed; a missing required option throws an
      // exception that the catch below does not handle.
      val line = parser.parse(options, args.drop(1))
      val argumentValues = map.map(t => {
        (t._1, ProjectArguments.parseOptionValues(line.getOptionValue(t._1), t._2))
      })
      val context = new EtlExecutionContext(sparkContext)
      DssLogging.initLogging(sparkContext.applicationId)

      logInfo(s"The job has been started")

      // A fresh stream is opened because the first one was already read for the argument
      // definitions.
      val project = Project.fromYaml(fileSystem.open(path), argumentValues)
      val buffer = context.run(project).asScala
      val builder = new StringBuilder
      // Joined with commas and then wrapped in brackets, this forms a JSON array; with no results
      // the report is [].
      val s = buffer.map(_.toJsonString()).mkString(",")

      builder.append("[")
      builder.append(s)
      builder.append("]")

      writeReport(path, builder.toString(), fileSystem)
    } catch {
      // An unknown option is rethrown as an error listing the option names read from the YAML.
      case _: UnrecognizedOptionException =>
        val s = map.keys.mkString(", ")
        throw new RuntimeException("Supported options are: " + s)
    }
  }

  def main(args: Array[String]): Unit = {

    val conf = new SparkConf().setAppName("etl")
    val context = new EtlSparkContext(conf)
    // Uses the port from the Spark UI URL, or 4040 when uiWebUrl is empty.
    val uiPort = context.uiWebUrl.map(u => new URL(u).getPort).getOrElse(DefaultSparkUIPort)

    try {
      PropertyConfigurator.configure(getClass.getResource("/log4j.properties"))
      logInfo(s"The Spark UI is running on the $uiPort port")
      execute(args, context)
    } finally {
      context.stop()
    }
  }
}
