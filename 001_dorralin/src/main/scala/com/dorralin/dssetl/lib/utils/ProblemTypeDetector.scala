/*
 * Finds the problem type of a target column in one pass. It counts each distinct value, with
 * numeric text normalized, and tracks the zero count, decimal and negative flags and a current
 * state. The state moves from None to binary at two classes. A third class moves it to
 * zero-inflated regression, regression or multiclass, and multiclass is never left inside update.
 * getProblemType rebuilds the result from the final counts. combine merges detectors built on
 * separate partitions.
 */
package com.dorralin.dssetl.lib.utils

import com.dorralin.dssetl.lib.exceptions.{DssHighCardinalityColumnException, DssLowCardinalityColumnException}
import com.dorralin.dssetl.lib.utils.partitioner.DssProblemTypeException

import scala.collection.mutable

/**
  * Detect ProblemType in single pass over data
  *
  */
class ProblemTypeDetector(val maxClassCardinality: Long, columnName: String) extends Serializable {
  // setBinaryClassification reads two entries, so at least two classes must fit under the cap.
  require(maxClassCardinality >= 2)

  /**
   * Once this holds more than maxClassCardinality keys, no key is added and no existing count
   * grows.
   */
  private val classCount = mutable.Map.empty[Any, Long]

  private var zeroCount: Long = 0
  private var totalCount: Long = 0
  private var hasDecimal: Boolean = false
  private var hasNegative: Boolean = false

  /**
   * Stays None until two distinct classes have been seen.
   */
  private var problemType: Option[ProblemType] = None

  private val helper = new ProblemTypeHelper(maxClassCardinality.toInt)

  private def setBinaryClassification(): ProblemType = {
    // Ascending sort puts the rarer class first. For {a->3, b->7}, a is the minority and b the
    // majority.
    val seq = classCount.toSeq.sortBy(_._2)
    val (cMin, mins) = seq(0)
    val (cMaj, majs) = seq(1)
    val binary = BinaryClassification(cMin, cMaj, mins, majs)

    problemType = Some(binary)
    binary
  }

  private def setZeroInflatedRegression(): ProblemType = {
    val zeros = zeroCount
    val nonZeros = totalCount - zeroCount
    // The majority item is 0.0 if any decimal was seen, otherwise the Int 0.
    val zeroInflatedRegression = hasDecimal match {
      case true => ZeroInflatedRegression(zeros, nonZeros, 0.0)
      case false => ZeroInflatedRegression(zeros, nonZeros, 0)
    }
    problemType = Some(zeroInflatedRegression)
    zeroInflatedRegression
  }

  private def setRegression(): ProblemType = {
    val regression = Regression(totalCount)
    problemType = Some(regression)
    regression
  }

  private def setMulticlass(): ProblemType = {
    val multiclass = Multiclass(totalCount, classCount.size)
    // The cardinality is the current map size, which the cap limits to maxClassCardinality + 1.
    problemType = Some(Multiclass(totalCount, classCount.size))
    multiclass
  }

  private def updateClassCount(value: Any, count: Long) = {
    val key = value match {
      // Normalizing the text lets "5", "5.0" and "5e0" count as one class.
      case s: String => helper.parseNumber(s)
      case _ => value
    }
    classCount(key) = classCount.getOrElse(key, 0L) + count
  }

  private def updateBinaryClassification(): Unit = {
    // there was a 3rd class, we must change to other problemType
    if (classCount.size > 2) {
      // With keys 0, 1 and 5 and 6 zeros in 10 rows, the state becomes zero-inflated. With 4 zeros
      // it becomes regression. A key like "cat" makes it multiclass.
      if (helper.hasAllNumeric(classCount.keys) && !helper.hasNegatives(classCount.keys)
        && zeroCount > 0.5 * totalCount) {
        setZeroInflatedRegression()
      } else if (helper.hasAllNumeric(classCount.keys)) {
        setRegression()
      } else {
        setMulticlass()
      }
    }
  }

  private def updateZeroInflatedRegression(value: Any): Unit = {
    if (helper.isNumerical(value)) {
      // Stays zero-inflated only while zeros are over half and the new value is not negative.
      if (zeroCount > 0.5 * totalCount && !helper.isNegativeNumber(value)) {
        // do nothing, >50% zeros and positive and numeric
      } else {
        // <= 50% zeros or negative and numeric -> regression
        setRegression()
      }
    }
    if (!helper.isNumerical(value)) {
      // is not numeric -> multiclass
      setMulticlass()
    }
  }

  private def updateRegression(value: Any): Unit = {
    if (helper.isNumerical(value)) {
      // Uses the sticky hasNegative flag, so one negative value keeps the state at regression.
      if (!hasNegative && zeroCount > 0.5 * totalCount) {
        setZeroInflatedRegression()
      } else {
        // do nothing, has negatives or <= 50% zeros
      }
    }
    if (!helper.isNumerical(value)) {
      // is not numeric -> multiclass
      setMulticlass()
    }
  }

