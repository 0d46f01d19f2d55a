/*
 * Index-based string fields of one record; toArray reads fields 0 until size.
 */
package com.dorralin.dssetl.lib.spark

trait StringRecord extends Serializable {
  def getField(index: Int): String
  def size: Int
  def toArray: Array[String] = (0 until size).map(getField).toArray
}
