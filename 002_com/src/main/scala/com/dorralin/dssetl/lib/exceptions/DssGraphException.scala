/**
  * Exceptions raised when building the Graph, each carrying an ETL error code and its arguments.
  */

package com.dorralin.dssetl.lib.exceptions

import com.dorralin.dssetl.common.exceptions.DssCommonException
import com.dorralin.dssetl.common.utils.ErrorInformationCoder
import com.dorralin.error_codes.ETL._

object DssGraphException {
}

/**
 * Only code inside the lib package can refer to this base type, but every concrete subclass below
 * is public. Each subclass fixes its own ETL error code and turns its String fields into the args
 * map under snake_case keys. Those keys are what ErrorInformationCoder receives, so renaming one
 * changes the error information that is produced. Args default to an empty map and cause defaults
 * to None.
 */
abstract private[lib] class DssGraphException(msg: String, errorCode: Int,
                                              args: Map[String, String] = Map.empty[String, String], cause: Option[Throwable] = None)
    extends DssCommonException(msg, errorCode, args, cause) {

  /**
   * Gives a printStackTrace-like text: one message line, then one "\tat frame" line for each stack
   * element, and nothing from the cause. With no stack frames, only the message line and its
   * newline remain.
   */
  override def toString(): String = {
    val builder = new StringBuilder

    // The first line is built from the constructor's msg, errorCode and args rather than from
    // getMessage, so the error code and arguments always appear in toString.
    builder.append(ErrorInformationCoder.addErrorInfo(msg, errorCode, args)).append('\n')
    // For example, frames A and B append "\tat A\n\tat B\n", so the result ends with a newline.
    getStackTrace.map(s => s.toString).foreach(s => builder.append("\tat " + s + "\n"))

    builder.toString()
  }
}

/**
 * The field index is carried as a String, like every argument value in this file, so callers
 * convert numbers before throwing.
 */
case class DssEdaUnexpectedDataTypeException(msg: String, typeName: String, fieldIndex: String)
    extends DssGraphException(msg, EDA_UNEXPECTED_DATA_TYPE, Map("type_name" -> typeName, "field_index" -> fieldIndex))

/**
 * The arguments are in (handleName, nodeName) order, while DssMissingNodeHandleException below
 * takes (nodeName, handleName). Both use the same two keys, so a positional call that swaps them
 * puts each name under the wrong key.
 */
case class DssInvalidNodeHandleNameException(msg: String, handleName: String, nodeName: String)
    extends DssGraphException(msg, INVALID_NODE_HANDLE_NAME, Map("handle_name" -> handleName, "node_name" -> nodeName))

case class DssInvalidNodeInLinkException(msg: String, nodeName: String)
    extends DssGraphException(msg, INVALID_NODE_IN_LINK, Map("node_name" -> nodeName))

case class DssInputDatasetNotFoundException(msg: String, nodeName: String)
    extends DssGraphException(msg, INPUT_DATASET_NOT_FOUND, Map("node_name" -> nodeName))

case class DssUnexpectedNodeParametersException(msg: String, nodeName: String, parameters: String)
    extends DssGraphException(msg, UNEXPECTED_NODE_PARAMETERS, Map("node_name" -> nodeName, "parameters" -> parameters))

case class DssInvalidNodeDescriptorException(msg: String, nodeName: String)
    extends DssGraphException(msg, INVALID_NODE_DESCRIPTOR, Map("node_name" -> nodeName))

case class DssMissingNodeHandleException(msg: String, nodeName: String, handleName: String)
    extends DssGraphException(msg, MISSING_NODE_HANDLE, Map("handle_name" -> handleName, "node_name" -> nodeName))

/**
 * num is checked against min and max by the caller. All three arrive as Strings and go into the
 * map unchanged; for example, num "3", min "1", max "2" are passed as those exact texts.
 */
case class DssInvalidNumOfNodeHandlesException(msg: String, nodeName: String,
                                               handleType: String, num: String, min: String, max: String)
    extends DssGraphException(msg, INVALID_NUM_OF_NODE_HANDLES, Map("node_name" -> nodeName, "handle_type" -> handleType,
      "num" -> num, "min" -> min, "max" -> max))

case class DssUnexpectedNodeParameterTypeException(msg: String, nodeName: String,
                                                   actualType: String, expectedType: String)
    extends DssGraphException(msg, UNEXPECTED_NODE_PARAMETER_TYPE, Map("node_name" -> nodeName,
      "actual_type" -> actualType, "expected_type" -> expectedType))

case class DssUnexpectedNodeArrayElementTypeException(msg: String, nodeName: String,
                                                      actualType: String, expectedType: String)
    extends DssGraphException(msg, UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE, Map("node_name" -> nodeName,
      "actual_type" -> actualType, "expected_type" -> expectedType))

case class DssUnexpectedNodeMapElementTypeException(msg: String, nodeName: String,
                                                    actualType: String, expectedType: String)
    extends DssGraphException(msg, UNEXPECTED_NODE_MAP_ELEMENT_TYPE, Map("node_name" -> nodeName,
      "actual_type" -> actualType, "expected_type" -> expectedType))

