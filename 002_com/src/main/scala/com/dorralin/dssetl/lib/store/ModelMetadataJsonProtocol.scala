/*
 * Supplies the spray-json format for ModelMetadata.
 */
package com.dorralin.dssetl.lib.store

import spray.json._
import DefaultJsonProtocol._

object ModelMetadataJsonProtocol extends DefaultJsonProtocol{
  /**
   * The arity must stay seventeen to match the case class fields.
   */
  implicit val metadataProtocol:RootJsonFormat[ModelMetadata] = jsonFormat17(ModelMetadata.apply)
}
