/*
 * Holds shared type aliases, partition and merge result records, error types and a two-value
 * target class enumeration for the partitioner code. PartitionParams carries a partition spec with
 * its ordered column list and row count, and can re-key the spec by source column names or render
 * a spec as a string key.
 */
package com.dorralin.dssetl.lib.utils

import com.dorralin.dssetl.lib.exceptions.DssGraphException
import com.dorralin.dssetl.common.utils.ParameterTypeEnumeration
import com.dorralin.error_codes.ETL
import org.apache.spark.sql.catalyst.catalog.CatalogTypes.TablePartitionSpec

package object partitioner {

  type FoldIndex = Int
  type TargetName = String
  type PartitionIndex = Int
  type FoldLabel = Int
  type FoldRatios = scala.collection.Map[Int, Double]

  case class PartitionParams(spec: TablePartitionSpec, columns: Array[String], rows: Long) {
    def specWithSourceColumns(virtualToSource: Map[String, String]) =
      // Each listed column is translated through virtualToSource and its value is read from spec,
      // so a column missing from either map throws NoSuchElementException; for example, columns
      // ("v"), mapping v->src and spec v->1 give src->1.
      columns.map(column => virtualToSource(column) -> spec(column)).toMap
  }

  object PartitionParams {
    def partitionsAsKey(partitions: TablePartitionSpec) =
      // Pairs are joined in the map's iteration order, so a map holding a->1 then b->2 yields
      // "a=1,b=2".
      partitions.map { case (key, value) => s"${key}=$value" }.mkString(",")
  }

  case class MergedFile(path: String, checksum: String, bytes: Long)
  case class MergedResult(path: String,
                          checksum: String,
                          bytes: Long,
                          rows: Long,
                          partitions: TablePartitionSpec = Map.empty)
  case class DssMergeFilesException(msg: String) extends DssGraphException(msg, ETL.OPERATION_FAILED, Map("operation" -> msg))
  case class DssProblemTypeException(msg: String) extends DssGraphException(msg, ETL.DETECTION_FAILED, Map("path" -> "", "reason" -> msg))
  case class DssSmartDownsampleRatioException(msg: String) extends DssGraphException(msg, ETL.OPERATION_FAILED, Map("operation" -> msg))

  object TargetClass extends Enumeration with ParameterTypeEnumeration {
    type TargetClass = Value
    val MAJORITY, MINORITY = Value
  }
}
