package com.dorralin.dssetl.lib.config

import com.dorralin.dssetl.lib
import lib.nodes.Node
import org.yaml.snakeyaml.constructor.{ AbstractConstruct, Constructor}
import org.yaml.snakeyaml.introspector.Property
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.nodes.{MappingNode, Node => YamlNode, NodeId, Tag}

class YamlConstructor(args: Map[String, Any], loaderOptions: LoaderOptions) extends Constructor(loaderOptions){
    yamlConstructors.put(new Tag("!arg"), new ArgConstruct)
    // Replaces the mapping constructor so every bean built from a YAML mapping passes through
    // MappingConstruct.
    yamlClassConstructors.put(NodeId.mapping, new MappingConstruct)

  // Resolves "!arg" scalars to the value of the named argument.
  class ArgConstruct extends AbstractConstruct {
    def construct(node: YamlNode): Object = {
      val s = constructScalar(node.asInstanceOf[org.yaml.snakeyaml.nodes.ScalarNode])
      // Throws NoSuchElementException when the scalar names an argument missing from args.
      args(s).asInstanceOf[Object]
    }
  }

  // Marks each property read into a node bean as provided.
  class MappingConstruct extends ConstructMapping {
    private var _current: Option[Any] = None

    def current: Option[Any] = _current

    def current_=(x: Option[Any]): Unit = {
      _current = x
    }

    override def constructJavaBean2ndStep(node: MappingNode, obj: Any): AnyRef = {
      // Holds the bean being filled so getProperty can mark each property it looks up on it. A
      // nested bean hands the outer one back when it is done.
      val outer = current
      current = Some(obj)
      val o = super.constructJavaBean2ndStep(node, obj)
      current = outer
      o
    }

    override def getProperty(typ: Class[_ <: Any], name: String): Property = {
      val property = super.getProperty(typ, name)
      current match {
        // Exact class match, so only lookups against the current bean's own class are marked.
        case Some(x) if x.getClass == typ => {
          x match {
            case node: Node => node.setParameterProvided(name)
            case _ =>
          }

        }
        case _ =>
      }

      property
    }
  }
}
