/*
 * Serializes a ParameterType into a JSON schema object with spray-json. write picks each subtype's
 * optional attributes. writeType adds a "type" field taken from typeName. toJsonFields converts
 * each present option to JSON, recursing through writeType for nested item or value types.
 */
package com.dorralin.dssetl.lib.schema

import spray.json.{DefaultJsonProtocol, JsArray, JsBoolean, JsNumber, JsObject, JsString, JsValue, RootJsonWriter}

/**
  * Helper for generating NodeParameter json
  */
object ParametersProtocol extends DefaultJsonProtocol {

  implicit object ParameterFormat extends RootJsonWriter[ParameterType] {

    private def getOptions(options: Any): JsValue = {
      val arr = options.asInstanceOf[Array[String]]
      JsArray(arr.map(x => JsString(x)).toVector)
    }

    /**
     * collect drops None entries, so an unset bound is omitted rather than written as null. A Some
     * holding a value of an unlisted kind raises a MatchError.
     */
    private def toJsonFields(options: Map[String, Option[Any]]): Map[String, JsValue] = {
      options.collect {
        case (key, Some(value)) => value match {
          case s: String => (key, JsString(s))
          case i: Int => (key, JsNumber(i))
          case l: Long => (key, JsNumber(l))
          case d: Double => (key, JsNumber(d))
          case f: Float => (key, JsNumber(f.toDouble))
          case b: Boolean => (key, JsBoolean(b))
          case b: ParameterType => (key, writeType(b))
          case b: Array[String] => (key, getOptions(value))
        }
      }
    }

    private def writeType(p: ParameterType, optionalMap: Option[Map[String, Option[Any]]] = None): JsObject = {
      val map = Map("type" -> JsString(p.typeName))
      optionalMap match {
        // The "type" entry is appended last, so it overrides any option that also uses the key
        // "type".
        case Some(m) => JsObject(toJsonFields(m) ++ map)
        case None => JsObject(map)
      }
    }

    override def write(p: ParameterType): JsValue = p match {
      // Element types are wrapped in Some so that toJsonFields emits them. For example,
      // ArrayParameterType(IntegerParameterType(), Some(1)) writes type "array", minItems 1 and
      // items {"type":"long"}.
      case b: StringParameterType => writeType(p, Some(Map("choices" -> b.options)))
      case BooleanParameterType => writeType(p)
      case b: IntegerParameterType => writeType(p, Some(Map("min" -> b.min, "max" -> b.max)))
      case b: FloatParameterType => writeType(p, Some(Map("min" -> b.min, "max" -> b.max)))
      case b: ArrayParameterType => writeType(p, Some(Map("minItems" -> b.minItems, "maxItems" -> b.maxItems,
        "items" -> Some(b.items))))
      case b: MapParameterType => writeType(p, Some(Map("values" -> Some(b.values))))
    }
  }

}
