/*
 * Assembles a Project in code. Nodes, links and settings accumulate through chained calls, and
 * buildProject hands them to a new Project whose graph stays unbuilt until setupGraph runs.
 */
package com.dorralin.dssetl.lib.project

import com.dorralin.dssetl.common.utils.crypto.Encryption
import com.dorralin.dssetl.lib.config.Link
import java.beans.Introspector
import java.io.InputStream

import com.dorralin.dssetl.lib.nodes.{Constants, Node}

import scala.collection.JavaConverters._

class ProjectBuilder() {
  private var nodes     = scala.collection.mutable.Map.empty[String, Node]
  private var links     = Array.empty[Link]
  private var settings: ProjectSettings  = new ProjectSettings

  private def setNodes(value: scala.collection.mutable.Map[String, Node]): Unit = {
    nodes = value
  }

  private def setLinks(value: Array[Link]): Unit = {
    links = value
  }

  private def setSettings(value: ProjectSettings): Unit = {
    settings = value
  }

  /**
   * Marks each bean property whose getter returns non-null as provided, unless it is already
   * marked; the inherited class property is marked too, since getClass never returns null.
   */
  private def setupNodeParameters(node: Node): Unit = {
    val propertyDescriptors = Introspector.getBeanInfo(node.getClass).getPropertyDescriptors
    propertyDescriptors.foreach({p =>
      if (!node.isParameterProvided(p.getDisplayName) && p.getReadMethod != null && p.getReadMethod.invoke(node) != null)
        node.setParameterProvided(p.getDisplayName)
    })
  }

  final def addNode(nodeId: String, node: Node): ProjectBuilder = {
    setupNodeParameters(node)
    nodes.put(nodeId, node)

    this
  }

  /**
   * Each call copies the links array with the new link appended; link ends are checked only later,
   * by setupGraph.
   */
  final def addLink(fromNode: String,
    toNode: String,
    fromHandle: String,
    toHandle: String): ProjectBuilder = {
    val link = new Link()

    link.setFrom(fromNode)
    link.setTo(toNode)
    link.setFromHandle(fromHandle)
    link.setToHandle(toHandle)
    setLinks(links :+ link)

    this
  }

  final def addLink(fromNode: String,
                    toNode: String): ProjectBuilder = {
    addLink(fromNode, toNode,
      Constants.DefaultOutputName,
      Constants.DefaultInputName)

    this
  }

  /**
   * A node name already present is replaced by the project's node, and links are appended.
   * Settings are replaced wholesale, so an earlier withUser or withProxyUser is lost.
   */
  final def addProject(project: Project): ProjectBuilder = {
    nodes ++= project.getNodes.asScala
    setLinks(links ++ project.getLinks)

    setSettings(project.settings)

    this
  }

  final def addProjectSettings(projectSettings: ProjectSettings): ProjectBuilder = {
    setSettings(projectSettings)
    this
  }

  final def addYaml(file: String): ProjectBuilder = {
    addProject(Project.fromYaml(file, Map.empty[String, Any]))
  }

  final def addYaml(stream: InputStream): ProjectBuilder = {
    addProject(Project.fromYaml(stream, Map.empty[String, Any]))
    this
  }

  /**
   * The password is encrypted before it is stored in the settings object held now.
   */
  final def withUser(user: String, password: String): ProjectBuilder = {
    settings.setUser(user)
    settings.setPassword(Encryption.encrypt(password))
    this
  }

  final def withProxyUser(proxyUser: String): ProjectBuilder = {
    settings.setProxyUser(proxyUser)
    this
  }

  final def buildProject(): Project = {

    val project = new Project

    // asJava wraps the builder's node map rather than copying it, so nodes added after this call
    // also show up in the built project.
    project.setArguments(Map.empty[String, Any].asJava)
    project.setNodes(nodes.asJava)
    project.setLinks(links)
    project.setSettings(settings)

    project
  }

}
