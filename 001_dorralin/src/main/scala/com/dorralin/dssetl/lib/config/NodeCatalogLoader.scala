/*
 * Reads the node registry YAML from the classpath into a NodeCatalog and builds its nodes at once,
 * so broken entries fail while loading. The companion object keeps one lazily loaded catalog
 * shared by all callers.
 */
package com.dorralin.dssetl.lib.config

import com.dorralin.dssetl.lib.exceptions.DssNodeRegistryNotFoundException
import java.io.InputStream

import org.yaml.snakeyaml.{LoaderOptions, Yaml}
import org.yaml.snakeyaml.inspector.TagInspector
import org.yaml.snakeyaml.introspector.BeanAccess
import org.yaml.snakeyaml.nodes.Tag

class NodeCatalogLoader {
  private def loadCatalog(catalogIs: InputStream): NodeCatalog = {

    // Only global tags naming NodeCatalog are allowed.
    val inspector = new TagInspector() {
      def isGlobalTagAllowed(tag: Tag): Boolean = tag.getClassName.equals(classOf[NodeCatalog].getName)
    }
    val options = new LoaderOptions()
    options.setTagInspector(inspector)

    // Load from YAML
    val yaml = new Yaml(options)
    // Property access sends the YAML key through getNodeNames and setNodeNames.
    yaml.setBeanAccess(BeanAccess.PROPERTY)
    val catalog: NodeCatalog = try yaml.loadAs(catalogIs, classOf[NodeCatalog]) finally catalogIs.close()
    // Forces node creation, JSON text and hash now, so a class that cannot load surfaces here.
    catalog.getVersion
    catalog
  }

  def loadRegistry(): NodeCatalog = {
    // A missing resource comes back as null and becomes a registry-not-found exception.
    loadCatalog(
      Option(getClass.getResourceAsStream("/node_registry.yml"))
        .getOrElse(throw new DssNodeRegistryNotFoundException("Unable to locate node registry file")))
  }

}

object NodeCatalogLoader {
   lazy val Catalog = new NodeCatalogLoader().loadRegistry()
}
