/*
 * Turns a PartitionPipeline description into a Project graph that reads a CSV dataset, splits its
 * rows into partitions and writes them out. createPartitionProject validates the partition
 * settings, then addNodes registers each node under an id from the companion object, and addLinks
 * wires those ids together. The main branch adds index and sample-weight columns, converts fields,
 * optionally transforms, separates rows with a null target, partitions the rest and writes a
 * sorted, partitioned CSV. A second branch joins an EDA input with the row indexes of the training
 * and validation partitions. Both passes choose between random and stratified partitioning and
 * between having a drop node or not, and their choices must agree.
 */
package com.dorralin.dssetl.lib.pipeline.partition

import com.dorralin.dssetl.lib.config.NodeCategory
import com.dorralin.dssetl.lib.exceptions.pipeline.DssPipelineCommonException
import com.dorralin.dssetl.lib.nodes.analyzers.ProblemTypeDetectorAnalyzerNode
import com.dorralin.dssetl.lib.nodes.inputs.CsvFileInputNode
import com.dorralin.dssetl.lib.nodes.outputs.{CsvFileOutputNode, PartitionedCsvFileOutputNode}
import com.dorralin.dssetl.lib.nodes.processors._
import com.dorralin.dssetl.lib.nodes.{Node, ProcessorNode}
import com.dorralin.dssetl.lib.pipeline.partition.utils.PartitionPipelineUtils
import com.dorralin.dssetl.lib.project.{NodeBuilder, Project, ProjectBuilder}
import com.dorralin.dssetl.lib.nodes.Constants._
import com.dorralin.dssetl.lib.utils.partitioner.PartitioningType
import scala.collection.JavaConverters._

class PartitionPipelineConverter {

  import PartitionPipelineConverter._

  /**
   * The steps run in order on one builder: validation can throw before any node is built, and
   * every node is registered before addLinks refers to its id. Project settings are attached last,
   * just before the project is built.
   */
  def createPartitionProject(pipeline: PartitionPipeline): Project = {
    val builder = new ProjectBuilder()

    validatePipeline(pipeline)
    addNodes(builder, pipeline)
    addLinks(builder, pipeline)
    builder.addProjectSettings(pipeline.projectSettings)
    builder.buildProject()
  }

  private def validatePipeline(pipeline: PartitionPipeline): Unit = {
    PartitionPipelineUtils.validatePipelineParameters(pipeline.partitionSettings)
  }

  private def addNodes(projectBuilder: ProjectBuilder, pipeline: PartitionPipeline): Unit = {
    projectBuilder.addNode(InputNodeId, createInputNode(pipeline))
    projectBuilder.addNode(IndexColumnNodeId, createIndexColumnNode(pipeline))
    projectBuilder.addNode(SampleWeightColumnNodeId, createSampleWeightColumnNode(pipeline))
    projectBuilder.addNode(ConvertFieldsNodeId, createConvertFieldsNode(pipeline))

    // TransformationNodeId gets a node only when a transformation expression or a transformation
    // list is set. Setting both throws inside createTransformationNodes.
    createTransformationNodes(pipeline).foreach(projectBuilder.addNode(TransformationNodeId, _))

    projectBuilder.addNode(FilterNullRecordsNodeId, createFilterNullRecordsNode(pipeline))

    // DropNullRecordsNodeId and DropNodeId each get their own drop node. Both ids exist only when
    // createDropColumnsNode returns a node.
    createDropColumnsNode(pipeline).foreach(projectBuilder.addNode(DropNullRecordsNodeId, _))

    projectBuilder.addNode(FilteredNullsOutputNodeId, createFilteredNullsOutputNode(pipeline))
    // The node class stored under PreparePartitionerNodeId depends on the partitioning type. An
    // unknown type throws here, while nodes are still being added.
    projectBuilder.addNode(PreparePartitionerNodeId, createPreparePartitionerNode(pipeline))
    projectBuilder.addNode(PartitionerNodeId, createPartitionerNode(pipeline))
    createDropColumnsNode(pipeline).foreach(projectBuilder.addNode(DropNodeId, _))
    projectBuilder.addNode(ShuffledSorterNodeId, createShuffledSorterNode(pipeline))

    projectBuilder.addNode(OutputNodeId, createOutputNode(pipeline))

    // These EDA nodes read their own input path and do not link to the main input. They receive
    // partition results only through FilterTrainingValidationNodeId.
    projectBuilder.addNode(EdaInputNodeId, createEdaInputNode(pipeline))
    projectBuilder.addNode(EdaOutputNodeId, createEdaOutputNode(pipeline))
    // Filter original dataset for EDA purposes
    projectBuilder.addNode(JoinNodeId, createJoinNode(pipeline))
    projectBuilder.addNode(SelectIdxColumnNodeId, createSelectIdxColumnNode(pipeline))
    projectBuilder.addNode(FilterTrainingValidationNodeId, createFilterTrainingValidationNode(pipeline))
  }

