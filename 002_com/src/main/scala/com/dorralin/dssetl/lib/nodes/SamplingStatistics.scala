/*
 * Holds the outcome of one sampling run, namely class weights, record counts, optional class
 * values and counts, and the problem type, which SamplerProcessorNode turns into its single
 * sample-info row.
 */
package com.dorralin.dssetl.lib.nodes

import org.apache.commons.lang3.StringUtils

@SuppressWarnings(Array("org.wartremover.warts.Null"))
case class SamplingStatistics(
  majWeight: Double,
  minWeight: Option[Double],
  scaleoutMajWeight: Option[Double],
  scaleoutMinWeight: Option[Double],
  numOfSampledRecords: Long,
  numOfScaleoutRecords: Long,
  totalNumOfRecords: Long,
  majValue: Option[Any] = None,
  minValue: Option[Any] = None,
  majCount: Option[Long] = None,
  minCount: Option[Long] = None,
  sampleMajCount: Option[Long] = None,
  sampleMinCount: Option[Long] = None,
  problemType: String = StringUtils.EMPTY)
