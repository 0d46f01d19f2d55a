/*
 * Defines the DSS error category: 110 integer codes, numbered 1 to 110, each mapped in MESSAGES to
 * an ErrorInfo built from the code's symbolic name, a boolean flag and an ordered list of
 * parameter names. The object fills in CategoryInfo through getName, getMin, getMax and
 * getMessage. getMessage is a lookup in MESSAGES that throws when a code has no entry. Adding a
 * code takes three edits: a new constant, a matching MESSAGES pair and, if the new code is the
 * highest, MAX_ERROR. All state is immutable vals, set up in declaration order when the object is
 * first used.
 */
package com.dorralin.error_codes

/**
 * Every member is a val or a method that reads one. getMessage and the bounds depend on the
 * constants, MIN_ERROR, MAX_ERROR and MESSAGES already being set up, which the top-to-bottom order
 * of declarations here provides.
 */
object DSS extends CategoryInfo {
  /**
   * getName returns this value. The text of getMessage's exception spells "DSS" literally instead
   * of reading NAME, so changing NAME does not change that message.
   */
  val NAME = "DSS"

  /**
   * The codes run 1 to 110 with no gaps and no repeats. If two constants shared a value, Map would
   * keep only the last pair for that key, so getMessage would hand back the later ErrorInfo for
   * both codes.
   */
  val UNKNOWN_ERROR = 1
  val CLIENT_HTTP_ERROR = 2
  val CLIENT_JSON_ERROR = 3
  /**
   * The parameters for this code are number_columns and columns_limit. COLUMNS_TOO_LARGE (57) is a
   * separate code whose parameters are column_size_bytes and columns_limit_bytes.
   */
  val REST_GENERIC_ERROR = 4
  /**
   * The entry lists size and size_limit. DATASET_TOO_LARGE_NON_SEEKABLE (17) lists only
   * size_limit. EXCEL_DATASET_TOO_LARGE (36) lists the same two names as this code.
   */
  val REST_JSON_ERROR = 5
  val REST_JSON_BODY_ERROR = 6
  val REST_OBJECT_NOT_FOUND = 7
  val REST_OBJECT_ALREADY_EXISTS = 8
  val REST_USER_UNAUTHORIZED = 9
  val TOO_MANY_COLUMNS = 10
  val DATASET_TOO_LARGE = 11
  val ENCODING_DETECTION = 12
  val MALFORMED_CSV = 13
  val HOST_RESOLUTION_ERROR = 14
  val HTTP_NOT_FOUND_ERROR = 15
  val HTTP_UNAUTHORIZED_ERROR = 16
  val DATASET_TOO_LARGE_NON_SEEKABLE = 17
  val HDFS_RESOLUTION_ERROR = 18
  val JDBC_DRIVER_TOO_LARGE = 19
  val DATASET_TOO_SMALL = 20
  val MISSING_EDA_INFO = 21
  val UNRECOGNIZED_DATE_FORMAT = 22
  val ERROR_DURING_EDA = 23
  val TRANSFORMATION_TYPE_ERROR = 24
  val UNNAMED_COLUMN = 25
  val AMBIGUOUS_COLUMN = 26
  val NUMERIC_CAT_TRANSFORM = 27
  val COLUMN_ONLY_CONTAINS_SPACES = 28
  val EXCEL_HEADER_COLUMN_IS_DATETIME = 29
  val FILE_NOT_FOUND = 30
  val USER_CV_PARTITION_EMPTY = 31
  val PERMISSION_DENIED = 32
  val MULTIPLE_FILES_IN_ARCHIVE = 33
  val TOO_MANY_ROWS = 34
  val DECOMPRESSION_ERROR = 35
  val EXCEL_DATASET_TOO_LARGE = 36
  val PARTITION_TARGET_TYPE_MISMATCH = 37
  val INVALID_EXCEL_FILE = 38
  val ODBC_ERROR = 39
  /**
   * This entry takes class, backtest, start and end. MISSING_CLASS_NO_START (47) has the same list
   * with start removed, so the choice between the two codes follows from whether a start value
   * exists.
   */
  val VALIDATION_ERROR = 40
  val INVALID_SAS_FILE = 41
  val STORAGE_ERROR = 42
  val UNICODE_ERROR = 43
  val HTTP_TIMEOUT_ERROR = 44
  val REST_BAD_REQUEST = 45
  val MISSING_CLASS = 46
  val MISSING_CLASS_NO_START = 47
  val PARTITION_MISSING_CLASS = 48
  val PARTITION_TOO_SMALL = 49
  val PARTITION_BAD_CV_DISTRIBUTION = 50
  val INVALID_SPATIAL_FILE = 51
  val INVALID_URI_VARIABLE = 52
  val INVALID_IMAGE_ARCHIVE = 53
  val INVALID_SQL_VARIABLE = 54
  val KERBEROS_ERROR = 55
  val INTERNAL_IP_ERROR = 56
  /**
   * S3 codes run from 63 to 77. In MESSAGES some of them list a single reason parameter and the
   * others list none. Check the list in MESSAGES before passing parameters for one of these codes.
   */
  val COLUMNS_TOO_LARGE = 57
  val FAILED_TO_CREATE_CHILD_DIRECTORY = 58
  val FAILED_TO_CREATE_ROOT_DIRECTORY = 59
  val IMPORT_ERROR_BLOCK_MISSING = 60
  val IMPORT_FAILURE_ERROR = 61
  val INVALID_DIRECTORY_OPERATION = 62
  val S3_AUTH_ARN_EXCEPTION = 63
  val S3_AUTH_ARN_INVALID_EXCEPTION = 64
  val S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION = 65
  val S3_HDFS_AWS_BAD_REQUEST_EXCEPTION = 66
  val S3_HDFS_AWS_CLIENT_EXCEPTION = 67
  val S3_HDFS_AWS_FILE_STATUS_EXCEPTION = 68
  val S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION = 69
  val S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION = 70
  val S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION = 71
  val S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION = 72
  val S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT = 73
  val S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION = 74
  val S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION = 75
  val S3_HDFS_AWS_WRONG_KEY_EXCEPTION = 76
  val S3_HDFS_CONNECTION_FAILURE_EXCEPTION = 77
  /**
   * Codes 84 to 100 cover ADLS Gen2 configuration and authentication. A few of them name one
   * parameter, such as type, container, link, account, tenant or domain. Codes 101 to 107 are
   * MISSING_ codes whose parameter lists are all empty.
   */
  val CONNECTOR_ALREADY_REGISTERED_EXCEPTION = 78
  val CONNECTOR_NOT_JAR = 79
  val CONNECTOR_TOO_LARGE = 80
  val CONNECTOR_FIELDS_EXCEPTION = 81
  val CONNECTOR_PROCESS_FAILURE = 82
  val CONNECTOR_MISSING_REQUIREMENTS = 83
  val FS_ADLS_GEN2_AUTH_TYPE_INCORRECT = 84
  val FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED = 85
  val FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND = 86
  val FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY = 87
  val FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC = 88
  val FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC = 89
  val FS_ADLS_GEN2_FAILED_TO_GET_TOKEN = 90
  val FS_ADLS_GEN2_INITIALIZE_EXCEPTION = 91
  val FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64 = 92
  val FS_ADLS_GEN2_INVALID_ACCOUNT_NAME = 93
  val FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME = 94
  val FS_ADLS_GEN2_INVALID_CONTAINER_NAME = 95
  val FS_ADLS_GEN2_INVALID_PASSWORD = 96
  val FS_ADLS_GEN2_INVALID_USERNAME = 97
  val FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED = 98
  val FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT = 99
  val FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID = 100
  val MISSING_FS_ADLS_GEN2_ACCESSKEY = 101
  val MISSING_FS_ADLS_GEN2_ACCOUNTNAME = 102
  val MISSING_FS_ADLS_GEN2_AUTH_TYPE = 103
  val MISSING_FS_ADLS_GEN2_CONTAINERNAME = 104
  val MISSING_FS_ADLS_GEN2_PASSWORD = 105
  val MISSING_FS_ADLS_GEN2_USERNAME = 106
  val MISSING_FS_ROOTDIRECTORY = 107
  /**
   * This is the one constant with an explicit Int annotation. The others infer Int from their
   * literals, so the annotation changes neither the value nor the type.
   */
  val CONNECTOR_NO_DRIVER_FILE: Int = 108
  val ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK = 109
  /**
   * This is the highest code, and MAX_ERROR points to it by name. A code added above it needs the
   * value 111, and MAX_ERROR must move to the new constant.
   */
  val FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND = 110


