/*
 * Validates the partitioning settings and splits the default input DataFrame with a Partitioner,
 * passing the result on as the default output. Bean properties carry the settings and
 * setupDescriptor declares them. customValidate checks how the settings combine before any data is
 * read. process then checks the optional weight column, rejects every partitioning type except
 * random and stratified, configures a Partitioner from the seed and column name plus optional
 * hints, and delegates the split. It returns no DataReport.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.exceptions.{DssMissingNodeParameterException, DssMutuallyExclusiveParametersException}
import com.dorralin.dssetl.lib.utils.DataFrameUtils.checkColumnsExist
import com.dorralin.dssetl.lib.nodes.Constants.DefaultInputName
import com.dorralin.dssetl.lib.nodes.Constants.DefaultOutputName
import com.dorralin.dssetl.lib.utils.partitioner.{Partitioner, PartitioningType}
import com.dorralin.dssetl.lib.DataReport
import com.dorralin.dssetl.lib.nodes.{Node, ProcessorNode}
import com.dorralin.dssetl.lib.EtlExecutionContext
import com.dorralin.dssetl.lib.schema.{NodeDescriptor, NodeDescriptorHelper}
import scala.beans.BeanProperty
import com.dorralin.dssetl.lib.utils.ProblemType
import com.dorralin.dssetl.lib.utils.partitioner.DssSmartDownsampleRatioException
import org.apache.spark.sql.DataFrame

@SerialVersionUID(1L)
class PartitionerProcessorNode extends Node with ProcessorNode {

  override def exposedName: String = PartitionerProcessorNode.NodeName

  /**
   * Kept as the raw string and parsed through PartitioningType.valueOf wherever a decision depends
   * on it, so an unknown value reaches process and fails there.
   */
  @BeanProperty var partitioningType: String = _
  @BeanProperty var partitioningTarget: String = _
  @BeanProperty var partitioningColumnName: String = _
  @BeanProperty var partitioningSeed: Long = Partitioner.DefaultSeed
  /**
   * The default of 1.0 means no downsampling, which lets validation pass for every partitioning
   * type.
   */
  @BeanProperty var smartDownsampleRate: Double = 1.0
  @BeanProperty var sampleWeightColumnName: String = _
  @BeanProperty var partitioningFractions: Array[Double] = _
  @BeanProperty var problemTypeHint: String = _
  @BeanProperty var rowIndexColumnName: String = Partitioner.DefaultRowIndexColumnName

  override def getSparkActions = 3

  override def setupDescriptor: NodeDescriptor = {
    val helper = new NodeDescriptorHelper(getClass.getName, exposedName, categoryName)
    helper.addInput(DefaultInputName)
    helper.addOutput(DefaultOutputName)
    helper.addStringParameter("partitioningType",
      options = Some(PartitioningType.valuesAsStringArray))
    helper.addStringParameter("partitioningTarget")
    helper.addStringParameter("partitioningColumnName")
    helper.addFloatArrayParameter("partitioningFractions", required = false)
    helper.addIntegerParameter("partitioningSeed", required = false)
    // The declared range includes 0.0, so customValidate rejects zero on its own.
    helper.addFloatParameter("smartDownsampleRate", required = false, min = Some(0.0), max = Some(1.0))
    helper.addStringParameter("sampleWeightColumnName", required = false)
    helper.addStringParameter("problemTypeHint", required = false,
      options = Some(ProblemType.getAsStringArray ++ Array("other")))
    helper.addStringParameter("rowIndexColumnName")

    helper.createDescriptor
  }

  override def customValidate(): Unit = {
    super.customValidate()
    val parameterProvided = isParameterProvided("partitioningFractions")

    // Fractions are required whenever partitioningType is any recognised value, not only for
    // particular types.
    if (PartitioningType.isValue(partitioningType) && !parameterProvided) {
      throw DssMissingNodeParameterException("partitioningFractions parameter is required for given partitioning type",
        exposedName, "partitioningFractions")
    }

    // Check order matters: a rate of 0.0 with RANDOM fails here as mutually exclusive, because 0.0
    // < 1.0, and never reaches the zero check. Only with STRATIFIED does 0.0 reach the
    // DssSmartDownsampleRatioException.
    if (smartDownsampleRate < 1.0 &&
      !PartitioningType.valueOf(partitioningType).contains(PartitioningType.STRATIFIED)) {
      throw DssMutuallyExclusiveParametersException(
        "Can not have smartDownsampleRate < 1 for given partition type", exposedName, "smartDownsampleRate", "partitioningType"
      )
    }
    if (smartDownsampleRate == 0.0) {
      throw DssSmartDownsampleRatioException("smartDownsampleRate can not be 0")
    }
  }

  /**
   * Checks the weight column only when the parameter was set, so a missing column fails here
   * rather than inside the Partitioner.
   */
  private def checkSampleWeightColumnExists(df: DataFrame): Unit = {
    if (isParameterProvided("sampleWeightColumnName")) {
      checkColumnsExist(df, Seq(sampleWeightColumnName))
    }
  }

  /**
    * Partitions the input data with the configured partitioner and passes the result on
    * as the default output. Only random and stratified partitioning are supported.
    */
  override def process(context: EtlExecutionContext): Option[DataReport] = {
    val defaultInputData = getDefaultInputData(context.dataCollection)
    checkSampleWeightColumnExists(defaultInputData)

    // valueOf yields an Option, so an unparseable type matches neither case and is rejected below.
    val isSupported = PartitioningType.valueOf(partitioningType).contains(PartitioningType.RANDOM) ||
      PartitioningType.valueOf(partitioningType).contains(PartitioningType.STRATIFIED)

    if (!isSupported) {
      throw new UnsupportedOperationException(s"No support for supplied partition method: $partitioningType")
    }

    val partitioner = Partitioner(context, partitioningColumnName, partitioningSeed)
    // Hint and weight column are passed only when explicitly provided, so the Partitioner
    // otherwise works without them.
    if (isParameterProvided("problemTypeHint")) {
      partitioner.withProblemTypeHint(problemTypeHint)
    }
    if (isParameterProvided("sampleWeightColumnName")) {
      partitioner.withWeightColumnName(sampleWeightColumnName)
    }
    // The target, row index column, fractions and downsample rate go straight to the Partitioner.
    // fractions may still be null if the type validation did not demand them.
    val partitionedDataSet = partitioner.partitionDataFrame(
      defaultInputData, partitioningTarget, rowIndexColumnName, partitioningType, partitioningFractions, smartDownsampleRate
    )
    setDefaultOutputData(partitionedDataSet, context.dataCollection)
    // No DataReport is produced; the partitioned frame is delivered only through the default
    // output.
    None
  }

}

object PartitionerProcessorNode {
  val NodeName: String = "partitioner"
  val DefaultEtlPartitionId: String = "etl_partition_id"
}
