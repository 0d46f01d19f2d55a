/*
 * Defines a contract that turns a file URL into a graph node, along with estimated input size,
 * actual file size, block size and file count.
 */
package com.dorralin.dssetl.common.detectors

case class NodeRecognitionResult(node: GraphNode,
                                 estimatedInputSize: Long,
                                 actualFileSize: Long,
                                 fileBlockSize: Long,
                                 numOfFiles: Int)

trait InputNodeRecognizer {
  def recognize(fileUrl: String, isRenamingSupported: Boolean): NodeRecognitionResult
}