  /**
   * These are inclusive bounds. Because the codes have no gaps, each value from MIN_ERROR through
   * MAX_ERROR (1 to 110) has a MESSAGES entry, and getMessage throws for any value outside that
   * range, such as 0 or 111.
   */
  val MIN_ERROR = UNKNOWN_ERROR
  val MAX_ERROR = FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND

  /**
   * The default in getOrElse is by-name, so the throw runs only when the key is missing. Because a
   * throw has type Nothing, the call still types as ErrorInfo. For example, getMessage(13) returns
   * ErrorInfo("MALFORMED_CSV", true, List("details")), while getMessage(111) throws a
   * RuntimeException with the message "Cannot find error code 111 for domain DSS".
   */
  def getMessage(code: Int): ErrorInfo = {
    // Nothing is caught here, so an unknown code reaches the caller as an unchecked
    // RuntimeException and not as an Option or a fallback ErrorInfo.
    return MESSAGES.getOrElse(code, {throw new RuntimeException(s"Cannot find error code ${code} for domain DSS")})
  }

  /**
   * Returns the category name "DSS" taken from NAME.
   */
  def getName: String = {
    return NAME
  }

  /**
   * Gives 1, the lowest DSS code, through the CategoryInfo interface.
   */
  def getMin: Int = MIN_ERROR

