/*
 * Defines the ETL error exceptions. Each subclass ties one fixed ETL error code to a map of named
 * string arguments built from its own fields. The shared base class formats the final message
 * once, at construction, through ErrorUtils.formatMessage under a fixed domain string. Because
 * errorCode and args are public vals, a handler can catch DssCommonException and read the code and
 * arguments without parsing message text.
 */
package com.dorralin.dssetl.common.exceptions

import com.dorralin.error_codes.{ErrorUtils, ETL}

/**
 * The message is computed inside the superclass constructor call, so getMessage is fixed from msg,
 * errorCode and args at creation. cause.orNull turns None into null, which is what Exception
 * expects for "no cause".
 */
abstract class DssCommonException(
    msg: String,
    val errorCode: Int,
    val args: Map[String, String] = Map.empty,
    cause: Option[Throwable] = None
  ) extends Exception(ErrorUtils.formatMessage(msg, errorCode, args, domain = "com.dorralin.error_codes.etl"), cause.orNull)

/**
 * One of the few subclasses that forward an optional cause; most others leave the cause empty.
 */
case class DssNameResolutionException(
    msg: String,
    url: String,
    cause: Option[Throwable] = None
  ) extends DssCommonException(msg, ETL.HOST_RESOLUTION_ERROR, Map("url" -> url), cause)

/**
 * The numeric status is stringified because args is Map[String, String], e.g. 404 becomes
 * "response_code" -> "404". No cause is accepted here.
 */
case class DssClientException(
    msg: String,
    url: String,
    responseCode: Int,
    responseData: String
  ) extends DssCommonException(
    msg, ETL.CLIENT_HTTP_ERROR, Map("url" -> url, "response_code" -> responseCode.toString, "response_data" -> responseData)
  )

case class DssAuthException(
    msg: String,
    url: String
  ) extends DssCommonException(msg, ETL.HTTP_UNAUTHORIZED_ERROR, Map("url" -> url))

/**
 * msg is used twice: as the formatted message and again under the "details" argument.
 */
case class DssServiceBadCredentialsException(
    msg: String,
    user: String,
  ) extends DssCommonException(msg, ETL.BAD_CREDENTIALS, Map("user" -> user, "details" -> msg))

/**
 * Passes no args, so the base class's empty-map default applies.
 */
case class DssServicePasswordDecryptionException(msg: String) extends DssCommonException(msg, ETL.PASSWORD_DECRYPTION_ERROR)

case class DssHttpFileNotFoundException(
    msg: String,
    url: String
  ) extends DssCommonException(msg, ETL.HTTP_NOT_FOUND_ERROR, Map("url" -> url))

/**
 * retryNumber is stringified for args, e.g. 3 becomes "retry_number" -> "3"; the underlying
 * failure can be attached as cause.
 */
case class DssRetryException(
    msg: String,
    url: String,
    retryNumber: Int,
    cause: Option[Throwable] = None
  ) extends DssCommonException(msg, ETL.HTTP_RETRY_ERROR, Map("url" -> url, "retry_number" -> retryNumber.toString), cause)

/**
 * position is stored in args as text, e.g. 0 becomes "0".
 */
case class DssUnnamedColumnException(
    msg: String,
    position: Int
  ) extends DssCommonException(msg, ETL.UNNAMED_COLUMN, Map("position" -> position.toString))

case class DssAmbiguousColumnNameException(
    msg: String,
    name: String,
    previous: String
  ) extends DssCommonException(msg, ETL.AMBIGUOUS_COLUMN, Map("name" -> name, "previous" -> previous))

case class DssColumnOnlyContainsSpacesException(
    msg: String,
    position: Int,
  ) extends DssCommonException(msg, ETL.COLUMN_ONLY_CONTAINS_SPACES, Map("position" -> position.toString))

case class DssExcelIsDateTimeException(
    msg: String,
    position: Int,
    name: String
  ) extends DssCommonException(msg, ETL.EXCEL_HEADER_COLUMN_IS_DATETIME, Map("position" -> position.toString, "name" -> name))

