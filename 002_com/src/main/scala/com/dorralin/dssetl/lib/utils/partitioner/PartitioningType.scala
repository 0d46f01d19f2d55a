/*
 * Lists the partitioning methods that Partitioner recognises by name, though it rejects USER.
 */
package com.dorralin.dssetl.lib.utils.partitioner

import com.dorralin.dssetl.common.utils.ParameterTypeEnumeration

object PartitioningType extends Enumeration with ParameterTypeEnumeration {
  type PartitioningType = Value
  val RANDOM, STRATIFIED, USER = Value
}