  private def addLinks(projectBuilder: ProjectBuilder, pipeline: PartitionPipeline): Unit = {
    projectBuilder.addLink(InputNodeId, IndexColumnNodeId)
    projectBuilder.addLink(IndexColumnNodeId, SampleWeightColumnNodeId)
    projectBuilder.addLink(SampleWeightColumnNodeId, ConvertFieldsNodeId)
    // This check has to agree with createTransformationNodes returning a node, because
    // TransformationNodeId is linked only in this branch.
    if (PartitionPipelineUtils.hasTransformation(pipeline)) {
      projectBuilder.addLink(ConvertFieldsNodeId, TransformationNodeId)
      projectBuilder.addLink(TransformationNodeId, FilterNullRecordsNodeId)
    } else {
      projectBuilder.addLink(ConvertFieldsNodeId, FilterNullRecordsNodeId)
    }
    // The filter's discarded output goes to the filtered-nulls CSV, passing through the drop node
    // when there is one. hasDropNode has to be true exactly when createDropColumnsNode returns a
    // node, so that links only name ids that addNodes registered.
    if (PartitionPipelineUtils.hasDropNode(pipeline)) {
      projectBuilder.addLink(
        FilterNullRecordsNodeId,
        DropNullRecordsNodeId,
        FilterNullRecordsProcessorNode.DiscardedOutputName,
        DefaultInputName
      )
      projectBuilder.addLink(DropNullRecordsNodeId, FilteredNullsOutputNodeId)
    } else {
      projectBuilder.addLink(
        FilterNullRecordsNodeId,
        FilteredNullsOutputNodeId,
        FilterNullRecordsProcessorNode.DiscardedOutputName,
        DefaultInputName
      )
    }
    // With random partitioning, both the problem type detector and the partitioner read the
    // filter's default output directly, so the detector sits on a side branch. With stratified
    // partitioning, the target splitter sits in front of the partitioner, which then sees the
    // target class column that the splitter produces.
    PartitioningType.valueOf(pipeline.partitionSettings.partitioningType) match {
      case Some(v) if v == PartitioningType.RANDOM =>
        projectBuilder.addLink(FilterNullRecordsNodeId, PreparePartitionerNodeId)
        projectBuilder.addLink(FilterNullRecordsNodeId, PartitionerNodeId)
      case Some(v) if v == PartitioningType.STRATIFIED =>
        projectBuilder.addLink(FilterNullRecordsNodeId, PreparePartitionerNodeId)
        projectBuilder.addLink(PreparePartitionerNodeId, PartitionerNodeId)
      case _ =>
        throw new DssPipelineCommonException(
          "Incorrect partitioning type was provided." +
            " The correct values are `random` or `stratified`"
        )
    }
    // Partitioned rows, with the drop columns removed when a drop node exists, fan out to two
    // places. One path goes to the training/validation filter for EDA, and the other goes to the
    // shuffled sorter and then the output.
    if (PartitionPipelineUtils.hasDropNode(pipeline)) {
      projectBuilder.addLink(PartitionerNodeId, DropNodeId)
      projectBuilder.addLink(DropNodeId, FilterTrainingValidationNodeId)
      projectBuilder.addLink(DropNodeId, ShuffledSorterNodeId)
    } else {
      projectBuilder.addLink(PartitionerNodeId, FilterTrainingValidationNodeId)
      projectBuilder.addLink(PartitionerNodeId, ShuffledSorterNodeId)
    }
    projectBuilder.addLink(ShuffledSorterNodeId, OutputNodeId)

    // The join takes the EDA input on its left port and the row-index column of the training and
    // validation rows on its right port. As a result, EDA output keeps only the EDA rows whose
    // index reached those two partitions.
    projectBuilder.addLink(EdaInputNodeId, JoinNodeId, DefaultOutputName, JoinProcessorNode.LeftData)
    projectBuilder.addLink(JoinNodeId, EdaOutputNodeId)
    projectBuilder.addLink(SelectIdxColumnNodeId, JoinNodeId, DefaultOutputName, JoinProcessorNode.RightData)
    projectBuilder.addLink(FilterTrainingValidationNodeId, SelectIdxColumnNodeId)
  }

