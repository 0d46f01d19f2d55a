/*
 * Checks that neither the sample-weight column name nor any column-expression key already names a
 * dataset column. The for-comprehension over Try runs the checks in order and stops at the first
 * Failure, which carries a DssPipelineCommonException.
 */
package com.dorralin.dssetl.lib.pipeline.partition.utils

import com.dorralin.dssetl.lib.exceptions.pipeline.DssPipelineCommonException
import com.dorralin.dssetl.lib.pipeline.partition.PartitionSettings

import scala.util.{Failure, Success, Try}
import scala.collection.JavaConverters._

object PartitioningPipelineValidator {

  def validate(settings: PartitionSettings): Try[Unit] = {
    for {
      _ <- validateSampleWeightColumnName(settings)
      _ <- validateColumnExpressions(settings)
    } yield ()
  }

  private def validateSampleWeightColumnName(settings: PartitionSettings): Try[Unit] = {
    if (settings.columnNames contains settings.sampleWeightColumnName) {
      Failure(
        new DssPipelineCommonException(
          s"Column name '${settings.sampleWeightColumnName}' " +
            s"is already exists in dataset."
        )
      )
    } else {
      Success(Unit)
    }
  }

  private def validateColumnExpressions(settings: PartitionSettings): Try[Unit] = {
    // Any exception while reading the expression keys counts as no expressions; the first key that
    // matches an existing column is reported.
    Try {
      settings.columnExpressions.asScala.keys.toList
    }.getOrElse(Seq.empty[String]).find(settings.columnNames.contains(_)) match {
      case Some(name) =>
        Failure(
          new DssPipelineCommonException(
            s"Column name '$name' " +
              s"is already exists in dataset."
          )
        )
      case None => Success(Unit)
    }
  }

}