  /**
   * Adds to totalCount first, so the share of zeros tested below already includes this value.
   */
  def update(value: Any, count: Long): ProblemTypeDetector = {
    totalCount += count

    // The test comes before the insert, so the map can reach one key past the cap. That extra key
    // is what raises the exception below.
    if(classCount.size <= maxClassCardinality) {
      updateClassCount(value, count)
    }

    // Zero, decimal and negative statistics stop once the state is multiclass.
    if (!problemType.exists(_.isMulticlass)) {
      if (helper.isZero(value)) {
        zeroCount += count
      }
      hasDecimal |= helper.isDecimalNumber(value)
      hasNegative |= helper.isNegativeNumber(value)
    }

    // update logic
    problemType match {
      case Some(_: BinaryClassification) =>
        updateBinaryClassification()
      case Some(_: ZeroInflatedRegression) =>
        updateZeroInflatedRegression(value)
      case Some(_: Regression) =>
        updateRegression(value)
      case Some(_: Multiclass) =>
      // do nothing
      case None =>
        // check for binary as soon as we have two classes
        // binary can change to other types on update
        // other types cannot change back to binary
        if (classCount.size == 2) {
          // Two classes always start as binary. Later updates may move the state away from it.
          setBinaryClassification()
        }
      case _ =>
        // Reached for a ProblemType subtype that has no branch here.
        throw new DssProblemTypeException("Problem type detection failed because the detector is in an unknown state")
    }
    // for the multiclass case we can stop collecting stats as soon as the max class cardinality has been exceeded
    if (problemType.exists(_.isMulticlass) && classCount.size > maxClassCardinality)
      // Only multiclass fails on high cardinality. Numeric targets keep running with the map
      // capped.
      throw new DssHighCardinalityColumnException("Problem type can not be inferred from dataset. " +
        "The number of values exceeds the max class cardinality.", columnName)
    this
  }

  def update(value: Any): ProblemTypeDetector = {
    update(value, 1)
  }

  /**
   * The stored state object can hold stale counts, such as a binary set when both classes had 1
   * row. Each branch rebuilds it from the final counts.
   */
  def getProblemType(): ProblemType = {
    problemType match {
      case Some(_: BinaryClassification) =>
        setBinaryClassification()
      case Some(_: ZeroInflatedRegression) =>
        setZeroInflatedRegression()
      case Some(_: Regression) =>
        setRegression()
      case Some(_: Multiclass) =>
        setMulticlass()
      case None =>
        // check if we caught only single class
        if (classCount.size == 1) {
          // One distinct value cannot form any problem type. No values at all gives the general
          // error below.
          throw new DssLowCardinalityColumnException(
            "Problem type can not be inferred from dataset. Only one unique value in column.", columnName)
        } else {
          // we caught zero classes, this should be due to empty dataset
          // we throw Problem type detection error
          throw new DssProblemTypeException(
            "Problem type can not be inferred from dataset."
          )
        }
    }
  }

  /**
   * create a copy of current state
   */
  def copy(): ProblemTypeDetector = {
    // The new detector builds its own helper. All counters, flags and state are copied, so later
    // updates do not touch the source.
    val detector = ProblemTypeDetector(maxClassCardinality, columnName)

    detector.zeroCount = zeroCount
    detector.totalCount = totalCount
    detector.hasDecimal = hasDecimal
    detector.hasNegative = hasNegative
    detector.problemType = problemType
    classCount.foreach { case (key, count) => detector.classCount(key) = count}

    detector
  }

}

object ProblemTypeDetector {
  def apply(maxClassCardinality: Long, columnName: String): ProblemTypeDetector = {
    new ProblemTypeDetector(maxClassCardinality, columnName)
  }

  def apply(maxClassCardinality: Long): ProblemTypeDetector = {
    // "unknown" is the column name given in exception messages.
    new ProblemTypeDetector(maxClassCardinality, "unknown")
  }

  /**
   * Merges two partial detectors. It needs matching caps, because the replay logic relies on each
   * map being complete when under the cap.
   */
  def combine(detector1: ProblemTypeDetector, detector2: ProblemTypeDetector): ProblemTypeDetector = {
    if (detector1.maxClassCardinality != detector2.maxClassCardinality) {
      throw new DssProblemTypeException("Can not combine two detectors with different properties.")
    }
    val maxClassCardinality = detector1.maxClassCardinality
    var detector: ProblemTypeDetector = null

    // A map under the cap holds every row's value, so replaying its counts into a copy of the
    // other detector rebuilds totals and state.
    if (detector1.classCount.size <= maxClassCardinality) {
      detector = detector2.copy()
      detector1.classCount.foreach{ case(key, count) => detector.update(key, count)}
    } else if (detector2.classCount.size <= maxClassCardinality) {
      detector = detector1.copy()
      detector2.classCount.foreach{ case(key, count) => detector.update(key, count)}
    } else {
      detector = detector1.copy()
      // Adds the other side's non-zero rows here. The zeros come in through update, so a total of
      // 100 with 30 zeros adds 70 here and 30 there.
      detector.totalCount += detector2.totalCount - detector2.zeroCount
      if (detector2.hasDecimal) {
        detector.update(0.0, detector2.zeroCount)
      } else {
        detector.update(0, detector2.zeroCount)
      }
      if (detector2.hasNegative) {
        detector.hasNegative = true
        // A negative anywhere forces regression, because the other side's values are no longer
        // known.
        detector.setRegression()
      }
    }

    detector
  }
}