  //// Nodes creation ////

  private def buildNode[T](nodeCategory: NodeCategory,
                           nodeTypeName: String,
                           options: Map[String, Any] = Map.empty[String, Any]): T = {
    // The cast to T is unchecked because of erasure. If the built node does not match the caller's
    // declared type, the ClassCastException surfaces at the call site.
    NodeBuilder(nodeCategory, nodeTypeName)
      .options(options)
      .buildNode()
      .asInstanceOf[T]
  }

  //// Inputs/Outputs ////

  private def createCsvInputNode(inputPath: String,
                                 inputOptions: Map[String, Any] = Map.empty[String, Any]): CsvFileInputNode = {
    // These are the default CSV read options for every input node: multi-line records on, and no
    // schema inference, so columns are read as text unless conversions say otherwise.
    val options: Map[String, Any] = Map(
      "adjustPartitionsToMultiLine" -> true,
      "multiLine" -> true,
      "inferSchema" -> false
    )
    // With Map ++, keys on the right win. For example, inputOptions containing "inferSchema" ->
    // true replaces the default false.
    val mergedOptions = options ++ inputOptions

    val node = buildNode[CsvFileInputNode](NodeCategory.Inputs, CsvFileInputNode.NodeName, mergedOptions)
    node.setInputPath(inputPath)
    node
  }

  private def createCsvOutputNode(outputPath: String,
                                  outputOptions: Map[String, Any] = Map.empty[String, Any]): CsvFileOutputNode = {
    val node = buildNode[CsvFileOutputNode](NodeCategory.Outputs, CsvFileOutputNode.NodeName, outputOptions)
    node.setOutputFile(outputPath)
    node
  }

  private def createPartitionedOutputNode(pipeline: PartitionPipeline): PartitionedCsvFileOutputNode = {
    // For stratified partitioning, the target class column is appended to the output partition
    // columns. Every other type uses only the columns from the partition settings.
    val partitionColumns = PartitioningType.valueOf(pipeline.partitionSettings.partitioningType) match {
      case Some(v) if v == PartitioningType.STRATIFIED =>
        PartitionPipelineUtils.getPartitioningOutputColumns(pipeline.partitionSettings) :+
          PartitionPipelineUtils.getTargetClassColumnName(pipeline.partitionSettings)
      case _ =>
        PartitionPipelineUtils.getPartitioningOutputColumns(pipeline.partitionSettings)
    }

    // The output options come straight from the pipeline's Java map, and no defaults are merged
    // in.
    val node = buildNode[PartitionedCsvFileOutputNode](
      NodeCategory.Outputs,
      PartitionedCsvFileOutputNode.NodeName,
      pipeline.outputOptions.asScala.toMap
    )
    node.setOutputFile(pipeline.outputPath)
    node.setPartitionColumns(partitionColumns)
    node.setPartitionPreservedColumns(pipeline.partitionSettings.partitionPreservedColumns.asScala.toArray)
    node
  }

  private def createInputNode(pipeline: PartitionPipeline): CsvFileInputNode = {
    // Because conversionOptions is appended after pipeline.inputOptions, any user-supplied
    // "conversionTypes" entry is replaced by the value derived from the partition settings.
    val conversionOptions = Map(
      "conversionTypes" -> PartitionPipelineUtils.getInputConversion(pipeline.partitionSettings).asJava
    )
    val inputOptions = pipeline.inputOptions.asScala.toMap ++ conversionOptions
    createCsvInputNode(pipeline.inputPath, inputOptions)
  }

  private def createEdaInputNode(pipeline: PartitionPipeline): CsvFileInputNode = {
    createCsvInputNode(pipeline.edaInputPath, pipeline.edaInputOptions.asScala.toMap)
  }

