/*
 * Reads a YAML mapping of argument names to type names, turns raw strings into typed values, and
 * checks a map of supplied values against the declared types. fromYaml loads the mapping into a
 * ProjectArguments bean through a loader that limits global tags, rejects unknown type names, and
 * returns an immutable Scala map. parseOptionValues converts one string into a boxed scalar or an
 * array for a given type name. validate then checks that each declared name has a value of the
 * matching class.
 */
package com.dorralin.dssetl.lib.config

import java.io.InputStream
import java.util
import java.util.{HashMap => JHashMap}

import org.yaml.snakeyaml.{DumperOptions, LoaderOptions, Yaml}
import org.yaml.snakeyaml.inspector.TagInspector
import org.yaml.snakeyaml.representer.Representer
import org.yaml.snakeyaml.introspector.BeanAccess

import scala.beans.BeanProperty
import scala.reflect.ClassTag
import scala.collection.JavaConverters._

class ProjectArguments() {

  /**
   * Keys are argument names and values are type names; the bean getter and setter are what
   * SnakeYAML uses under PROPERTY bean access.
   */
  @BeanProperty var arguments: util.Map[String, String] = new JHashMap[String, String]()

  def validateTypes(): Unit = {
    // Only the type names are checked, not the keys, and an empty map passes.
    arguments.asScala.values.foreach(s =>
      if(!ProjectArguments.ValidTypes.contains(s)) {
        throw new IllegalArgumentException(s"Argument type $s is not valid")
      }
    )
  }
}

object ProjectArguments {
  val ValidTypes: List[String] = List("Int", "IntList", "Long", "LongList", "Float", "FloatList", "Double", "DoubleList",
                             "String", "StringList", "Boolean", "BooleanList")

  def fromYaml(stream: InputStream): Map[String, String] = {
    val representer = new Representer(new DumperOptions())
    // YAML keys with no matching bean property are ignored instead of failing the load.
    representer.getPropertyUtils.setSkipMissingProperties(true)

    // only global tags for node classes and ProjectArguments itself are allowed
    val inspector = new TagInspector() {
      // Returns true only for classes under the nodes package or for ProjectArguments itself, so
      // the loader rejects any other global tag.
      override def isGlobalTagAllowed(tag: org.yaml.snakeyaml.nodes.Tag): Boolean = {
        val className = tag.getClassName
        if (className.startsWith("com.dorralin.dssetl.lib.nodes") || className == classOf[ProjectArguments].getName){
          true
        } else {
          false
        }
      }
    }
    val options = new LoaderOptions()
    options.setTagInspector(inspector)
    val yaml = new Yaml(new ArgumentsYamlConstructor(options), representer)
    yaml.setBeanAccess(BeanAccess.PROPERTY)
    val arguments = yaml.loadAs(stream, classOf[ProjectArguments])
    // Runs before the map is returned, so an unknown type name surfaces as
    // IllegalArgumentException from fromYaml.
    arguments.validateTypes()
    arguments.getArguments.asScala.toMap
  }

  private def splitStringAndMap[T: ClassTag](str: String, fun: String => T) : Array[T] =
  {
    // For example, "1, 2,3" with Integer.parseInt gives Array(1, 2, 3). An empty input or empty
    // element, as in "1,,2", makes numeric parsers throw NumberFormatException.
    str.split(',').map(s => fun(s.trim))
  }

  def parseOptionValues(value: String, t: String) : Any = {
    t match {
      case "String" => value
      case "Int" => java.lang.Integer.parseInt(value)
      case "StringList" => value.split(',').map(_.trim)
      case "IntList" => splitStringAndMap(value, java.lang.Integer.parseInt)
      case "Float" => java.lang.Float.parseFloat(value)
      case "FloatList" => splitStringAndMap(value, java.lang.Float.parseFloat)
      case "Double" => java.lang.Double.parseDouble(value)
      case "DoubleList" => splitStringAndMap(value, java.lang.Double.parseDouble)
      case "Long" => java.lang.Long.parseLong(value)
      case "LongList" => splitStringAndMap(value, java.lang.Long.parseLong)
      // parseBoolean yields true only for "true" in any case and false for anything else, so this
      // branch never throws.
      case "Boolean" => java.lang.Boolean.parseBoolean(value)
      case "BooleanList" => splitStringAndMap(value, java.lang.Boolean.parseBoolean)
      case _ => throw new IllegalArgumentException(s"Argument type $t is not valid")
    }
  }

  private def validateListType(t: Class[_], field: String, v: Any) = {
    // List values must be JVM arrays, as parseOptionValues produces, so a Scala Seq or
    // java.util.List is rejected.
    if(! v.getClass.isArray) {
      throw new IllegalArgumentException(s"Value for $field is not a sequence")
    }

    v.asInstanceOf[Array[_]].foreach(e => {
      if (!t.isInstance(e)) {
        throw new IllegalArgumentException(s"A memeber of $field is not a ${t.getSimpleName}")
      }
    })
  }

  private def validateInstance(t: Class[_], field: String, v: Any) = {
    if (!t.isInstance(v)) {
      throw new IllegalArgumentException(s"Value for $field is not valid")
    }
  }

  def validate(types: Map[String, String], values: Map[String, Object]) = {
    types.foreach{case (k, v) => {
      // Checked first so that values(k) below cannot throw NoSuchElementException; extra keys in
      // values that have no declared type are never examined.
      if (!values.contains(k)) {
        throw new IllegalArgumentException(s"Value for $k is missing")
      }
      v match {
        case "Int" => validateInstance(classOf[java.lang.Integer], k, values(k))
        case "Long" => validateInstance(classOf[java.lang.Long], k, values(k))
        case "Float" => validateInstance(classOf[java.lang.Float], k, values(k))
        case "Double" => validateInstance(classOf[java.lang.Double], k, values(k))
        case "String" => validateInstance(classOf[String], k, values(k))
        case "Boolean" => validateInstance(classOf[java.lang.Boolean], k, values (k))
        case "IntList" => validateListType(classOf[java.lang.Integer], k, values(k))
        case "LongList" => validateListType(classOf[java.lang.Long], k, values(k))
        case "FloatList" => validateListType(classOf[java.lang.Float], k, values(k))
        case "DoubleList" => validateListType(classOf[java.lang.Double], k, values(k))
        case "StringList" => validateListType(classOf[String], k, values(k))
        case "BooleanList" => validateListType(classOf[java.lang.Boolean], k, values(k))
        case _ => throw new IllegalArgumentException(s"Argument type $v is not valid")
      }
    }}
  }
}
