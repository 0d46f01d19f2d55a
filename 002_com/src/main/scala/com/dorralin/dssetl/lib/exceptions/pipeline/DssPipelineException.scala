package com.dorralin.dssetl.lib.exceptions.pipeline

import com.dorralin.dssetl.lib.exceptions.DssGraphException
import com.dorralin.error_codes.ETL

/**
  * Base class for pipeline exceptions
  */
sealed abstract class DssPipelineException(
                                   msg: String,
                                   errorCode: Int,
                                   args: Map[String, String] = Map.empty,
                                   cause: Option[Throwable] = None
                                   ) extends DssGraphException(msg, errorCode, args, cause) {

}

/**
 * Always reports ETL.INVALID_GRAPH_ERROR with no cause, and passes the message again as the
 * "problem" argument. No graph id is known where it is raised, so that argument is empty.
 */
case class DssPipelineCommonException(msg: String)
  extends DssPipelineException(msg, ETL.INVALID_GRAPH_ERROR, Map("graph_id" -> "", "problem" -> msg))
