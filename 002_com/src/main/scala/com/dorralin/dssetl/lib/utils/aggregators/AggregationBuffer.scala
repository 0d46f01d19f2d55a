package com.dorralin.dssetl.lib.utils.aggregators

import scala.collection.mutable

/*
 * Wrapper class over mutable.Map[String, Any]
 * Can hold any type as a value.
 * Provides type-specific accessors in addition to generic 'getAs'.
 */
final class AggregationBuffer private (private val buffer: mutable.Map[String, Any])
  extends Serializable {

  def update(key: String, value: Any): Unit = {
    buffer.put(key, value)
  }

  def apply(key: String): Any = {
    buffer(key)
  }

  def isEmpty: Boolean = {
    buffer.isEmpty
  }

  def keys: scala.collection.Set[String] = {
    buffer.keySet
  }

  def contains(key: String): Boolean = {
    buffer.contains(key)
  }

  def isNullAt(key: String): Boolean = {
    // A missing key throws NoSuchElementException. Only a present key mapped to null returns true.
    buffer(key) == null
  }

  /*
   * returns the exact value stored in the buffer, without any conversions
   * can result in ClassCastException if the value is of incompatible type
   */
  def getAs[T](key: String): T = {
    // T is erased, so the cast is checked only where the result is used. A null read as Int or
    // Double unboxes to 0.
    buffer(key).asInstanceOf[T]
  }

  /*
   * removes an element for the buffer by key
   * no error/warning if no value matches the given key
   */
  def remove(key: String): Unit = {
    buffer.remove(key)
  }

  /*
   * returns Some(value) if a valid mapping exists, None otherwise
   * requires for buffer[key] to be consistent with given type
   */
  def getAsOption[T](key: String): Option[T] = {
    // A key mapped to null gives Some(null), not None.
    buffer.get(key).map(_.asInstanceOf[T])
  }

  /*
   * get single Int value, requires buffer[key] to be Int
   */
  def getInt(key: String): Int = {
    getAs[Int](key)
  }

  /*
   * requires buffer[key] to be Long
   */
  def getLong(key: String): Long = {
    getAs[Long](key)
  }

  /*
   * requires buffer[key] to be Float
   */
  def getFloat(key: String): Float = {
    getAs[Float](key)
  }

  /*
   * requires buffer[key] to be Double
   */
  def getDouble(key: String): Double = {
    getAs[Double](key)
  }

  /*
   * requires buffer[key] to be String
   */
  def getString(key: String): String = {
    getAs[String](key)
  }

  /*
   * requires buffer[key] to be Boolean
   */
  def getBoolean(key: String): Boolean = {
    getAs[Boolean](key)
  }

  /*
   * requires buffer[key] to be Seq[T]
   */
  def getSeq[T](key: String): Seq[T] = {
    getAs[Seq[T]](key)
  }

  /*
   * requires buffer[key] to be Map[K, V]
   */
  def getMap[K, V](key: String): scala.collection.Map[K, V] = {
    getAs[scala.collection.Map[K, V]](key)
  }

  /*
   * requires buffer[key] to be AggregationBuffer
   */
  def getBuffer(key: String): AggregationBuffer = {
    getAs[AggregationBuffer](key)
  }

  /*
   * convert to immutable map
   */
  def toMap: Map[String, Any] = {
    buffer.toMap
  }

  override def equals(other: Any): Boolean = other match {
    case that: AggregationBuffer =>
      buffer == that.buffer
    case _ => false
  }

  override def hashCode(): Int = {
    // Folding one element gives 31 * 0 + h = h, the map's own hash, which keeps it consistent with
    // equals. Both change after update, so the buffer must not be mutated while it is used as a
    // hash key.
    Seq(buffer).map(_.hashCode()).foldLeft(0)((a, b) => 31 * a + b)
  }

  override def toString(): String = {
    val s = "(" + buffer.mkString(",") + ")"
    s"AggregationBuffer($s)"
  }
}

object AggregationBuffer extends Serializable {
  def apply(): AggregationBuffer = {
    new AggregationBuffer(mutable.Map.empty[String, Any])
  }

  def apply(buffer: Iterable[(String, Any)]): AggregationBuffer = {
    // Entries are copied into a new map, so later changes to the source do not reach the buffer.
    // With duplicate keys the last pair wins.
    new AggregationBuffer(mutable.Map.empty[String, Any] ++ buffer)
  }

  def apply(buffer: (String, Any)*): AggregationBuffer = {
    new AggregationBuffer(mutable.Map.empty[String, Any] ++ buffer)
  }
}
