/*
 * Derives partition-pipeline column names and conversion subsets from a PartitionSettings, and
 * fills in defaults when optional settings are null. generateUniqueColumnNames feeds the name
 * getters: it puts the de-duplicated target and partitioning names ahead of the existing column
 * names, so prefix lookups prefer them. Conversion types are split by inputConversionsAllowed,
 * with input conversions on one side and UDF conversions, plus their matching info and names, on
 * the other. validatePipelineParameters turns a validator Failure into a thrown exception.
 */
package com.dorralin.dssetl.lib.pipeline.partition.utils

import com.dorralin.dssetl.lib.pipeline.partition.{PartitionPipeline, PartitionSettings}
import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils

import scala.collection.JavaConverters._
import scala.util.{Failure, Success}

object PartitionPipelineUtils {

  /**
   * Conversion types handled as input conversions; any other type goes to the UDF path.
   */
  val inputConversionsAllowed = Set("N","NA")

  def hasTransformation(pipeline: PartitionPipeline): Boolean = {
    // True when either field is non-null, even if it is empty.
    Seq(
      Option(pipeline.transformationExpression),
      Option(pipeline.transformations)
    ).exists(_.isDefined)
  }

  /**
   * A drop node is needed when convertedNames is non-null and non-empty, or when a transformation
   * is present.
   */
  def hasDropNode(pipeline: PartitionPipeline): Boolean =
    (Option(pipeline.partitionSettings.convertedNames).isDefined
      && pipeline.partitionSettings.convertedNames.asScala.nonEmpty) || hasTransformation(pipeline)

  def validatePipelineParameters(settings: PartitionSettings): Unit = {
    PartitioningPipelineValidator.validate(settings) match {
      case Success(_) =>
      case Failure(exception) =>
        throw exception
    }
  }

  def getTargetClassColumnName(settings: PartitionSettings): String = {
    val uniqueColumnNames: Array[String] = generateUniqueColumnNames(settings)
    // The generated names come first, so a generated name starting with the setting wins over an
    // existing column with that prefix; with no match the raw setting is returned.
    uniqueColumnNames.find(
      _.startsWith(settings.getTargetClassColumnName)
    ).getOrElse(settings.getTargetClassColumnName)
  }

  def getPartitioningColumnName(settings: PartitionSettings): String = {
    val uniqueColumnNames: Array[String] = generateUniqueColumnNames(settings)
    uniqueColumnNames.find(
      _.startsWith(settings.getPartitioningColumnName)
    ).getOrElse(settings.getPartitioningColumnName)
  }

  def getPartitioningOutputColumns(settings: PartitionSettings): Array[String] = {
    val targetAndPartitioningColumns = getTargetAndPartitioningColumns(settings)
    // A null partitioningOutputColumns yields just the partitioning column name. Otherwise only
    // entries equal to the target or partitioning column are kept, each made unique against the
    // column names, and the rest are dropped.
    Option(settings.partitioningOutputColumns).fold(Array(getPartitioningColumnName(settings))) {
      _.asScala.toArray.collect {
        case partitioningOutputColumn
          if targetAndPartitioningColumns.contains(partitioningOutputColumn) =>
              DatasetUtils.ensureUniqueColName(
                partitioningOutputColumn,
                settings.columnNames.asScala.toArray,
                None
              )
      }
    }
  }

  def getColumnExpressions(settings: PartitionSettings): scala.collection.Map[String, String] = {
    // Without explicit expressions, one entry maps the sample-weight column to the downsample rate
    // as text.
    Option(settings.columnExpressions).fold(
      Map(settings.sampleWeightColumnName -> settings.smartDownsampleRate.toString)
    )(_.asScala.toMap)
  }

  def generateUniqueColumnNames(settings: PartitionSettings): Array[String] = {
    val targetAndPartitioningColumns = getTargetAndPartitioningColumns(settings)
    val names = settings.columnNames.asScala.toArray

    DatasetUtils.ensureUniqueColName(
      targetAndPartitioningColumns,
      names,
      None
    ) ++ names
  }

  private def getTargetAndPartitioningColumns(settings: PartitionSettings): Array[String] = {
    Array(
      settings.targetClassColumnName,
      settings.partitioningColumnName
    )
  }

  /***
   * Method to determine which columns require an input conversion to be done as specified by the user
   * @return Map[String,String] of columnName -> variabletype the user designates for that column
   */
  def getInputConversion(settings: PartitionSettings):scala.collection.mutable.Map[String,String] = {
    // For types {a -> N, b -> D}, only a stays in the returned mutable map.
    settings.getConversionTypes.asScala.filter { case (_, conversionType) =>
      inputConversionsAllowed.contains(conversionType)
    }
  }

  /*
    Method to generate the data specifically for columns requiring a customUDF via wrangle
    @return ConversionMeta which contains the relevant metadata to perform the conversion
  */
  def getUDFConversion(settings: PartitionSettings): ConversionMeta = {
    // generate new objects to return using filter
    val udfTypes = settings.getConversionTypes.asScala.filter { case (k,v) =>
      !inputConversionsAllowed.contains(v)
    }

    // we need to filter out the other N/NA values
    val typesKeys = udfTypes.keySet
    // For the same input, udfTypes keeps only b, and the info and names maps keep only b's
    // entries.
    val conversionInfo = settings.getConversionInfo.asScala.filterKeys(typesKeys.contains)
    val convertedNames = settings.getConvertedNames.asScala.filterKeys(typesKeys.contains)

    ConversionMeta(udfTypes,conversionInfo,convertedNames)
  }

}
