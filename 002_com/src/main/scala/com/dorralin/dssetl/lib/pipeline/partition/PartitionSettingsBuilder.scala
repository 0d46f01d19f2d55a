/*
 * Assembles a PartitionSettings object through an immutable builder whose type parameter records
 * at compile time which required values were given. Each setter returns a copy with one field
 * wrapped in Option, converting Java lists and maps to Scala arrays and maps. The setters for
 * target, type, fractions and column names also add a marker trait to the type parameter. build
 * compiles only once the target and type markers are present, buildSettings skips that check, and
 * both copy every set field onto a new PartitionSettings.
 */
package com.dorralin.dssetl.lib.pipeline.partition

import java.util

import scala.annotation.implicitNotFound
import scala.collection.JavaConverters._

/**
 * Both factories start a chain carrying only the Empty marker, which build also requires, so
 * either start point can reach build once target and type are set.
 */
object PartitionSettingsBuilder {
  def apply(): PartitionSettingsBuilder[Parameter.Empty] =
    new PartitionSettingsBuilder[Parameter.Empty]()
  def create(): PartitionSettingsBuilder[Parameter.Empty] =
    new PartitionSettingsBuilder[Parameter.Empty]()

  /**
   * Phantom markers are never instantiated; they only appear in the builder's type parameter,
   * intersected as marker-adding setters are called.
   */
  sealed trait Parameter
  object Parameter {
    sealed trait Empty extends Parameter
    sealed trait Target extends Parameter
    sealed trait Type extends Parameter
    sealed trait PartitioningFractions extends Parameter
    sealed trait ColumnNames extends Parameter
  }

}

/**
 * Every field starts as None, and a None field is never passed to PartitionSettings at build time.
 */
