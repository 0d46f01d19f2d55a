package com.dorralin.dssetl.lib.utils.partitioner

import scala.collection.Map
import scala.util.Random
import org.apache.spark.sql.functions.udf
import org.apache.spark.sql.{functions => f, _}
import com.dorralin.dssetl.lib.utils.HashingUtils
import com.dorralin.dssetl.lib.utils.dataset.DatasetUtils

object PartitionerUtils {
  type FoldOffsets = Map[String, Map[Int, Double]]

  // when downsampling, scale every fold's ratio by the downsample rate and add one virtual fold
  // (numbered after the largest existing fold) that takes the remaining share of the unit range
  def truncateFoldsToVirtual(foldRatios: Map[Int, Double],
                             smartDownsampleRate: Double): Map[Int, Double] = {
    // At a rate of 1.0 or more no virtual fold is added and the ratios are returned unchanged.
    if (smartDownsampleRate < 1.0) {
      // The virtual fold is the largest fold id plus one, e.g. {0: 0.5, 1: 0.5} at rate 0.4 gives
      // {0: 0.2, 1: 0.2, 2: 0.6}; an empty map throws here.
      val virtualDataset = foldRatios.keys.max + 1
      foldRatios.mapValues(_ * smartDownsampleRate) ++ List((virtualDataset, 1 - smartDownsampleRate))
    } else {
      foldRatios
    }
  }

    /**
     * When downsampling, put 1 in the weight column of every row whose fold column holds the
     * discarded fold id; all other rows keep their weight. The fold column itself is not changed.
     */
  def handleDiscardedWeight(df: DataFrame,
                            discardedFoldId: Int,
                            smartDownsampleRate: Double,
                            foldColumnName: String,
                            weightColumnName: Option[String]): DataFrame = {
    if (smartDownsampleRate < 1) {
      weightColumnName match {
        case Some(weightName) =>
          df.withColumn(weightName,
            f.when(f.col(foldColumnName) === discardedFoldId, 1)
            .otherwise(f.col(weightName)))
        case None =>
          // do nothing since we were not sent a weight column to write to
          df
      }
    } else {
        // do nothing since we are not downsampling
      df
    }
  }

  // create a UDF used for convert the intermediate randomness column into the final partitioningColumn
  // The created UDF takes a random value in the range [0-1) and a class label, and returns the dataset code
  // used to identify what number in the range of 0 to (# of folds) maps onto which dataset
  def makeFindDatasetFunc(foldBounds: Map[String, List[Bound]]) = {
    udf((randVal: Double, targetVal: String) => findDataset(foldBounds, randVal, targetVal))
  }

  // identify which dataset a record belongs in, based on the random val, the class, and the allocation mapp
  private def findDataset(foldBounds: Map[String, List[Bound]], rand: Double, target: String): FoldIndex = {
    // Labels with no entry of their own use the default key's bounds, and a value matching no
    // bound gets fold 0; if the default key is also absent, the lookup throws.
    foldBounds.getOrElse(target, foldBounds(Partitioner.DefaultFoldReduceKey)).find(bound =>
      rand >= bound.left && rand < bound.right
    ).map(_.dataset).getOrElse(0)
  }

  /**
    * Given the mapping from class label -> target fold -> portion of fold,
    * create non-overlapping and ordered sets of ranges of the unit interval
    * for each class label, to be used as a lookup to allocate rows.
    */

  private def getBounds(foldRatios: Map[String, Map[Int, Double]]): Map[String, List[Bound]] = {
    foldRatios.mapValues { ratioMap =>
      // Ratios accumulate in map iteration order from a zero-width start, e.g. {1: 0.2, 2: 0.8}
      // gives Bound(1,0,0.2) and Bound(2,0.2,1.0), before the seed bound is dropped.
      ratioMap.foldLeft(Array(Bound(0, 0, 0))) { case (bounds, (destDs, ratio)) =>
        val bound = bounds.last
        bounds :+ Bound(destDs, bound.right, bound.right + ratio)
      }
    }.mapValues { eachFoldsRatioSums =>
        // make the max bin's right boundary ever so slightly greater than 1.0
        val lastBound = eachFoldsRatioSums.last
        // Summed ratios can fall just short of 1.0 from floating-point rounding, so without
        // widening, values near the top would match no bound and fall to fold 0.
        eachFoldsRatioSums(eachFoldsRatioSums.length - 1) = lastBound.copy(right = lastBound.right + 0.0001)
      // remove the 0,0,0 tuple (in the original 0th position), which was just a place to start the fold.
        eachFoldsRatioSums.tail.toList
      }
  }

