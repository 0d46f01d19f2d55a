/*
 * Turns arbitrary report values into spray-json trees. The writer tries scalar cases first, then
 * containers: Scala and Java sequences, arrays, maps, Spark Rows and AggregationBuffer. Each
 * container passes its elements back through write, so nesting of any depth is handled.
 */
package com.dorralin.dssetl.lib

import scala.collection.JavaConverters._

import org.apache.spark.sql.Row

import com.dorralin.dssetl.lib.utils.aggregators.AggregationBuffer
import spray.json.{JsNull, JsArray, JsValue, JsNumber, JsObject, JsString, JsBoolean, DefaultJsonProtocol, JsonWriter, serializationError}

object DataReportProtocol extends DefaultJsonProtocol {

  implicit object DataReportFormat extends JsonWriter[Any] {

    /**
     * Primitives are matched before containers, and write rejects any value matched by neither.
     */
    private val writeFunction: PartialFunction[Any, JsValue] = writePrimitive orElse writeComplex

    private def writeMap(m: Map[String, Any]): JsObject = {
      val map = m.mapValues(write)
      JsObject(map)
    }

    private def writeSeq(s: Seq[Any]): JsValue = {
      val vector = s.map(write).toVector
      JsArray(vector)
    }

    /**
     * Fields are paired with values by position, so a Row with schema (a, b) and values (1, null)
     * becomes {"a":1,"b":null}.
     */
    private def writeRow(r: Row): JsObject = {
      val map = r.schema.fieldNames.zipWithIndex.map{
        case (s, i) => (s, write(r.get(i)))
      }.toMap
      JsObject(map)
    }

    private def writePrimitive: PartialFunction[Any, JsValue] = {
      case x: Int => JsNumber(x)
      case x: Long => JsNumber(x)
      case x: Double => JsNumber(x)
      case x: Float => JsNumber(x)
      case x: Short => JsNumber(x)
      case x: Byte => JsNumber(x)
      case x: java.math.BigDecimal => JsNumber(BigDecimal(x))
      case x: java.sql.Date => JsString(x.toString)
      case x: java.sql.Timestamp => JsString(x.toString)
      case x: Boolean => JsBoolean(x)
      case x: String => JsString(x)
      // Typed patterns never match null, so null falls through the earlier cases to this one.
      case null => JsNull
    }

    private def writeComplex: PartialFunction[Any, JsValue] = {
      case x: Seq[_] => writeSeq(x)
      case x: java.util.List[_] =>
        writeSeq(x.asScala)
      case x: Array[_] => writeSeq(x.toSeq)
      case x: Map[_, _] =>
        // JsObject takes String keys, so the map is cast to Map[String, Any], and the cast checks
        // nothing at runtime.
        writeMap(x.asInstanceOf[Map[String, Any]])
      case x: java.util.Map[_, _] =>
        writeMap(x.asScala.toMap.asInstanceOf[Map[String, Any]])
      case x: Row => writeRow(x)
      // The buffer's toMap result is written like any other string-keyed map.
      case x: AggregationBuffer => {
        val map = x.toMap
        writeMap(map)
      }
    }

    /**
     * Any other value, such as a Set, raises a spray-json SerializationException
     * naming its runtime class.
     */
    override def write(x: Any): JsValue = {
      if (writeFunction.isDefinedAt(x)) {
        writeFunction(x)
      } else {
        serializationError("Unsupported type " + x.getClass.getName)
      }
    }
  }

}
