package com.dorralin.dssetl.lib.pipeline.partition

/**
  * Enumerate the fractional data types that the Partitioner Node supports
  * @param name The name used to represent the fraction type
  * @param index The position of the fraction type in the partition order
  */
sealed abstract case class PartitionType(name: String, index: Int)

/**
 * Sealed, so Training (index 0) and Validation (index 1) are the only partition types.
 */
object PartitionType {
  object Training extends PartitionType("training", index = 0)
  object Validation extends PartitionType("validation", index = 1)
}
