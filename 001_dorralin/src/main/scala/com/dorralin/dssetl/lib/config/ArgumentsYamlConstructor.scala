/*
 * Builds YAML mappings with SnakeYAML only when their target type is ProjectArguments or
 * java.util.Map, and yields null for any other mapping.
 */
package com.dorralin.dssetl.lib.config

import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.constructor.Constructor
import org.yaml.snakeyaml.nodes.{ MappingNode, Node, NodeId}

class ArgumentsYamlConstructor(loaderOptions: LoaderOptions) extends Constructor(loaderOptions){
    // Registering in the constructor body means every mapping node goes through MappingConstruct.
    yamlClassConstructors.put(NodeId.mapping, new MappingConstruct)

  // Only builds mappings targeting ProjectArguments or a plain map.
  class MappingConstruct extends ConstructMapping {
    override def construct(node: Node): AnyRef = {
      val mappingNode = node.asInstanceOf[MappingNode]
      // The map check compares the class name, so only the exact java.util.Map name matches.
      if (mappingNode.getType() == classOf[ProjectArguments] ||
        mappingNode.getType().getName() == "java.util.Map") {
        super.construct(node)
      } else null
    }
  }
}
