/*
 * Pairs a node's type label with a map of named property values.
 */
package com.dorralin.dssetl.common.detectors

/**
 * Backticks let the field use the reserved word type as its name.
 */
case class GraphNode(`type`: String, properties: Map[String, Any])