case class PartitionSettingsBuilder[P <: PartitionSettingsBuilder.Parameter] private (
  target: Option[String] = None,
  partitioningType: Option[String] = None,
  partitioningColumnName: Option[String] = None,
  partitioningFractions: Option[Array[Double]] = None,
  partitioningSeed: Option[Long] = None,
  partitioningOutputColumns: Option[Array[String]] = None,
  partitionPreservedColumns: Option[Array[String]] = None,
  nullValue: Option[String] = None,
  columnNames: Option[Array[String]] = None,
  convertedNames: Option[Map[String, String]] = None,
  conversionTypes: Option[Map[String, String]] = None,
  conversionInfo: Option[Map[String, String]] = None,
  rowIndexColumnName: Option[String] = None,
  targetClassColumnName: Option[String] = None,
  maxClassCardinality: Option[Long] = None,
  sampleWeightColumnName: Option[String] = None,
  smartDownSampleRate: Option[Double] = None,
  columnExpressions: Option[Map[String, String]] = None
) {
  import PartitionSettingsBuilder._

  /**
   * Option(target) turns a null argument into None, yet the Target marker is still added to the
   * type.
   */
  def setTarget(target: String): PartitionSettingsBuilder[P with Parameter.Target] =
    copy(target = Option(target))
  def setPartitioningType(partitioningType: String): PartitionSettingsBuilder[P with Parameter.Type] =
    copy(partitioningType = Option(partitioningType))
  /**
   * Setters that add no marker keep P unchanged, so they can be called anywhere in the chain
   * without affecting whether build compiles; calling any setter again replaces the earlier value.
   */
  def setPartitioningColumnName(partitioningColumnName: String): PartitionSettingsBuilder[P] =
    copy(partitioningColumnName = Option(partitioningColumnName))
  def setPartitioningFractions(partitioningFractions: util.List[Double]): PartitionSettingsBuilder[P with Parameter.PartitioningFractions] =
    copy(partitioningFractions = Option(partitioningFractions.asScala.toArray))
  /**
   * Option of a Long is always Some, so once called the seed is always passed on.
   */
  def setPartitioningSeed(partitioningSeed: Long): PartitionSettingsBuilder[P] =
    copy(partitioningSeed = Option(partitioningSeed))
  def setPartitioningOutputColumns(partitioningOutputColumns: util.List[String]): PartitionSettingsBuilder[P] =
    copy(partitioningOutputColumns = Option(partitioningOutputColumns.asScala.toArray))
  def setPartitionPreservedColumns(partitionPreservedColumns: util.List[String]): PartitionSettingsBuilder[P] =
    copy(partitionPreservedColumns = Option(partitionPreservedColumns.asScala.toArray))
  def setNullValue(nullValue: String): PartitionSettingsBuilder[P] =
    copy(nullValue = Option(nullValue))
  def setColumnNames(columnNames: util.List[String]): PartitionSettingsBuilder[P with Parameter.ColumnNames] =
    copy(columnNames = Option(columnNames.asScala.toArray))
  /**
   * All three maps are replaced together, and an omitted argument defaults to an empty HashMap:
   * setConversions(names) sets conversionTypes and conversionInfo to empty maps rather than
   * leaving them None, and those empty maps then reach PartitionSettings.
   */
  def setConversions(
    convertedNames: util.Map[String, String] = new util.HashMap[String, String](),
    conversionTypes: util.Map[String, String] = new util.HashMap[String, String](),
    conversionInfo: util.Map[String, String] = new util.HashMap[String, String]()): PartitionSettingsBuilder[P] = {
    copy(
      convertedNames = Option(convertedNames.asScala.toMap),
      conversionTypes = Option(conversionTypes.asScala.toMap),
      conversionInfo = Option(conversionInfo.asScala.toMap)
    )
  }
  def setRowIndexColumnName(rowIndexColumnName: String): PartitionSettingsBuilder[P] =
    copy(rowIndexColumnName = Option(rowIndexColumnName))
  def setTargetClassColumnName(targetClassColumnName: String): PartitionSettingsBuilder[P] =
    copy(targetClassColumnName = Option(targetClassColumnName))
  def setMaxClassCardinality(maxClassCardinality: Long): PartitionSettingsBuilder[P] =
    copy(maxClassCardinality = Option(maxClassCardinality))
  def setSampleWeightColumnName(sampleWeightColumnName: String): PartitionSettingsBuilder[P] =
    copy(sampleWeightColumnName = Option(sampleWeightColumnName))
  def setSmartDownSampleRate(smartDownSampleRate: Double): PartitionSettingsBuilder[P] =
    copy(smartDownSampleRate = Option(smartDownSampleRate))
  def setColumnExpressions(columnExpressions: util.Map[String, String]): PartitionSettingsBuilder[P] =
    copy(columnExpressions = Option(columnExpressions.asScala.toMap))

  /**
   * Compiles only when P holds Empty, Target and Type, in any order, with or without the markers
   * that setPartitioningFractions and setColumnNames add.
   */
  @implicitNotFound("You must at least set target and type")
  def build(implicit ev: P <:< (Parameter.Empty with Parameter.Target with Parameter.Type)): PartitionSettings = buildInternal

  /**
   * Has no evidence parameter, so it compiles for any P; create().buildSettings() returns a
   * PartitionSettings with no field set.
   */
  def buildSettings(): PartitionSettings = buildInternal()

  /**
   * Creates a fresh PartitionSettings on each call, so one builder can be built repeatedly.
   */
  private def buildInternal(): PartitionSettings = {
    val settings = new PartitionSettings
    target.foreach(settings.setTarget)
    partitioningType.foreach(settings.setPartitioningType)
    partitioningColumnName.foreach(settings.setPartitioningColumnName)
    // Each array becomes a new Java list here, so a returned PartitionSettings shares no list
    // object with the builder or with other builds.
    partitioningFractions.foreach(x => settings.setPartitioningFractions(x.toList.asJava))
    partitioningSeed.foreach(settings.setPartitioningSeed)
    partitioningOutputColumns.foreach(x => settings.setPartitioningOutputColumns(x.toList.asJava))
    partitionPreservedColumns.foreach(x => settings.setPartitionPreservedColumns(x.toList.asJava))
    nullValue.foreach(settings.setNullValue)
    columnNames.foreach(x => settings.setColumnNames(x.toList.asJava))
    convertedNames.foreach(x => settings.setConvertedNames(x.asJava))
    conversionTypes.foreach(x => settings.setConversionTypes(x.asJava))
    conversionInfo.foreach(x => settings.setConversionInfo(x.asJava))
    rowIndexColumnName.foreach(settings.setRowIndexColumnName)
    targetClassColumnName.foreach(settings.setTargetClassColumnName)
    maxClassCardinality.foreach(settings.setMaxClassCardinality)
    sampleWeightColumnName.foreach(settings.setSampleWeightColumnName)
    smartDownSampleRate.foreach(settings.setSmartDownsampleRate)
    columnExpressions.foreach(x => settings.setColumnExpressions(x.asJava))
    settings
  }

}
