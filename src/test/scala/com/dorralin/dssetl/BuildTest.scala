package com.dorralin.dssetl

import com.dorralin.dssetl.lib.nodes.Node
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class BuildTest {
  @Test
  def bothPartsLoadTogether(): Unit = {
    // A node of the first part, built by name, on the node base and schema of the second part,
    // with parameters of the Java library's connection settings.
    val node = Class.forName("com.dorralin.dssetl.lib.nodes.inputs.JdbcInputNode").newInstance().asInstanceOf[Node]
    assertEquals("inputs", node.descriptor.categoryName)
    assertTrue(node.descriptor.schema.contains("\"driver\""))
  }
}
