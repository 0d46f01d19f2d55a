/*
 * Defines spray-json formats for variable-type transforms. VarType is written as its name string
 * and read back through withName, and column types use an enum format. Each concrete transform
 * case class gets a jsonFormatN format that reads fields by name. VarTypeJsonFormat reads a JSON
 * object by first converting its "transformType" field to a VarType, then passing the whole object
 * to the matching concrete format.
 */
package com.dorralin.dssetl.lib.nodes.processors

import com.dorralin.dssetl.lib.utils.VarTypeEnum._
import com.dorralin.dssetl.lib.utils.JsonUtils._
import com.dorralin.dssetl.lib.utils._
import spray.json._

object VarTypeJsonProtocol extends DefaultJsonProtocol {

  implicit val varTypeFormat: JsonFormat[VarType] = new JsonFormat[VarType] {
    override def write(obj: VarType): JsValue = JsString(obj.name)

    // The value must be a JSON string; it is then looked up with withName.
    override def read(json: JsValue): VarType = withName(json.convertTo[String])
  }

  implicit val columnTypeFormat = jsonEnum(ColumnType)

  implicit val dateTypeFormat = jsonFormat6(DateTypeTransform.apply)
  implicit val categoricalTypeFormat = jsonFormat2(CategoricalTypeTransform.apply)
  implicit val textTypeFormat = jsonFormat2(TextTypeTransform.apply)
  implicit val numericalTypeFormat = jsonFormat3(NumericalTypeTransform.apply)
  implicit val userTypeFormat = jsonFormat3(UserTransform.apply)

  // Picks the concrete transform format from the "transformType" field.
  implicit object VarTypeJsonFormat extends RootJsonFormat[VarTypeTransform] {
     def read(value: JsValue): VarTypeTransform = {
      val jsObject = value.asJsObject

      // A missing field raises a deserialization error. The concrete format ignores undeclared
      // fields, so it can read the full object, transformType included.
      val transformType = jsObject.fields.getOrElse("transformType", deserializationError("Invalid JSON, transformType should be present"))
        .convertTo[VarType]
       transformType match {
        case Date =>  dateTypeFormat.read(jsObject)
        case Numeric => numericalTypeFormat.read(jsObject)
        case Text => textTypeFormat.read(jsObject)
        case CategoryInt => categoricalTypeFormat.read(jsObject)
        case User => userTypeFormat.read(jsObject)
      }
    }

    def write(transform: VarTypeTransform): JsObject = throw new NotImplementedError("Not implemented")

  }

}
