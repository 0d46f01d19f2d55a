/*
 * Serializes a NodeDescriptor to a JSON object; only writing is defined, with no reader. Keys go
 * into a SortedMap, so they come out in alphabetical order.
 */
package com.dorralin.dssetl.lib.schema

import scala.collection.immutable.SortedMap
import spray.json.{JsArray, JsObject, JsString, JsValue, RootJsonWriter, DefaultJsonProtocol}

object NodeDescriptorProtocol extends DefaultJsonProtocol {
  implicit object NodeDescriptorFormat extends RootJsonWriter[NodeDescriptor] {
    /**
     * Unlike asJavaObject, the parameter schema is embedded as a JSON value rather than a string,
     * and outputLocationNames is written even when it is empty.
     */
    def write(node: NodeDescriptor): JsValue = JsObject(SortedMap(
      "className" -> JsString(node.className),
      "exposedName" -> JsString(node.exposedName),
      "categoryName" -> JsString(node.categoryName),
      "schema" -> node.params.asJsonObject,
      "inputs" -> JsArray(node.inputs.names.map(JsString(_)).toVector),
      "optionalInputs" -> JsArray(node.inputs.optionalNames.map(JsString(_)).toVector),
      "outputs" -> JsArray(node.outputs.names.map(JsString(_)).toVector),
      "optionalOutputs" -> JsArray(node.outputs.optionalNames.map(JsString(_)).toVector),
      "outputLocationNames" -> JsArray(node.outputLocationNames.map(JsString(_)).toVector)
    ))
  }
}
