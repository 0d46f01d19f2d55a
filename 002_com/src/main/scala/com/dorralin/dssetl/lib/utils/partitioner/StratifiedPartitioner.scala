package com.dorralin.dssetl.lib.utils.partitioner

import scala.collection.JavaConverters._

import org.apache.spark.sql.functions.{broadcast, col, lit, monotonically_increasing_id}
import org.apache.spark.sql.{DataFrame, Row}

import com.dorralin.dssetl.lib.utils.ProblemType
import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils.ensureUniqueColName
import com.dorralin.dssetl.lib.utils.partitioner.Partitioner._
import com.dorralin.dssetl.lib.utils.partitioner.PartitionerUtils._

class StratifiedPartitioner(val partitionColumnName: String, val seed: Long) extends Serializable {
  // Problem type hint; only a binary hint is accepted for stratified partitioning
  var problemTypeHint: Option[String] = None
  // If provided, rows that do not fit into the allocated folds, will be populated in this column
  var weightColumnName: Option[String] = None

  private def getSplitDFMap(df: DataFrame, foldKeys: Iterable[Int]) = {
    foldKeys.map{foldId =>
      (foldId, df.filter(col(partitionColumnName) === lit(foldId)))
    }.toMap
  }

  private def getDistributionDiff(df: DataFrame, targetFractions: collection.Map[String, Double],
                          total: Long, foldRatios: collection.Map[String, collection.Map[Int, Double]],
                          target: String) = {
    val spark = df.sparkSession
    import spark.implicits._
    val assignedStats = df.groupBy(target, partitionColumnName)
      .count()
      .map(r => ((r.get(0).toString, r.getInt(1)), r.getLong(2)))
      .collect().toMap

    // Expected count is floor(ratio * class count), in decimals, so 0.7 of 160 rows gives 112; e.g.
    // 1000 rows, class fraction 0.3, fold ratio 0.2 gives 60. The diff is assigned minus expected,
    // so positive means surplus.
    targetFractions.flatMap{case (s, fractionTarget) =>
      // Classes other than the majority class fall back to the DefaultFoldReduceKey ratios, the
      // untruncated foldRatios.
      foldRatios.getOrElse(s, foldRatios(DefaultFoldReduceKey))
        .map{case (i, d) => ((s, i), (BigDecimal(d) * math.round(fractionTarget * total)).toInt)}
    }
      .map{case (key, i) => (key, assignedStats.getOrElse(key, 0L) - i)}
  }

  private def getTargetMoves(distributionDiff: collection.Map[(String, Int), Long]) =
    // Per target class, folds with surplus (diff >= 0) are separated from folds with a shortfall,
    // whose diffs are made positive before moves are planned.
    distributionDiff.groupBy(_._1._1)
      .map{case (s, m) => (s, m.map{case ((_, i), l) => (i, l)})}
      .mapValues(_.partition(_._2 >= 0))
      .mapValues{case (donors, recipients) => (donors, recipients.mapValues(v => math.abs(v)))}
      .mapValues{case (donors, recipients) => getMoves(donors, recipients, seed)}

  private def makeRecipientList(moves: collection.Map[String, Seq[Move]],
                                donorsMap: collection.Map[(String, Int), Array[Row]]) = {
    moves.flatMap{case (target, seq) =>
      // The donor map is carried through the fold, so a later move from the same target and fold
      // takes only rows not already moved.
      seq.foldLeft((donorsMap, Array[Row]())){case ((map, acc), move) =>
        val key = (target, move.from)
        // Throws if no donor entry exists for this target and source fold.
        val (taken, remaining) = map(key).splitAt(move.count.toInt)
        val updatedDonors = map + (key -> remaining)
        val moved = taken.map(row =>
          Row.fromSeq(row.toSeq.updated(row.fieldIndex(partitionColumnName), move.to)))
        (updatedDonors, acc ++ moved)
      }._2
    }
      .toList.asJava
  }

  private def makeDonorsMap(distributionDiff: collection.Map[(String, Int), Long],
                            dataframes: collection.Map[Int, DataFrame], target: String) = {
    // Only surplus folds donate; each gives up to its surplus count of rows of that class.
    distributionDiff.filter(_._2 >= 0)
      .map{case ((s, i), l) =>
        ((s, i), dataframes(i).filter(col(target) === s).take(math.abs(l.toInt)))}
  }