    // Decorate the dataframe with the partition column holding the final fold allocation of each row,
    // computed from a temporary random column (a hash of the row index) that is dropped afterwards.
    // foldRatios: specifies, per class label, the proportions of rows to allocate into each fold
    // rows whose random value falls outside every fold's range get fold 0
  def decoratePartitionCols(df: DataFrame,
                            foldRatios: FoldOffsets,
                            partitionColumnName: String,
                            targetColName: String,
                            rowIndexColumnName: String,
                            seed: Long): DataFrame = {
    // create a random column that will be used as the seed for partitioning and sampling
    val randomnessColumnName = DatasetUtils.ensureUniqueColName("randgen", df)

    // create a function that bins the unit range; map(identity) turns the lazy mapValues view into a plain map
    val func = makeFindDatasetFunc(getBounds(foldRatios).map(identity))

    // Hashing the row index with the seed makes each row's fold repeatable for the same seed and
    // index.
    df.withColumn(randomnessColumnName, HashingUtils.unitRangeHash(seed)(f.col(rowIndexColumnName)))
      .withColumn(partitionColumnName, func(f.col(randomnessColumnName), f.col(targetColName)))
      .drop(randomnessColumnName)
  }

  def decoratePartitionColsEven(df: DataFrame,
                                foldRatios: Map[Int, Double],
                                partitionColumnName: String,
                                targetColName: String,
                                rowIndexColumnName: String,
                                seed: Long): DataFrame = {
    decoratePartitionCols(df,
      Map(Partitioner.DefaultFoldReduceKey -> foldRatios),
        partitionColumnName,
        targetColName,
        rowIndexColumnName,
        seed)
  }

  /**
    * pickKeys returns the keys of the recipients, or the keys of the donors when there are no recipients.
    */

  /**
    * planMoves is a recursive function that takes counts from the donor bins, in order,
    * until the needy bin has received the needed count.
    * @param donorCounts: a mapping of fold number to count of available elements bubbling up from an earlier plan
    * @param need: a tuple of a fold number and the count which is needed for it
    * @return an updated pool of available counts and a plan of fold, count moves
    */

  private def planMoves(donorCounts: Map[Int, Long], need: (Int, Long)): (Map[Int, Long], Seq[Move]) = {
    donorCounts.headOption match {
      case Some((i, l)) =>
        val (needyFold, neededCount) = need
        // Donors are drained in map order; if they run out first, the rest of the need gets no
        // move.
        if (neededCount < l) {
          (Map((i, l - neededCount)) ++ donorCounts.tail, Seq(Move(i, needyFold, neededCount)))
        } else if (neededCount == l) {
          (donorCounts.tail, Seq(Move(i, needyFold, neededCount)))
        } else {
          val deficitCount = neededCount - l
          val move = Move(i, needyFold, l )
          val (map, seq) = planMoves(donorCounts.tail, (needyFold, deficitCount))
          (map, Seq(move) ++ seq)
        }
      case _ =>
        (donorCounts, Seq.empty[Move])
    }
  }

  private def pickKeys(donors: Map[Int, Long], recipients: Map[Int, Long]): Iterable[Int] = {
    if (recipients.isEmpty) donors.keys else recipients.keys
  }

  /**
    * given bins to contract and bins to grow, plan moves that fill the needs of the growables
    * from the excess counts of the shrinkables; whatever excess is left is moved one item at a time
    * to folds drawn in shuffled order from the recipients (or the donors if there are no recipients)
    * @param donors: a map of indices to counts for bins that have more than desired, whose items could be moved elsewhere
    * @param recipients: a map of indices to counts for bins that have need to be made up with items from over full bins
    * @return a sequence of Move(from, to, count) objects, which prescribe which adjustments to make
    */

  def getMoves(donors: Map[Int, Long], recipients: Map[Int, Long], seed: Long): Seq[Move] = {
    val (acc, moves) = recipients.foldLeft {
      // start from the donor counts, which each planned move reduces, and no moves yet
      (donors, Seq.empty[Move] )
    } { (donorAccum: (Map[Int, Long], Seq[Move]), need: (Int, Long)) =>
      val shrinkables = donorAccum._1
      val (newDonors, newMoves) = planMoves(shrinkables, need)
      (newDonors, donorAccum._2 ++ newMoves)
    }
    // This is the total count left unspent in the donors after every recipient's need is planned.
    val missing = acc.map(_._2).sum.toInt
    // Keys are cycled to give one target per leftover item, e.g. 5 leftovers with recipients {1,
    // 2} give 1, 2, 1, 2, 1 before shuffling.
    val fillOrder = Stream.continually(pickKeys(donors, recipients)).flatten.take(missing).toList

    // The same seed always gives the same shuffle, so repeated runs plan the same moves.
    val rnd = new Random(seed)
    val shuffledFolds = rnd.shuffle(fillOrder)

    // Each leftover count is expanded into single-item entries so the items can be spread across
    // different folds.
    val leftoverItems = acc.map{ case(donorFold: Int, overage: Long) =>
      donorFold -> (donorFold, overage)
    }.mapValues { case(donorFold, excess) =>
      List.fill(excess.toInt)((donorFold, 1))
    }.toList.flatMap(_._2)

    // Each item goes to the next shuffled fold; when donor keys are used, an item may be moved
    // back to its own fold.
    val (newMoves, _) = leftoverItems.foldLeft((moves, shuffledFolds)) {
      case ((moves: Seq[Move], targetFolds: List[Int]), (fromFold: Int, count: Int )) =>
        (moves :+ Move(fromFold, targetFolds.headOption.getOrElse(fromFold), count), targetFolds.tail)
    }

    newMoves
  }
  
}
