/*
 * Describes one node type by its implementing class, display names, inputs, outputs and
 * parameters, and exports it as a sorted Java map or as spray-json through NodeDescriptorProtocol.
 * Construction checks className, then loads and initializes that class, so a descriptor can only
 * be built for a class that loads.
 */
package com.dorralin.dssetl.lib.schema

import com.dorralin.dssetl.lib.exceptions.DssNodeClassIsEmptyException

import java.util

import scala.collection.JavaConverters._
import spray.json.{JsValue, enrichAny}

class NodeDescriptor(
    val className: String,
    val exposedName: String,
    val categoryName: String,
    val inputs: IODescriptor,
    val outputs: IODescriptor,
    val params: ParameterDescriptors,
    val outputLocationNames: List[String] = List.empty[String]
) {
  /**
   * Rendered once at construction, before the className check; asJavaObject reuses this string.
   */
  val schema: String = params.toJsonString

  // Runs before the class lookup below, so an empty name fails with this exception instead of a
  // lookup error.
  if (className.isEmpty) {
    throw new DssNodeClassIsEmptyException("non-empty className for descriptor must be set", exposedName)
  }

  // The thread's context class loader is used when present; otherwise this class's own class loader.
  private def ownClassLoader: ClassLoader = getClass.getClassLoader
  private def contextClassLoader: ClassLoader = Option(Thread.currentThread.getContextClassLoader).getOrElse(ownClassLoader)

  /**
   * Passing true runs the class's static initializers; an unknown name makes the constructor throw
   * ClassNotFoundException.
   */
  var classType: Class[_] = Class.forName(className,true,contextClassLoader)

  def shortName: String = classType.getSimpleName

  def asJavaObject: AnyRef = {
    val map = new java.util.TreeMap[String, AnyRef]()
    map.put("className", className)
    map.put("exposedName", exposedName)
    map.put("categoryName", categoryName)
    val locationNames = new util.ArrayList(outputLocationNames.asJava)
    // The key is left out when there are no location names, whereas the JSON writer always writes
    // it.
    if (locationNames.size() != 0) {
      map.put("outputLocationNames", locationNames)
    }

    val inputNames = new util.ArrayList(inputs.names.asJava)
    val optionalInputNames = new util.ArrayList(inputs.optionalNames.asJava)
    val outputNames = new util.ArrayList(outputs.names.asJava)
    val optionalOutputNames = new util.ArrayList(outputs.optionalNames.asJava)
    map.put("inputs", inputNames)
    map.put("optionalInputs", optionalInputNames)
    map.put("outputs", outputNames)
    map.put("optionalOutputs", optionalOutputNames)
    map.put("schema", schema)
    map
  }

  def asJsonObject: JsValue = {
    import NodeDescriptorProtocol._
    this.toJson
  }
}