  private def createFilterTrainingValidationNode(pipeline: PartitionPipeline): TransformationProcessorNode = {
    val node = buildNode[TransformationProcessorNode](NodeCategory.Processors, TransformationProcessorNode.NodeName)
    val partitioningColumnName = PartitionPipelineUtils.getPartitioningColumnName(pipeline.partitionSettings)

    // The generated expression keeps rows whose partitioning column equals the Training index or
    // the Validation index, and rows of any other partition are dropped. stripMargin removes the
    // leading margin up to each '|'.
    node.setExpression(
      s"""
         |input.where(
         |'$partitioningColumnName == ${PartitionType.Training.index} or $partitioningColumnName == ${PartitionType.Validation.index}'
         |)
       """.stripMargin)
    node
  }

  private def createSelectIdxColumnNode(pipeline: PartitionPipeline): SelectColumnsProcessorNode = {
    val node = buildNode[SelectColumnsProcessorNode](NodeCategory.Processors, SelectColumnsProcessorNode.NodeName)
    // Only the row index column is kept, so the right side of the join carries just the keys of
    // the training and validation rows.
    node.setColumns(Array(pipeline.partitionSettings.rowIndexColumnName))
    node
  }

  private def createJoinNode(pipeline: PartitionPipeline): JoinProcessorNode = {
    val node = buildNode[JoinProcessorNode](NodeCategory.Processors, JoinProcessorNode.NodeName)
    // The expression is an inner join on the row index column. For a column named idx it reads
    // LeftData.join(RightData, ["idx"], "inner") with the constant names filled in. When the
    // column name is null, no expression is set and the node keeps whatever it was built with.
    Option(pipeline.partitionSettings.rowIndexColumnName) foreach { columnName  =>
      node.setExpression(
        s"""${JoinProcessorNode.LeftData}.join(${JoinProcessorNode.RightData}, ["$columnName"], "inner")"""
      )
    }
    node
  }

  //// Processors ////

  private def createIndexColumnNode(pipeline: PartitionPipeline): AddConsecutiveIndexColumnProcessorNode = {
    val node = buildNode[AddConsecutiveIndexColumnProcessorNode](
      NodeCategory.Processors,
      AddConsecutiveIndexColumnProcessorNode.NodeName
    )
    // The index column name is set only when it is non-null. Otherwise the node keeps its built
    // default, while ShuffledSorter and the partitioner still receive the raw value.
    Option(pipeline.partitionSettings.rowIndexColumnName) foreach { rowIndexColumnName =>
      node.setIndexColumnName(rowIndexColumnName)
    }
    node
  }

  private def createSampleWeightColumnNode(pipeline: PartitionPipeline): AddColumnProcessorNode = {
    val node = buildNode[AddColumnProcessorNode](NodeCategory.Processors, AddColumnProcessorNode.NodeName)
    // The column expressions come from the partition settings and are passed on as a Java map.
    node.setColumnExpressions(PartitionPipelineUtils.getColumnExpressions(pipeline.partitionSettings).asJava)
    node
  }

  private def createConvertFieldsNode(pipeline: PartitionPipeline): ConvertFieldsProcessorNode = {
    val node = buildNode[ConvertFieldsProcessorNode](NodeCategory.Processors, ConvertFieldsProcessorNode.NodeName)
    // All three conversion lists come from one UDF conversion result, so each of them describes
    // the same set of converted fields.
    val udfConversion = PartitionPipelineUtils.getUDFConversion(pipeline.partitionSettings)
    node.setConversionTypes(udfConversion.conversionTypes.asJava)
    node.setConversionInfo(udfConversion.conversionInfo.asJava)
    node.setConvertedNames(udfConversion.convertedNames.asJava)
    node
  }

  /**
   * At most one transformation style is allowed, and it is checked by wrapping both fields in
   * Option to treat null as absent. An expression alone gives a TransformationProcessorNode, a
   * list alone gives a VarTypeTransformProcessorNode even when that list is empty, neither gives
   * None, and both together throw.
   */
  private def createTransformationNodes(pipeline: PartitionPipeline): Option[ProcessorNode] = {
    (Option(pipeline.transformationExpression), Option(pipeline.transformations)) match {
      case (Some(expression), None) => Some(createTransformationNode(expression))
      case (None, Some(transformations)) => Some(createVarTypeTransformNode(transformations.asScala.toArray))
      case (None, None) => None
      case _ => throw new DssPipelineCommonException("Incorrect transformation configurations were specified.")
    }
  }

