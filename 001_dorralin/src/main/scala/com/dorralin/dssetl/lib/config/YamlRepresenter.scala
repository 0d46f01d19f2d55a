/*
 * Supplies a SnakeYAML representer that leaves the named bean properties out when objects are
 * dumped. By default only nodeName is left out.
 */
package com.dorralin.dssetl.lib.config

import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.introspector.Property
import org.yaml.snakeyaml.representer.Representer

import scala.collection.JavaConverters._

object YamlRepresenter {
  val DefaultExcludedProperties: Set[String] = Set("nodeName")
}
class YamlRepresenter(excludedProperties: Set[String])
      extends Representer(new DumperOptions()) {

  def this() = this(YamlRepresenter.DefaultExcludedProperties)

  /**
   * Filters the inherited property set by name, so a type with nodeName and from is dumped with
   * only from.
   */
  override def getProperties(`type`: Class[_ <: Any]): java.util.Set[Property] = {
    super.getProperties(`type`)
      .asScala
      .filter(property => !excludedProperties.contains(property.getName))
      .asJava
  }
}