case class DssDatasetTooSmallException(
    msg: String,
    actualSize: Int,
    expectedSize: Int,
  ) extends DssCommonException(msg, ETL.DATASET_TOO_SMALL, Map("actual_size" -> actualSize.toString, "expected_size" -> expectedSize.toString))

case class DssInvalidPathException(
    msg: String,
    path: String
  ) extends DssCommonException(msg, ETL.DETECTION_INVALID_PATH_ERROR, Map("path" -> path))

case class DssCsvDetectEmptyException(
    msg: String,
    path: String
  ) extends DssCommonException(msg, ETL.CSV_DETECTION_EMPTY, Map("path" -> path))

/**
 * Counts and line number arrive already as strings and are passed through unchanged.
 */
case class DssCsvDetectColumnMismatchException(
    msg: String,
    expectedNum: String,
    actualNum: String,
    lineNum: String,
    path: String
  ) extends DssCommonException(
    msg,
    ETL.CSV_DETECTION_COLUMN_MISMATCH,
    Map("expected_num" -> expectedNum, "actual_num" -> actualNum, "line_num" -> lineNum, "path" -> path)
  )

case class DssCsvDetectColumnBadTypeException(
    msg: String,
    columnNum: String,
    badType: String,
    path: String
  ) extends DssCommonException(
    msg,
    ETL.CSV_DETECTION_COLUMN_BAD_TYPE,
    Map("bad_type" -> badType, "column_num" -> columnNum, "path" -> path)
  )

case class DssCsvDetectFailureException(
    msg: String,
    path: String
  ) extends DssCommonException(msg, ETL.CSV_DETECTION_NOT_FOUND, Map("path" -> path))

case class DssXlsDetectFailureException(
    msg: String,
    path: String
  ) extends DssCommonException(msg, ETL.XLS_DETECTION_NOT_FOUND, Map("path" -> path))

case class DssXlsDetectEmptyException(
    msg: String,
    path: String
  ) extends DssCommonException(msg, ETL.XLS_DETECTION_EMPTY, Map("path" -> path))

case class DssXlsDetectColumnMismatchException(
    msg: String,
    expectedNum: String,
    actualNum: String,
    lineNum: String,
    path: String
  ) extends DssCommonException(
    msg,
    ETL.XLS_DETECTION_COLUMN_MISMATCH,
    Map("expected_num" -> expectedNum, "actual_num" -> actualNum, "line_num" -> lineNum, "path" -> path)
  )

case class DssDetectionFailedException(
    msg: String,
    path: String,
    reason: String
  ) extends DssCommonException(msg, ETL.DETECTION_FAILED, Map("path" -> path, "reason" -> reason))

case class DssPermissionDeniedException(
    msg: String,
    resource: String
  ) extends DssCommonException(msg, ETL.PERMISSION_DENIED, Map("resource" -> resource)) {
  /**
   * Auxiliary constructor supplying a default message; the case-class apply covers only the
   * primary constructor, so this form needs `new`, e.g. new DssPermissionDeniedException("sales")
   * keeps "sales" as the resource.
   */
  def this(resource: String) = this("Not enough permissions to read the dataset", resource)
}

case class DssUnsupportedDatasetTypeException(
    msg: String,
    datasetType: String
  ) extends DssCommonException(msg, ETL.UNSUPPORTED_DATASET_TYPE, Map("dataset_type" -> datasetType))

case class DssFileNotFoundException(
    msg: String,
    fileName: String
  ) extends DssCommonException(msg, ETL.FILE_NOT_FOUND, Map("file_name" -> fileName))

/**
 * size and limit are carried as caller-supplied strings, so their units are whatever the caller
 * wrote.
 */
case class DssFileTooLargeException(
    msg: String,
    fileName: String,
    size: String,
    limit: String
  ) extends DssCommonException(msg, ETL.FILE_TOO_LARGE, Map("file_name" -> fileName, "size" -> size, "limit" -> limit))

/**
 * name is the only argument, stored under "name".
 */
case class DssMissingEnvVariableException(
    msg: String,
    name: String,
  ) extends DssCommonException(msg, ETL.MISSING_ENV_VARIABLE, Map("name" -> name))