  /** Redistribute the rows across multiple folds according to the foldRatios
    * in a stratified manner, so that the target ratio in each fold is maintained
    *
    * @param dfInput the dataframe to be partitioned
    * @param target the name of the target column
    * @param rowIndexColumnName the name of an integer column with row indices (unique within partition)
    * @param foldRatios a map from fold index to ratio, the ratios should sum up to 1.0
    * @param smartDownsampleRate how much the majority class should be under-sampled
    *                            1.0 means no under-sampling is done
    * @return a data frame with a new column added, where an integer fold index is assigned to each row
    */
  def partitionDataFrame(dfInput: DataFrame, target: String, rowIndexColumnName: String, foldRatios: FoldRatios,
                         smartDownsampleRate: Double = 1.0): DataFrame = {

    val session = dfInput.sparkSession

    val uuidColumnName = ensureUniqueColName("UUID", dfInput)
    // These ids are unique but not consecutive; they serve only as a join key, kept fixed by the checkpoint.
    val dataset = dfInput.withColumn(uuidColumnName, monotonically_increasing_id).localCheckpoint()
    // An absent hint is accepted; a non-binary hint is rejected.
    problemTypeHint match {
      case Some(hint) if ProblemType.isHintBinary(hint) => // expected outcome
      case Some(hint) if !ProblemType.isHintBinary(hint) =>
        throw new DssProblemTypeException(s"Stratified partitioning can not be applied when problem type hint is $hint")
      case None => // stay quiet
    }

    val targetColumnStats = ProblemType.getTargetColumnStats(dataset, target)
    val problemType = ProblemType.detect(targetColumnStats, 2L).toBinaryProblemType
    val majorityClass = problemType.majorityClass.toString
    val total = problemType.majorityCount + problemType.minorityCount

    // for stratified partitioning, smart downsampling affects majority class only
    val adjustSplitRate = RowTargetSplitter.adjustSplitRate(
      smartDownsampleRate,
      problemType.minorityCount,
      problemType.majorityCount)
    val truncatedFoldRatios = truncateFoldsToVirtual(foldRatios, adjustSplitRate)
    // Only the majority class uses the downsampled (truncated) fold ratios.
    val extendedFoldRatios = collection.Map(majorityClass -> truncatedFoldRatios, DefaultFoldReduceKey -> foldRatios)

    val targetFractions = targetColumnStats.map{case (o, l) => (o.toString, l.toDouble / total) }

    // Assign folds randomly, but in a stratified manner, according to the target distribution
    val dfWithPseudoFolds = decoratePartitionCols(dataset, extendedFoldRatios, partitionColumnName, target,
      rowIndexColumnName, seed)

    // the distributionDiff is expressed as the difference between target distribution in the DF
    // versus the distribution we want to have after splitting
    val distributionDiff = getDistributionDiff(dfWithPseudoFolds, targetFractions, total, extendedFoldRatios, target)
    val dataframesToReshuffle = getSplitDFMap(dfWithPseudoFolds, truncatedFoldRatios.keys)

    val targetMoves = getTargetMoves(distributionDiff)
    val donorsMap = makeDonorsMap(distributionDiff, dataframesToReshuffle, target)

    val donors = session.createDataFrame(donorsMap
      .flatMap{case (_, rows) => rows}.toList.asJava, dfWithPseudoFolds.schema)
    val recipients = session.createDataFrame(makeRecipientList(targetMoves, donorsMap), dfWithPseudoFolds.schema)

    // Donor rows are removed by their per-row id and re-added from the recipients with their new
    // fold, so each moved row appears once; the id is dropped only after this union.
    val dfReassigned = dfWithPseudoFolds.join(broadcast(donors), Seq(uuidColumnName), "leftanti")
      .unionByName(recipients).drop(uuidColumnName)

    handleDiscardedWeight(dfReassigned,
      truncatedFoldRatios.keys.max,
      adjustSplitRate,
      partitionColumnName,
      weightColumnName)
  }

  def withProblemTypeHint(problemTypeHint: String): this.type = {
    this.problemTypeHint = Some(problemTypeHint)
    this
  }

  /** If provided, rows that do not fit into the allocated folds, will be populated in this column */
  def withWeightColumnName(weightColumnName: String): this.type = {
    this.weightColumnName = Some(weightColumnName)
    this
  }
}

object StratifiedPartitioner {
  def apply(partitionColumnName: String, seed: Long) = new StratifiedPartitioner(partitionColumnName, seed)
}