  /**
   * Gives 110, read from MAX_ERROR, so it moves with that val when codes are added.
   */
  def getMax: Int = MAX_ERROR

  /**
   * The keys are the constants above. Object vals are set up top to bottom, so this map must stay
   * after every constant: if it were declared before them, Scala would build it from fields that
   * were not yet set, all still 0. The first string in each entry repeats the constant's name by
   * hand, and nothing checks that the two agree. UNKNOWN_ERROR is the one entry whose flag is
   * false. The parameter lists are ordered, for example UNRECOGNIZED_DATE_FORMAT lists column_name
   * and then bad_value, and an empty List() means the code has no parameters.
   */
  val MESSAGES = Map(
    UNKNOWN_ERROR -> ErrorInfo("UNKNOWN_ERROR", false, List()),
    CLIENT_HTTP_ERROR -> ErrorInfo("CLIENT_HTTP_ERROR", true, List( "response_code", "response_data", "url")),
    CLIENT_JSON_ERROR -> ErrorInfo("CLIENT_JSON_ERROR", true, List( "response_code", "response_data", "url")),
    REST_GENERIC_ERROR -> ErrorInfo("REST_GENERIC_ERROR", true, List()),
    REST_JSON_ERROR -> ErrorInfo("REST_JSON_ERROR", true, List()),
    REST_JSON_BODY_ERROR -> ErrorInfo("REST_JSON_BODY_ERROR", true, List()),
    REST_OBJECT_NOT_FOUND -> ErrorInfo("REST_OBJECT_NOT_FOUND", true, List()),
    REST_OBJECT_ALREADY_EXISTS -> ErrorInfo("REST_OBJECT_ALREADY_EXISTS", true, List()),
    REST_USER_UNAUTHORIZED -> ErrorInfo("REST_USER_UNAUTHORIZED", true, List()),
    TOO_MANY_COLUMNS -> ErrorInfo("TOO_MANY_COLUMNS", true, List( "number_columns", "columns_limit")),
    DATASET_TOO_LARGE -> ErrorInfo("DATASET_TOO_LARGE", true, List( "size", "size_limit")),
    ENCODING_DETECTION -> ErrorInfo("ENCODING_DETECTION", true, List( "formats")),
    MALFORMED_CSV -> ErrorInfo("MALFORMED_CSV", true, List( "details")),
    HOST_RESOLUTION_ERROR -> ErrorInfo("HOST_RESOLUTION_ERROR", true, List( "url")),
    HTTP_NOT_FOUND_ERROR -> ErrorInfo("HTTP_NOT_FOUND_ERROR", true, List( "url")),
    HTTP_UNAUTHORIZED_ERROR -> ErrorInfo("HTTP_UNAUTHORIZED_ERROR", true, List( "url")),
    DATASET_TOO_LARGE_NON_SEEKABLE -> ErrorInfo("DATASET_TOO_LARGE_NON_SEEKABLE", true, List( "size_limit")),
    HDFS_RESOLUTION_ERROR -> ErrorInfo("HDFS_RESOLUTION_ERROR", true, List( "address")),
    JDBC_DRIVER_TOO_LARGE -> ErrorInfo("JDBC_DRIVER_TOO_LARGE", true, List( "size_limit")),
    DATASET_TOO_SMALL -> ErrorInfo("DATASET_TOO_SMALL", true, List( "actual_size", "expected_size")),
    MISSING_EDA_INFO -> ErrorInfo("MISSING_EDA_INFO", true, List( "column_name")),
    UNRECOGNIZED_DATE_FORMAT -> ErrorInfo("UNRECOGNIZED_DATE_FORMAT", true, List( "column_name", "bad_value")),
    ERROR_DURING_EDA -> ErrorInfo("ERROR_DURING_EDA", true, List( "column_name")),
    TRANSFORMATION_TYPE_ERROR -> ErrorInfo("TRANSFORMATION_TYPE_ERROR", true, List( "transform_type", "transform_column", "problem_description")),
    UNNAMED_COLUMN -> ErrorInfo("UNNAMED_COLUMN", true, List( "position")),
    AMBIGUOUS_COLUMN -> ErrorInfo("AMBIGUOUS_COLUMN", true, List( "name", "previous")),
    NUMERIC_CAT_TRANSFORM -> ErrorInfo("NUMERIC_CAT_TRANSFORM", true, List( "name")),
    COLUMN_ONLY_CONTAINS_SPACES -> ErrorInfo("COLUMN_ONLY_CONTAINS_SPACES", true, List( "position")),
    EXCEL_HEADER_COLUMN_IS_DATETIME -> ErrorInfo("EXCEL_HEADER_COLUMN_IS_DATETIME", true, List( "position", "name")),
    FILE_NOT_FOUND -> ErrorInfo("FILE_NOT_FOUND", true, List( "file_name")),
    USER_CV_PARTITION_EMPTY -> ErrorInfo("USER_CV_PARTITION_EMPTY", true, List( "name")),
    PERMISSION_DENIED -> ErrorInfo("PERMISSION_DENIED", true, List( "resource")),
    MULTIPLE_FILES_IN_ARCHIVE -> ErrorInfo("MULTIPLE_FILES_IN_ARCHIVE", true, List( "type")),
    TOO_MANY_ROWS -> ErrorInfo("TOO_MANY_ROWS", true, List( "rows_limit")),
    DECOMPRESSION_ERROR -> ErrorInfo("DECOMPRESSION_ERROR", true, List( "error_message")),
    EXCEL_DATASET_TOO_LARGE -> ErrorInfo("EXCEL_DATASET_TOO_LARGE", true, List( "size", "size_limit")),
    PARTITION_TARGET_TYPE_MISMATCH -> ErrorInfo("PARTITION_TARGET_TYPE_MISMATCH", true, List( "details")),
    INVALID_EXCEL_FILE -> ErrorInfo("INVALID_EXCEL_FILE", true, List( "details")),
    ODBC_ERROR -> ErrorInfo("ODBC_ERROR", true, List( "details")),
    VALIDATION_ERROR -> ErrorInfo("VALIDATION_ERROR", true, List( "details")),
    INVALID_SAS_FILE -> ErrorInfo("INVALID_SAS_FILE", true, List( "details")),
    STORAGE_ERROR -> ErrorInfo("STORAGE_ERROR", true, List( "details")),
    UNICODE_ERROR -> ErrorInfo("UNICODE_ERROR", true, List( "details")),
    HTTP_TIMEOUT_ERROR -> ErrorInfo("HTTP_TIMEOUT_ERROR", true, List( "url")),
    REST_BAD_REQUEST -> ErrorInfo("REST_BAD_REQUEST", true, List( "details")),
    MISSING_CLASS -> ErrorInfo("MISSING_CLASS", true, List( "class", "backtest", "start", "end")),
    MISSING_CLASS_NO_START -> ErrorInfo("MISSING_CLASS_NO_START", true, List( "class", "backtest", "end")),
    PARTITION_MISSING_CLASS -> ErrorInfo("PARTITION_MISSING_CLASS", true, List( "type", "class")),
    PARTITION_TOO_SMALL -> ErrorInfo("PARTITION_TOO_SMALL", true, List( "type", "class", "expected", "actual")),
    PARTITION_BAD_CV_DISTRIBUTION -> ErrorInfo("PARTITION_BAD_CV_DISTRIBUTION", true, List( "class", "max_allowed", "actual")),
    INVALID_SPATIAL_FILE -> ErrorInfo("INVALID_SPATIAL_FILE", true, List( "details")),
    INVALID_URI_VARIABLE -> ErrorInfo("INVALID_URI_VARIABLE", true, List( "key")),
    INVALID_IMAGE_ARCHIVE -> ErrorInfo("INVALID_IMAGE_ARCHIVE", true, List( "details")),
    INVALID_SQL_VARIABLE -> ErrorInfo("INVALID_SQL_VARIABLE", true, List( "key")),
    KERBEROS_ERROR -> ErrorInfo("KERBEROS_ERROR", true, List( "details")),
    INTERNAL_IP_ERROR -> ErrorInfo("INTERNAL_IP_ERROR", true, List( "url")),
    COLUMNS_TOO_LARGE -> ErrorInfo("COLUMNS_TOO_LARGE", true, List( "column_size_bytes", "columns_limit_bytes")),
    FAILED_TO_CREATE_CHILD_DIRECTORY -> ErrorInfo("FAILED_TO_CREATE_CHILD_DIRECTORY", true, List( "path")),
    FAILED_TO_CREATE_ROOT_DIRECTORY -> ErrorInfo("FAILED_TO_CREATE_ROOT_DIRECTORY", true, List( "reason")),
    IMPORT_ERROR_BLOCK_MISSING -> ErrorInfo("IMPORT_ERROR_BLOCK_MISSING", true, List( "reason")),
    IMPORT_FAILURE_ERROR -> ErrorInfo("IMPORT_FAILURE_ERROR", true, List( "reason")),
    INVALID_DIRECTORY_OPERATION -> ErrorInfo("INVALID_DIRECTORY_OPERATION", true, List( "path")),
    S3_AUTH_ARN_EXCEPTION -> ErrorInfo("S3_AUTH_ARN_EXCEPTION", true, List()),
    S3_AUTH_ARN_INVALID_EXCEPTION -> ErrorInfo("S3_AUTH_ARN_INVALID_EXCEPTION", true, List( "reason")),
    S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION -> ErrorInfo("S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION", true, List()),
    S3_HDFS_AWS_BAD_REQUEST_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_BAD_REQUEST_EXCEPTION", true, List( "reason")),
    S3_HDFS_AWS_CLIENT_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_CLIENT_EXCEPTION", true, List( "reason")),
    S3_HDFS_AWS_FILE_STATUS_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_FILE_STATUS_EXCEPTION", true, List( "reason")),
    S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION", true, List()),
    S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION", true, List()),
    S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION", true, List()),
    S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION", true, List()),
    S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT -> ErrorInfo("S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT", true, List()),
    S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION", true, List( "reason")),
    S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION", true, List()),
    S3_HDFS_AWS_WRONG_KEY_EXCEPTION -> ErrorInfo("S3_HDFS_AWS_WRONG_KEY_EXCEPTION", true, List()),
    S3_HDFS_CONNECTION_FAILURE_EXCEPTION -> ErrorInfo("S3_HDFS_CONNECTION_FAILURE_EXCEPTION", true, List( "reason")),
    CONNECTOR_ALREADY_REGISTERED_EXCEPTION -> ErrorInfo("CONNECTOR_ALREADY_REGISTERED_EXCEPTION", true, List( "connector_id")),
    CONNECTOR_NOT_JAR -> ErrorInfo("CONNECTOR_NOT_JAR", true, List( "jarfile")),
    CONNECTOR_TOO_LARGE -> ErrorInfo("CONNECTOR_TOO_LARGE", true, List( "size_limit")),
    CONNECTOR_FIELDS_EXCEPTION -> ErrorInfo("CONNECTOR_FIELDS_EXCEPTION", true, List( "fields", "field_schemas")),
    CONNECTOR_PROCESS_FAILURE -> ErrorInfo("CONNECTOR_PROCESS_FAILURE", true, List( "reason")),
    CONNECTOR_MISSING_REQUIREMENTS -> ErrorInfo("CONNECTOR_MISSING_REQUIREMENTS", true, List( "reason")),
    FS_ADLS_GEN2_AUTH_TYPE_INCORRECT -> ErrorInfo("FS_ADLS_GEN2_AUTH_TYPE_INCORRECT", true, List( "type")),
    FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED -> ErrorInfo("FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED", true, List( "container")),
    FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND -> ErrorInfo("FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND", true, List()),
    FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY -> ErrorInfo("FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY", true, List()),
    FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC -> ErrorInfo("FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC", true, List()),
    FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC -> ErrorInfo("FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC", true, List( "link")),
    FS_ADLS_GEN2_FAILED_TO_GET_TOKEN -> ErrorInfo("FS_ADLS_GEN2_FAILED_TO_GET_TOKEN", true, List()),
    FS_ADLS_GEN2_INITIALIZE_EXCEPTION -> ErrorInfo("FS_ADLS_GEN2_INITIALIZE_EXCEPTION", true, List( "reason")),
    FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64 -> ErrorInfo("FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64", true, List()),
    FS_ADLS_GEN2_INVALID_ACCOUNT_NAME -> ErrorInfo("FS_ADLS_GEN2_INVALID_ACCOUNT_NAME", true, List( "account")),
    FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME -> ErrorInfo("FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME", true, List()),
    FS_ADLS_GEN2_INVALID_CONTAINER_NAME -> ErrorInfo("FS_ADLS_GEN2_INVALID_CONTAINER_NAME", true, List()),
    FS_ADLS_GEN2_INVALID_PASSWORD -> ErrorInfo("FS_ADLS_GEN2_INVALID_PASSWORD", true, List()),
    FS_ADLS_GEN2_INVALID_USERNAME -> ErrorInfo("FS_ADLS_GEN2_INVALID_USERNAME", true, List()),
    FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED -> ErrorInfo("FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED", true, List()),
    FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT -> ErrorInfo("FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT", true, List( "tenant")),
    FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID -> ErrorInfo("FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID", true, List( "domain")),
    MISSING_FS_ADLS_GEN2_ACCESSKEY -> ErrorInfo("MISSING_FS_ADLS_GEN2_ACCESSKEY", true, List()),
    MISSING_FS_ADLS_GEN2_ACCOUNTNAME -> ErrorInfo("MISSING_FS_ADLS_GEN2_ACCOUNTNAME", true, List()),
    MISSING_FS_ADLS_GEN2_AUTH_TYPE -> ErrorInfo("MISSING_FS_ADLS_GEN2_AUTH_TYPE", true, List()),
    MISSING_FS_ADLS_GEN2_CONTAINERNAME -> ErrorInfo("MISSING_FS_ADLS_GEN2_CONTAINERNAME", true, List()),
    MISSING_FS_ADLS_GEN2_PASSWORD -> ErrorInfo("MISSING_FS_ADLS_GEN2_PASSWORD", true, List()),
    MISSING_FS_ADLS_GEN2_USERNAME -> ErrorInfo("MISSING_FS_ADLS_GEN2_USERNAME", true, List()),
    MISSING_FS_ROOTDIRECTORY -> ErrorInfo("MISSING_FS_ROOTDIRECTORY", true, List()),
    CONNECTOR_NO_DRIVER_FILE -> ErrorInfo("CONNECTOR_NO_DRIVER_FILE", true, List( "jarfile")),
    ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK -> ErrorInfo("ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK", true, List()),
    FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND -> ErrorInfo("FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND", true, List("client_id"))
  )
}
