/*
 * Guesses a charset name with one reused ICU CharsetDetector, either from a byte array or from a
 * leading batch of bytes read from a stream.
 */
package com.dorralin.dssetl.common.detectors

import java.io.InputStream

private[detectors] class CharsetDetector {
  private val detector = new com.ibm.icu.text.CharsetDetector

  def detectCharset(stream: InputStream): String = {
    val buffer = DetectorCommons.getDetectionBatch(stream, DetectorCommons.DefaultDetectionBatchSize)
    detectCharset(buffer)
  }

  def detectCharset(buffer: Array[Byte]): String = {
    detector.setText(buffer)
    detector.detect().getName
  }

}