  private def createTransformationNode(expression: String): TransformationProcessorNode = {
    val node = buildNode[TransformationProcessorNode](NodeCategory.Processors, TransformationProcessorNode.NodeName)
    node.setExpression(expression)
    node
  }

  private def createVarTypeTransformNode(transformations: Array[String]): VarTypeTransformProcessorNode = {
    val node = buildNode[VarTypeTransformProcessorNode](NodeCategory.Processors, VarTypeTransformProcessorNode.NodeName)
    node.setTransformations(transformations)
    node
  }

  private def createFilterNullRecordsNode(pipeline: PartitionPipeline): FilterNullRecordsProcessorNode = {
    val node = buildNode[FilterNullRecordsProcessorNode](
      NodeCategory.Processors,
      FilterNullRecordsProcessorNode.NodeName
    )
    // Filtering is keyed on the target column. The rows this node discards leave through
    // DiscardedOutputName, which addLinks routes to the filtered-nulls output.
    node.setColumnName(pipeline.partitionSettings.target)
    node
  }

  private def createShuffledSorterNode(pipeline: PartitionPipeline): ShuffledSorterProcessorNode = {
    val node = buildNode[ShuffledSorterProcessorNode](NodeCategory.Processors, ShuffledSorterProcessorNode.NodeName)
    // The sorter uses the same seed as the partitioner, so a given seed yields the same ordering
    // of the same partitioned rows.
    node.setIndexColumnName(pipeline.partitionSettings.rowIndexColumnName)
    node.setSortingSeed(pipeline.partitionSettings.partitioningSeed)
    node
  }

  private def createPreparePartitionerNode(pipeline: PartitionPipeline): Node = {
    PartitioningType.valueOf(pipeline.partitionSettings.partitioningType) match {
      case Some(v) if v == PartitioningType.RANDOM => createProblemTypeDetectorNode(pipeline)
      case Some(v) if v == PartitioningType.STRATIFIED => createTargetSplitterNode(pipeline)
      case _ =>
        throw new DssPipelineCommonException(
          "Incorrect partitioning type was provided." +
            " The correct values are `random` or `stratified`"
        )
    }
  }

  /**
   * Used only for random partitioning. It looks at the target column, and maxClassCardinality
   * bounds how many distinct target values it will treat as classes.
   */
  private def createProblemTypeDetectorNode(pipeline: PartitionPipeline): ProblemTypeDetectorAnalyzerNode = {
    val node = buildNode[ProblemTypeDetectorAnalyzerNode](
      NodeCategory.Analyzers,
      ProblemTypeDetectorAnalyzerNode.NodeName
    )
    node.setTargetColumnName(pipeline.partitionSettings.target)
    node.setMaxClassCardinality(pipeline.partitionSettings.maxClassCardinality)
    node
  }

  private def createTargetSplitterNode(pipeline: PartitionPipeline): TargetSplitterProcessorNode = {
    val node = buildNode[TargetSplitterProcessorNode](NodeCategory.Processors, TargetSplitterProcessorNode.NodeName)
    node.setTargetColumnName(pipeline.partitionSettings.target)
    // The splitter writes the target class column whose name comes from PartitionPipelineUtils,
    // and the partitioner and partitioned output read that same name for stratified runs.
    node.setTargetClassColumnName(PartitionPipelineUtils.getTargetClassColumnName(pipeline.partitionSettings))
    node.setSampleWeightColumnName(pipeline.partitionSettings.sampleWeightColumnName)
    node.setSmartDownsampleRate(pipeline.partitionSettings.smartDownsampleRate)
    node
  }

  private def createPartitionerNode(pipeline: PartitionPipeline): PartitionerProcessorNode = {
    // Stratified partitioning splits on the target class column the target splitter adds, and
    // random partitioning splits on the raw target.
    val partitioningTarget = PartitioningType.valueOf(pipeline.partitionSettings.partitioningType) match {
      case Some(v) if v == PartitioningType.STRATIFIED =>
        PartitionPipelineUtils.getTargetClassColumnName(pipeline.partitionSettings)
      case _ => pipeline.partitionSettings.target
    }
    val node = buildNode[PartitionerProcessorNode](NodeCategory.Processors, PartitionerProcessorNode.NodeName)
    node.setPartitioningTarget(partitioningTarget)
    node.setPartitioningType(pipeline.partitionSettings.partitioningType)
    node.setPartitioningColumnName(PartitionPipelineUtils.getPartitioningColumnName(pipeline.partitionSettings))
    // Fractions are set only when the settings provide them. Otherwise the partitioner keeps its
    // built default.
    Option(pipeline.partitionSettings.partitioningFractions) foreach { partitioningFractions =>
      node.setPartitioningFractions(partitioningFractions.asScala.toArray)
    }
    node.setPartitioningSeed(pipeline.partitionSettings.partitioningSeed)
    node.setRowIndexColumnName(pipeline.partitionSettings.rowIndexColumnName)
    node.setSmartDownsampleRate(pipeline.partitionSettings.smartDownsampleRate)
    node.setSampleWeightColumnName(pipeline.partitionSettings.sampleWeightColumnName)
    node
  }

