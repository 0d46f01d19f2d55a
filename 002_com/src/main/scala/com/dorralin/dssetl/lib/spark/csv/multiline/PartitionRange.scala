package com.dorralin.dssetl.lib.spark.csv.multiline

import spray.json.{DefaultJsonProtocol, RootJsonFormat}

/**
 * The bytes [start, end) of the dataset that partition index reads; both ends fall on record
 * boundaries.
 */
case class PartitionRange(index: Int, start: Position, end: Position)

object PartitionRangesProtocol extends DefaultJsonProtocol {
  implicit val partitionRangeFormat: RootJsonFormat[PartitionRange] = jsonFormat3(PartitionRange)
}
