/*
 * Wraps a node name, id and payload as a report and renders it as pretty-printed JSON through the
 * writer in DataReportProtocol. The companion's apply turns nested Scala maps and sequences into
 * Java collections before storing the payload, and convertToScala turns java.util maps and lists
 * back into Scala ones.
 */
package com.dorralin.dssetl.lib

import scala.collection.JavaConverters._

import spray.json._
import com.dorralin.dssetl.lib.DataReportProtocol._

class DataReport(val nodeName: String, val id: String, val data: Any) {
  def toJsonString(): String = {
    val map = Map("nodeName" -> nodeName, "id" -> id, "data" -> data)
    (map: Any).toJson.prettyPrint
  }
  def getData = data
  def getId = id
  def getNodeName = nodeName
}

object DataReport {

  def apply(nodeName: String, id: String, data: Any): DataReport = {
    val compatibleData = convertToJava(data)
    new DataReport(nodeName, id, compatibleData)
  }

  def convertToJava(data: Any): Any = {
    data match {
      case map: Map[Any, Any] =>
        // Only values are converted recursively and keys are kept as they are, so a Map inside a
        // List becomes a java.util.Map inside a java.util.List.
        map.map({ case (k, v) => (k, convertToJava(v))}).asJava
      case list: List[Any] =>
        list.map(convertToJava).asJava
      case seq: Seq[Any] =>
        seq.map(convertToJava).asJava
      case x => x
    }
  }

  private[lib] def convertToScala(data: Any): Any = {
    data match {
      case map: java.util.Map[Any, Any] =>
        map.asScala.toMap.map{ case (k, v) => (k, convertToScala(v)) }
      case list: java.util.List[Any] =>
        list.asScala.toList.map(convertToScala)
      case x => x
    }
  }
}
