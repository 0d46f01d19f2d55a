package com.dorralin.dssetl.lib.utils

import spray.json._

object JsonUtils {

  /**
    * Serialize Enumeration value to string.
    *
    * Example:
    *
    * {{{
    *   object Types extends Enumeration {
    *     type Type = Value
    *     val Foo = Value("foo")
    *     val Bar = Value("Bar")
    *   }
    *
    *   implicit val volumeTypeFormat = jsonEnum(Types)
    *   case class TestStruct(t: Types.Type)
    *   implicit val testFormat = jsonFormat1(TestStruct)
    *
    *   val parsed = """{"t":"foo"}""".parseJson.convertTo[TestStruct]
    *   val t = parsed.t
    * }}}
    *
    * @param enum The enumeration object
    * @return The `JsonFormat` for the given enumeration
    */
  def jsonEnum[T <: Enumeration](enum: T): JsonFormat[T#Value] =
    new JsonFormat[T#Value] {
      // Writes the value's name, so read can map it back.
      override def write(obj: T#Value): JsString = JsString(obj.toString)

      override def read(value: JsValue): T#Value = {
        value match {
          // Matching is case-sensitive, and an unknown name makes withName throw
          // NoSuchElementException, not DeserializationException. The cast restores the T#Value
          // type.
          case JsString(txt) => enum.withName(txt).asInstanceOf[T#Value]
          // Numbers, objects and null are rejected.
          case somethingElse =>
            throw new DeserializationException(
              s"Expected a value from enum $enum instead of $somethingElse"
            )
        }
      }
    }
}