/**
 * The value that broke the min/max range is reported as text next to its bounds, so this class
 * does no numeric formatting.
 */
case class DssInvalidNumericParameterException(msg: String, nodeName: String, parameter: String,
                                               min: String, max: String, value: String)
    extends DssGraphException(msg, INVALID_NUMERIC_NODE_PARAMETER, Map("node_name" -> nodeName,
      "parameter" -> parameter, "min" -> min, "max" -> max, "value" -> value))

/**
 * It mirrors DssInvalidNumericParameterException, but the offending quantity is reported under
 * "num", the array's element count, rather than "value".
 */
case class DssInvalidArraySizeException(msg: String, nodeName: String, parameter: String,
                                        min: String, max: String, num: String)
    extends DssGraphException(msg, INVALID_ARRAY_NODE_PARAMETER_SIZE, Map("node_name" -> nodeName,
      "parameter" -> parameter, "min" -> min, "max" -> max, "num" -> num))

case class DssUnknownNodeTypeException(msg: String, nodeType: String)
    extends DssGraphException(msg, UNKNOWN_NODE_TYPE, Map("node_type" -> nodeType))

/**
 * No arguments are passed, so the base class's default empty map and None cause apply.
 */
case class DssEmptyNodesSectionException(msg: String)
    extends DssGraphException(msg, EMPTY_NODES_SECTION)

/**
 * Like the empty-nodes case, this carries only its message and error code.
 */
case class DssNodeRegistryNotFoundException(msg: String)
    extends DssGraphException(msg, NODE_REGISTRY_NOT_FOUND)

case class DssNodeClassIsEmptyException(msg: String, nodeName: String)
    extends DssGraphException(msg, NODE_CLASS_IS_EMPTY, Map("node_name" -> nodeName))

case class DssMissingNodeParameterException(msg: String, nodeName: String, parameterName: String)
    extends DssGraphException(msg, MISSING_NODE_PARAMETER, Map("node_name" -> nodeName, "parameter_name" -> parameterName))

case class DssMissingChoiceException(msg: String, nodeName: String, parameterName: String)
    extends DssGraphException(msg, MISSING_CHOICES, Map("node_name" -> nodeName, "parameter_name" -> parameterName))

/**
 * The two conflicting parameter names go under the numbered keys parameter_name1 and
 * parameter_name2, in the order they are given.
 */
case class DssMutuallyExclusiveParametersException(msg: String,
    nodeName: String, parameterName1: String, parameterName2: String)
    extends DssGraphException(msg, MUTUALLY_EXCLUSIVE_PARAMETERS, Map("node_name" -> nodeName,
      "parameter_name1" -> parameterName1, "parameter_name2" -> parameterName2))

case class DssInvalidChoiceException(msg: String, nodeName: String, choice: String, parameterName: String)
    extends DssGraphException(msg, INVALID_CHOICE, Map("node_name" -> nodeName, "choice" -> choice,
      "parameter_name" -> parameterName))

/**
 * This class and DssExpressionException below are the only ones that forward a cause. With the
 * default None, no underlying throwable is attached.
 */
case class DssExpressionSyntaxErrorException(msg: String, syntax_error_message: String, cause: Option[Throwable] = None)
    extends DssGraphException(msg, EXPRESSION_SYNTAX_ERROR, Map("syntax_error_message" -> syntax_error_message), cause)

case class DssExpressionException(msg: String, expression_error_message: String, cause: Option[Throwable] = None)
    extends DssGraphException(msg, EXPRESSION_ERROR, Map("expression_error_message" -> expression_error_message), cause)

/**
 * The required type goes under expected_type and the type actually returned goes under
 * unexpected_type.
 */
case class DssExpressionUnexpectedReturnedTypeException(msg: String, expected_type: String, unexpected_type: String)
    extends DssGraphException(msg, EXPRESSION_UNEXPECTED_RETURN_TYPE,
      Map("expected_type" -> expected_type, "unexpected_type" -> unexpected_type))

case class DssInvalidJsonStringException(msg: String, reason: String)
    extends DssGraphException(msg, INVALID_JSON_STRING, Map("reason" -> reason))

/**
 * All unknown field names are packed into a single String value, so joining them is the caller's
 * job.
 */
case class DssUnknownSchemaFieldNamesException(msg: String, field_names: String)
    extends DssGraphException(msg, UNKNOWN_SCHEMA_FIELD_NAMES, Map("field_names" -> field_names))

case class DssLowCardinalityColumnException(msg: String, columnName: String)
    extends DssGraphException(msg, LOW_CARDINALITY, Map("column_name" -> columnName))

case class DssHighCardinalityColumnException(msg: String, columnName: String)
    extends DssGraphException(msg, HIGH_CARDINALITY, Map("column_name" -> columnName))

/**
 * The class name and the error code differ; this raises TARGET_NOT_SUPPORTED, keyed only by
 * column_name.
 */
case class DssNotValidColumnException(msg: String, columnName: String)
    extends DssGraphException(msg, TARGET_NOT_SUPPORTED, Map("column_name" -> columnName))
