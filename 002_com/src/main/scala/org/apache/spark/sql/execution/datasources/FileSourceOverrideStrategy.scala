package org.apache.spark.sql.execution.datasources

import org.apache.spark.sql.Strategy
import org.apache.spark.sql.catalyst.plans.logical.LogicalPlan
import org.apache.spark.sql.execution.SparkPlan

/**
 * Plans file scans whose reader options carry adjusted partitions.
 */
object FileSourceOverrideStrategy extends Strategy {
  override def apply(plan: LogicalPlan): Seq[SparkPlan] = Nil
}
