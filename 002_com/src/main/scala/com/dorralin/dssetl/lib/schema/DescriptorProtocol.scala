/*
 * Serializes parameter descriptors into a JSON object with a "required" array of names of required
 * parameters and a "properties" object mapping each name to its parameter type's JSON.
 */
package com.dorralin.dssetl.lib.schema

import spray.json.{DefaultJsonProtocol, RootJsonWriter, _}

import scala.collection.immutable.SortedMap

object DescriptorProtocol extends DefaultJsonProtocol {
  implicit object DescriptorFormat extends RootJsonWriter[ParameterDescriptors] {
    def write(p: ParameterDescriptors): JsValue = {
      // Names of the required parameters, sorted by name
      val requiredParams = p.parameters
        .sortWith(_.name < _.name)
        .collect{ case i: ParameterDefinition if i.required => JsString(i.name)}
      var fields: Map[String, JsValue] = Map("required" -> JsArray(requiredParams: _*)) // scalastyle:ignore var.field
      // If names repeat, toMap keeps the last definition, and SortedMap orders property keys
      // alphabetically, the same order as the "required" list.
      fields ++= Map("properties" -> JsObject(SortedMap(
        p.parameters.map(i => i.name -> i.parameterType.toJson(ParametersProtocol.ParameterFormat)).toMap.toSeq: _*)))
      JsObject(fields)
    }
  }
}
