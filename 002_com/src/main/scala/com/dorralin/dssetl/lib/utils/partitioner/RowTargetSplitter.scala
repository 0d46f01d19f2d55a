package com.dorralin.dssetl.lib.utils.partitioner

import com.dorralin.dssetl.lib.utils.BinaryProblemType
import org.apache.spark.sql.DataFrame
import org.apache.spark.sql.functions.{col, udf}

/*
 Utility class to split a target into majority and minority classes.
 Split is performed by adding two columns: a weight column and a class column.
 */
@SerialVersionUID(1L)
class RowTargetSplitter(problemType: BinaryProblemType,
                        smartDownsampleRate: Double) extends Serializable {
  private def getWeights: SplitWeights = {
    val majorityCount = problemType.majorityCount
    val minorityCount = problemType.minorityCount
    val adjustSplitRate = RowTargetSplitter.adjustSplitRate(smartDownsampleRate, minorityCount, majorityCount)

    val majorityAdjCount = majorityCount * adjustSplitRate
    val minorityAdjCount = minorityCount

    val minWeight: Double = 1.0
    // Majority rows stand for the rows dropped; a rate of 0.2 gives weight 5.
    val majWeight: Double = 1.0 / adjustSplitRate
    val minValue: Option[Any] = problemType.minorityClass
    val majValue: Any = problemType.majorityClass

    // Clamping keeps this from firing when both counts are positive; a zero majority count does
    // reach it.
    if (majorityAdjCount < minorityAdjCount) {
      throw new DssSmartDownsampleRatioException("The majority class is smaller than the minority class after downsampling.")
    }
    SplitWeights(majValue, minWeight, majWeight, minValue)
  }

  private def makeWeightColUDF(weights: SplitWeights) = {
    // Any value isMajority rejects gets the minority weight.
    udf((target: Any) =>
      if (problemType.isMajority(target)) weights.majWeight else weights.minWeight
    )
  }

  private def makeClassColUDF() = {
    udf((target: Any) =>
      (if (problemType.isMajority(target)) TargetClass.MAJORITY else TargetClass.MINORITY) toString
    )
  }

  /*
    Compute weights for majority and minority classes and add them, together with the class, as columns
   */
  def process(dataset: DataFrame, target: TargetName, weightColumn: String, classColumn: String): SplitResult = {
    // Weights are computed once and captured in the UDF closures, so this class must stay
    // Serializable.
    val weights = getWeights
    val ds = dataset
      .withColumn(weightColumn, makeWeightColUDF(weights)(col(target)))
      .withColumn(classColumn, makeClassColUDF()(col(target)))

    SplitResult(ds, weights)
  }
}

private[partitioner] case class SplitWeights(majValue: Any,
                                             minWeight: Double,
                                             majWeight: Double,
                                             minValue: Option[Any] = None)

/**
  *
  * @param dataset - updated dataset
  * @param weights - weights used for split
  */
private[partitioner] case class SplitResult(dataset: DataFrame, weights: SplitWeights)

object RowTargetSplitter extends Serializable {
  /**
   * Clamps the rate to [minCount / majCount, 1], so the majority side never shrinks below the
   * minority count. Example: rate 0.1, 200 minority, 1000 majority gives max(0.1, 0.2) = 0.2.
   */
  def adjustSplitRate(downsampleRate: Double, minCount: Long, majCount: Long): Double = {
    // A zero count returns the rate unchanged, which also avoids dividing by zero.
    if(minCount == 0 || majCount == 0) {
      return downsampleRate
    }
    // get a lower bound for the downsample rate
    val lowerBound = math.max(downsampleRate,  minCount.toDouble / majCount)
    math.min(1.0, lowerBound)
  }
}
