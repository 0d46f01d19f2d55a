/*
 * Checks that a node's array-valued property has an allowed length and an element type that
 * matches the declared item type. The value is read through the bean getter. validate passes it to
 * validateArray, which accepts only four array kinds, then checks the length against the bounds.
 * It then inspects only the first element, using the per-type helper that the items type selects.
 */
package com.dorralin.dssetl.lib.schema

import java.beans.PropertyDescriptor

import com.dorralin.dssetl.lib.exceptions.{DssInvalidArraySizeException, DssUnexpectedNodeArrayElementTypeException, DssUnexpectedNodeParameterTypeException}
import com.dorralin.dssetl.lib.nodes.Node

case class ArrayParameterType(
                              items: ParameterType,
                              minItems: Option[Int] = None,
                              maxItems: Option[Int] = None
                             ) extends ParameterType("array") {
  /**
   * Absent bounds widen to 0 and Int.MaxValue, so minItems = Some(2) with no maxItems accepts any
   * length of 2 or more.
   */
  private val min = minItems.getOrElse(0)
  private val max = maxItems.getOrElse(Int.MaxValue)

  override def validate(node: Node, propertyDescriptor: PropertyDescriptor): Unit = {
    val avalue: Object = propertyDescriptor.getReadMethod.invoke(node)
    val nodeName: String = node.getNodeName
    val array: Array[_] = validateArray(nodeName, avalue)
    val length: Int = array.length

    // Both bounds are inclusive: with min 1 and max 3, lengths 1 to 3 pass while 0 and 4 throw. A
    // bound that was never set is reported as "none".
    if (length < min || length > max) {
      throw new DssInvalidArraySizeException(
        f"invalid size $length of array parameter ${propertyDescriptor.getName}",
        nodeName, propertyDescriptor.getName, minItems.map(_.toString).getOrElse("none"),
        maxItems.map(_.toString).getOrElse("none"), length.toString)
    }

    if (length == 0) {
      // if the array is empty don't validate the array items
      return
    }

    // check type of first item as representative sample
    val elem: Any = array(0)

    // Only string, boolean, integer and float item types are handled; an array or map item type
    // throws here, even when the array itself passed validateArray.
    items match {
      case _: StringParameterType => validateString(nodeName, elem)
      case BooleanParameterType => validateBool(nodeName, elem)
      case _: IntegerParameterType => validateInt(nodeName, elem)
      case _: FloatParameterType => validateFloat(nodeName, elem)
      case arr =>
        throw new DssUnexpectedNodeArrayElementTypeException(
          "unexpected array element type", node.getNodeName, arr.typeName, "[string|float|integer|boolean]")
    }
  }

  /**
   * Matches on the array's runtime class: boolean[], String[], double[] and long[]. Any other
   * kind, such as int[] or Object[], falls to the default case and is rejected.
   */
  private def validateArray(nodeName: String, avalue: Any): Array[_] = avalue match {
    case b: Array[Boolean] => b
    case s: Array[String] => s
    case f: Array[Double] => f
    case i: Array[Long] => i
    case _ => throw new DssUnexpectedNodeParameterTypeException(
      "expected array", nodeName, avalue.getClass.getSimpleName, "array")
  }

  private def validateString(nodeName: String, elem: Any): Unit = elem match {
    case _: String =>
    case _ => throw new DssUnexpectedNodeArrayElementTypeException(
      "expected string array element type", nodeName, elem.getClass.getSimpleName, "string")
  }

  private def validateBool(nodeName: String, elem: Any): Unit = elem match {
    case _: Boolean =>
    case _ => throw new DssUnexpectedNodeArrayElementTypeException(
      "expected boolean array element type", nodeName, elem.getClass.getSimpleName, "boolean")
  }

  /**
   * A long[] element read as Any arrives boxed and matches Long. A double[] passes validateArray,
   * but if integer items were declared, its first element fails here.
   */
  private def validateInt(nodeName: String, elem: Any): Unit = elem match {
    case _: Long =>
    case _ => throw new DssUnexpectedNodeArrayElementTypeException(
      "expected integer array element type", nodeName, elem.getClass.getSimpleName, "integer")
  }

  private def validateFloat(nodeName: String, elem: Any): Unit = elem match {
    case _: Double =>
    case _ => throw new DssUnexpectedNodeArrayElementTypeException(
      "expected float array element type", nodeName, elem.getClass.getSimpleName, "float")
  }
}
