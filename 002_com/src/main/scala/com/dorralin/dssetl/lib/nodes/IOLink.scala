/*
 * Names one output by node and handle; case-class equality lets equal pairs find the same map
 * entry.
 */
package com.dorralin.dssetl.lib.nodes

case class IOLink(nodeName: String, fromHandle: String)
