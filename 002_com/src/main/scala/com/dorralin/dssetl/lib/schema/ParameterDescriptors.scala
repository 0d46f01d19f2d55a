/*
 * Holds parameter definitions and renders them through DescriptorProtocol's writer, as
 * pretty-printed text or as a JSON value.
 */
package com.dorralin.dssetl.lib.schema

import spray.json._

case class ParameterDescriptors(parameters: List[ParameterDefinition]) {
  import DescriptorProtocol._
  def toJsonString: String = this.toJson.prettyPrint
  def asJsonObject: JsValue = this.toJson
}