  /**
   * Each call builds a new node, and addNodes calls this twice, so the two drop ids never share an
   * instance.
   */
  private def createDropColumnsNode(pipeline: PartitionPipeline): Option[TransformationProcessorNode] = {
    Option(pipeline.partitionSettings.convertedNames) match {
      case Some(convertedNames) if convertedNames.asScala.nonEmpty =>
        // Every converted-name value is dropped in map iteration order. For example, values a and
        // b give DefaultInputName followed by .drop('a').drop('b').
        val inputString = DefaultInputName + convertedNames.asScala.values.map(column => s".drop('$column')").mkString
        Option(createTransformationNode(inputString))
      // With no converted names but a transformation present, the original target column is
      // dropped instead. A null map is handled the same way in the next case.
      case Some(convertedNames) if convertedNames.isEmpty && PartitionPipelineUtils.hasTransformation(pipeline) =>
        Option(createTransformationNode(s"$DefaultInputName.drop('${pipeline.partitionSettings.target}')"))
      case None if PartitionPipelineUtils.hasTransformation(pipeline) =>
        Option(createTransformationNode(s"$DefaultInputName.drop('${pipeline.partitionSettings.target}')"))
      // No converted names and no transformation means there is no drop node, and addLinks has to
      // skip both drop ids in that case.
      case _ =>
        Option.empty
    }
  }

  private def createFilteredNullsOutputNode(pipeline: PartitionPipeline): CsvFileOutputNode = {
    val node = createCsvOutputNode(pipeline.filteredNullsOutputPath, pipeline.filteredNullsOutputOptions.asScala.toMap)
    // Requests that the filtered-null rows be written as merged output files.
    node.setMergeOutputFiles(true)
    node
  }

  private def createEdaOutputNode(pipeline: PartitionPipeline): CsvFileOutputNode = {
    createCsvOutputNode(pipeline.edaOutputPath, pipeline.edaOutputOptions.asScala.toMap)
  }

  private def createOutputNode(pipeline: PartitionPipeline): PartitionedCsvFileOutputNode =
    createPartitionedOutputNode(pipeline)
}

/**
 * Ids shared by addNodes and addLinks. A link naming an id that addNodes did not register breaks
 * the graph.
 */
object PartitionPipelineConverter {

  /**
   * Node ids are graph keys used by addNodes and addLinks. They must stay distinct.
   */
  val InputNodeId = "input"
  val IndexColumnNodeId = "indexColumn"
  val SampleWeightColumnNodeId = "sampleWeightColumn"
  val ConvertFieldsNodeId = "convertFields"
  val TransformationNodeId = "transformation"
  val FilterNullRecordsNodeId = "filterNullRecords"
  /**
   * Holds the drop node on the discarded-rows path to the filtered-nulls output. DropNodeId holds
   * the separate drop node after the partitioner.
   */
  val DropNullRecordsNodeId = "dropColumnsNa"
  val FilteredNullsOutputNodeId = "filteredNullsOutput"
  val PreparePartitionerNodeId = "preparePartitioner"
  val PartitionerNodeId = "partitioner"
  val DropNodeId = "dropColumns"
  val ShuffledSorterNodeId = "shuffledSorter"
  val OutputNodeId = "output"

  /**
   * Ids of the EDA branch, which joins the EDA input with the row indexes kept by the
   * training/validation filter.
   */
  val EdaInputNodeId = "edaInput"
  val EdaOutputNodeId = "edaOutput"
  val JoinNodeId = "join"
  val SelectIdxColumnNodeId = "selectIdxColumn"
  val FilterTrainingValidationNodeId = "filterTv"
}
