package com.dorralin.dssetl.lib.spark.csv.multiline.fsm

import java.util.concurrent.atomic.AtomicLong

import com.dorralin.dssetl.lib.spark.csv.multiline.{MultilineAdjustSettings, PartitionRange, Position}

import scala.collection.immutable.HashSet
import scala.collection.mutable.{ArrayBuffer, HashMap}
import org.apache.spark.rdd.RDD

class FSM(val settings: MultilineAdjustSettings) extends Serializable {

  def isCustom: Boolean = settings.isCustomEscape

  private var lastSeenEnd: Long = 0

  def getLastSeenEnd: Long = lastSeenEnd

  def setLastSeenEnd(lastSeenEnd: Long): Unit = {
    this.lastSeenEnd = lastSeenEnd
  }

  /**
   * Checks are tried in this order and only the first match processes the byte; if none matches,
   * the byte is ordinary: it ends an escape, and leaves any other state unchanged.
   */
  def handleState(state: FSMState, sym: Byte, pos: Position): FSMState = (
    Seq(
      QuoteCheck,
      QuoteEscapeCheck,
      RecSepCheck
    )
      find(_.check(this, state, sym))
      map(_.process(this, state, sym, pos))
      getOrElse (if (state == InQuoteEscape) InQuotedField else state)
    )

  /**
   * InQuoteEscape is a possible start state only when a custom escape is set.
   */
  private val states: Array[FSMState] = isCustom match {
    case true => Array(InRecord, InQuotedField, InQuoteEscape, EndRecord)
    case _ => Array(InRecord, InQuotedField, EndRecord)
  }

  /**
    * Processing RDD with multiline csv, checking for line
    * separator positions.
    *
    * @param rdd - data od mutliline csv
    * @return - ranges of partitions, present them as sequence of
    *         offsets in whole dataset. This will place proper bounds
    *         to records.
    */
  def processParallel(rdd: RDD[Array[Byte]], ranges: Array[Long]): Array[PartitionRange] = {
    decorateRanges(
      decoratePartitionStates(
        rdd.mapPartitionsWithIndex({ case (partition, iterator) =>
          // The true start state of a partition is unknown until the previous one is done, so each
          // possible start state gets its own FSM and lastSeenEnd.
          val fsms = Array.fill(states.length)(new FSM(this.settings))
          /**
            * mutable state here
            */
          val tuples = states.zip(fsms)

          /**
            * this range is used to calculate symbol offset in dataset
            * we need this parameter to calculate pointer to two type of symbol:
            * symbol after which some end of line starts, so it means virtual pointer to record start
            * and symbol before end of line end, this symbol contains '\n' or '\r'
            */
          val partitionOffset = ranges.lift(partition-1).getOrElse(0L)

          /**
            * binaryBatchSize is size of one binary chunk of rdd
            */
          val binaryBatchSize = settings.binaryBatchSize
          val chunkCounter = new AtomicLong(0)
          Iterator.single {
            (partition,
              iterator.flatMap(symArr => {
                // Chunk ids count up per partition, so every chunk but the last must hold exactly
                // binaryBatchSize bytes or offsets drift.
                makeFlattenBatch(binaryBatchSize, partitionOffset, chunkCounter, symArr)
              }).foldLeft(tuples) {
                /**
                  * result will be array of states along
                  * with last seen position of EndLine
                  */
                case (acc, tuple) =>
                  acc map { case (state, fsm) =>
                    (fsm.handleState(state, tuple._1, tuple._2), fsm)
                  }
              }.map { case (state, fsm) => (state, fsm.getLastSeenEnd)})
          }
        }, preservesPartitioning = true)
          .collect
          sortBy(_._1)
        , ranges))
  }

  private val indexChars: HashSet[Byte] =
    HashSet(settings.fieldQuote, settings.escape) ++ settings.recSeparator

  /**
    * Collects indexed symbols of one chunk along with their offsets in dataset, and, with a custom
    * escape, the byte after each escape (or first in the chunk, after a possible escape at the end
    * of the previous one), so an escape followed by an ordinary byte ends there
    */
  private def makeFlattenBatch(batchSize: Int, partitionOffset: Long, chunkId: AtomicLong, symArr: Array[Byte]): ArrayBuffer[(Byte, Long)] = {
    val chunkIndex = chunkId.getAndIncrement()
    var buf = ArrayBuffer.empty[(Byte, Long)]
    for (i <- symArr.indices) {
      val b = symArr(i)
      if (indexChars.contains(b) || (isCustom && (i == 0 || symArr(i - 1) == settings.escape)))
        // With batchSize 1024, partition offset 5000, chunk 2 and i = 10, the offset is 5000 +
        // 2048 + 10 = 7058.
        buf.append((b, partitionOffset + chunkIndex * batchSize + i))
    }
    buf
  }

  private def decoratePartitionStates(partitionStates: Array[(Int, Array[(FSMState, Position)])], ranges: Array[Long]): HashMap[Int, (FSMState, Position)] = {

    val map = HashMap.empty[Int, (FSMState, Position)]

    val statesIndexes = states.zipWithIndex.toMap

    partitionStates.foreach { case (i, tuples) =>
      // Partitions arrive sorted, so the previous partition's end state picks which run applies
      // here; the first partition starts InRecord.
      val (state, position) = if (map isDefinedAt (i - 1)) {
        (tuples(statesIndexes(map(i - 1)._1)))
      } else {
        (tuples(statesIndexes(InRecord)))
      }
      // The last partition always ends at the dataset end, ranges.max.
      map += (i -> (state, if (i < ranges.length - 1) position else ranges.max))
    }
    map
  }

  private def decorateRanges(partitionRanges: HashMap[Int, (FSMState, Position)]): Array[PartitionRange] = {
    // Each range starts at the previous partition's end: ends 120 and 250 give (0, 0, 120) and (1,
    // 120, 250).
    partitionRanges.mapValues(_._2).toArray.sortBy(_._1)
      .scanLeft((0, 0l, 0l))((x0, x1) => (x1._1, x0._3, x1._2))
      .tail
      .map(x => PartitionRange(x._1, x._2, x._3))
  }
}

object FSM extends Serializable {
  def apply(settings: MultilineAdjustSettings): FSM = new FSM(settings)
}
