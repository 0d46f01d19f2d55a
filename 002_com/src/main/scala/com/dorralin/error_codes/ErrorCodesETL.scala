/*
 * Defines the ETL range of numeric error codes, 2001 through 2101, and lets callers look each code
 * up by number. Each code is an Int constant, and MESSAGES maps it to an ErrorInfo. That ErrorInfo
 * holds the constant's own name as a string, converted = true, and the list of field names the
 * error carries. getMessage reads MESSAGES and throws a RuntimeException for a code it lacks, so
 * getMessage(2004) gives the FILE_TOO_LARGE entry while getMessage(2102) throws. getName, getMin
 * and getMax just return NAME, MIN_ERROR and MAX_ERROR.
 */
package com.dorralin.error_codes

/** List of errors in a range allocated to ETL
  */
object ETL extends CategoryInfo {

  /**
   * Returned by getName. The text of getMessage's exception writes "ETL" itself rather than
   * reading this val, so changing NAME leaves that message as it is.
   */
  val NAME = "ETL"

  /**
   * The codes run without gaps, one per line, from 2001 up to 2101. A new code should take 2102
   * and become MAX_ERROR. It also needs an entry in MESSAGES, or getMessage throws for it even
   * though it falls inside getMin to getMax.
   */
  val UNKNOWN_ERROR = 2001
  /**
   * Its MESSAGES entry carries the one field "value", while UNKNOWN_ERROR above has an empty field
   * list.
   */
  val CLIENT_INVALID_PARAMETER = 2002
  val UNSUPPORTED_DATASET_TYPE = 2003
  /**
   * Carries three fields, in this order: file_name, limit and size.
   */
  val FILE_TOO_LARGE = 2004
  val ETL_JOB_NOT_FOUND = 2005
  val TIMEOUT_ERROR = 2006
  /**
   * Its single field is "operation". A caller filling it in gives the name of the step that
   * failed.
   */
  val OPERATION_FAILED = 2007
  val SPARK_JAR_NOT_FOUND = 2008
  /**
   * Carries two fields, match_field and match_value, unlike WORKER_NOT_FOUND at 2069, which
   * carries only worker_role.
   */
  val WORKER_TYPE_NOT_FOUND = 2009
  /**
   * Codes 2010 through 2027 all carry node_name, except UNKNOWN_NODE_TYPE (node_type) and the two
   * field-less codes 2022 and 2023. In most of them node_name comes first, but
   * INVALID_NODE_HANDLE_NAME lists handle_name before node_name.
   */
  val INVALID_NODE_HANDLE_NAME = 2010
  val INVALID_NODE_IN_LINK = 2011
  val INPUT_DATASET_NOT_FOUND = 2012
  val FILE_NOT_FOUND = 2013
  val INVALID_NODE_DESCRIPTOR = 2014
  val MISSING_NODE_HANDLE = 2015
  /**
   * Carries five fields: node_name, handle_type, num, min and max. For example, a node with 3
   * handles of a type limited to 1 through 2 fills num = 3, min = 1, max = 2.
   */
  val INVALID_NUM_OF_NODE_HANDLES = 2016
  val UNEXPECTED_NODE_PARAMETER_TYPE = 2017
  val UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE = 2018
  /**
   * Fields are node_name, parameter, min, max and value, so a value of 0 against a range of 1 to
   * 10 is reported with all three numbers.
   */
  val INVALID_NUMERIC_NODE_PARAMETER = 2019
  /**
   * Same field layout as 2019, except that the last field is num, the element count, rather than
   * value.
   */
  val INVALID_ARRAY_NODE_PARAMETER_SIZE = 2020
  val UNKNOWN_NODE_TYPE = 2021
  val EMPTY_NODES_SECTION = 2022
  val NODE_REGISTRY_NOT_FOUND = 2023
  val NODE_CLASS_IS_EMPTY = 2024
  val MISSING_NODE_PARAMETER = 2025
  val MISSING_CHOICES = 2026
  /**
   * Field order is node_name, choice, parameter_name, which differs from 2025 and 2026, where
   * parameter_name follows node_name directly.
   */
  val INVALID_CHOICE = 2027
  val EDA_UNEXPECTED_DATA_TYPE = 2028
  /**
   * Codes 2029 through 2037 each carry one or two plain fields, for example BAD_POOL_SIZE with
   * pool_name and size.
   */
  val MALFORMED_JOB_ID = 2029
  /**
   * Carries service_name first and then name, while 2031 and 2032 carry only name.
   */
  val MISSING_SERVICE_CONFIGURATION = 2030
  val MISSING_ENV_VARIABLE = 2031
  val MISSING_SYS_PROPERTY = 2032
  val YAML_UNEXPECTED_SCALAR_TYPE = 2033
  val BAD_POOL_SIZE = 2034
  val NON_ETL_APP_ID = 2035
  val INVALID_CLI_ARGUMENTS = 2036
  val INVALID_CHARSET = 2037
  /**
   * Codes 2038 through 2048 form a JDBC group. Most of them are keyed by identifier, and the
   * failures that are tied to a table also carry catalog, schema and table.
   */
  val JDBC_DRIVER_REGISTRATION_FAILED = 2038
  /**
   * Carries url and original_message, the only JDBC entry with a field named original_message.
   */
  val JDBC_CONNECTION_FAILED = 2039
  val JDBC_NO_CONNECTION = 2040
  val JDBC_GET_SCHEMAS_FAILED = 2041
  val JDBC_GET_TABLES_FAILED = 2042
  val JDBC_GET_PRIMARY_KEY_FAILED = 2043
  val JDBC_GET_COLUMNS_FAILED = 2044
  val JDBC_CLOSE_CONNECTION_FAILED = 2045
  /**
   * Codes 2046 through 2048 name the driver by class_name or by jarfile, not by identifier.
   */
  val JDBC_NO_DRIVER_CLASS = 2046
  val JDBC_NO_DRIVER_FILE = 2047
  val JDBC_NOT_JAR = 2048
  /**
   * Carries graph_id and problem.
   */
  val INVALID_GRAPH_ERROR = 2049
  val CSV_DETECTION_EMPTY = 2050
  val CSV_DETECTION_COLUMN_MISMATCH = 2051
  val CSV_DETECTION_COLUMN_BAD_TYPE = 2052
  val CSV_DETECTION_NOT_FOUND = 2053
  /**
   * Carries only path, like the CSV and XLS detection codes around it.
   */
  val DETECTION_INVALID_PATH_ERROR = 2054
  /**
   * Carries node_name plus the two clashing names, parameter_name1 and parameter_name2.
   */
  val MUTUALLY_EXCLUSIVE_PARAMETERS = 2055
  /**
   * Codes 2056 through 2058 use the same field lists as their CSV counterparts at 2051, 2053 and
   * 2050, though in a different numeric order.
   */
  val XLS_DETECTION_COLUMN_MISMATCH = 2056
  val XLS_DETECTION_NOT_FOUND = 2057
  val XLS_DETECTION_EMPTY = 2058
  /**
   * Codes 2059 through 2061 cover expressions. The first two carry one message field each, and the
   * return-type code carries expected_type and then unexpected_type.
   */
  val EXPRESSION_SYNTAX_ERROR = 2059
  val EXPRESSION_ERROR = 2060
  val EXPRESSION_UNEXPECTED_RETURN_TYPE = 2061
  /**
   * HTTP codes 2062 through 2066 each carry url. CLIENT_HTTP_ERROR puts response_code before it
   * and response_data after it, and HTTP_RETRY_ERROR adds retry_number.
   */
  val HOST_RESOLUTION_ERROR = 2062
  val CLIENT_HTTP_ERROR = 2063
  val HTTP_UNAUTHORIZED_ERROR = 2064
  val HTTP_NOT_FOUND_ERROR = 2065
  val HTTP_RETRY_ERROR = 2066
  /**
   * Both column codes 2067 and 2070 carry only position, while AMBIGUOUS_COLUMN carries name and
   * previous.
   */
  val UNNAMED_COLUMN = 2067
  val AMBIGUOUS_COLUMN = 2068
  val WORKER_NOT_FOUND = 2069
  val COLUMN_ONLY_CONTAINS_SPACES = 2070
  val DETECTION_FAILED = 2071
  /**
   * Carries one field, resource.
   */
  val PERMISSION_DENIED = 2072
  val UNEXPECTED_NODE_MAP_ELEMENT_TYPE = 2073
  val INVALID_JSON_STRING = 2074
  val UNKNOWN_SCHEMA_FIELD_NAMES = 2075
  val UNEXPECTED_NODE_PARAMETERS = 2076
  /**
   * Carries position and then name.
   */
  val EXCEL_HEADER_COLUMN_IS_DATETIME = 2077
  /**
   * Carries actual_size before expected_size. Codes 2079 through 2081 each carry only column_name.
   */
  val DATASET_TOO_SMALL = 2078
  val LOW_CARDINALITY = 2079
  val HIGH_CARDINALITY = 2080
  val TARGET_NOT_SUPPORTED = 2081
  /**
   * Carries database, and HIVE_TABLE_NOT_FOUND carries database and table.
   */
  val HIVE_DB_NOT_FOUND = 2082
  val HIVE_TABLE_NOT_FOUND = 2083
  /**
   * One of the field-less entries, alongside 2001, 2006, 2008, 2022 and 2023.
   */
  val PASSWORD_DECRYPTION_ERROR = 2084
  /**
   * Carries catalog, schema, table, maximum_number and actual_number, so a limit of 1000 exceeded
   * by 1500 rows fills the last two with those values.
   */
  val JDBC_TOO_MANY_RESULTS = 2085
  val JDBC_TABLE_NOT_FOUND = 2086
  /**
   * Codes 2087 and 2088 carry a single details field. 2089 carries catalog, schema and table
   * before details, the same layout as JDBC_WRITING_ERROR at 2099.
   */
  val JDBC_ERROR = 2087
  val JDBC_ENCODING_ERROR = 2088
  val JDBC_READING_ERROR = 2089
  /**
   * Accumulo codes 2090 through 2093 carry instance, instance and table, details, and user
   * respectively.
   */
  val ACCUMULO_INSTANCE_NOT_FOUND = 2090
  val ACCUMULO_TABLE_NOT_FOUND = 2091
  val ACCUMULO_ERROR = 2092
  val ACCUMULO_BAD_CREDENTIALS = 2093
  /**
   * Codes 2094 through 2097 each carry only details.
   */
  val JDBC_CANNOT_PARSE_URL = 2094
  val JDBC_CANNOT_BUILD_URL = 2095
  val LIVY_ERROR = 2096
  val LIVY_ENTITY_NOT_FOUND = 2097
  /**
   * Carries user and details, one more field than ACCUMULO_BAD_CREDENTIALS.
   */
  val BAD_CREDENTIALS = 2098
  val JDBC_WRITING_ERROR = 2099
  /**
   * Carries provided_type and expected_types, the second being plural so one field can name
   * several accepted types.
   */
  val INVALID_CREDENTIAL_TYPE = 2100
  /**
   * The highest code, and the value MAX_ERROR takes from it.
   */
  val CREDENTIALS_PARSE_ERROR = 2101

  /**
   * These two vals sit below the constants because an object's vals are set up top to bottom. If
   * they were moved above the constants, they would read 0 instead of 2001 and 2101, and MESSAGES
   * would fall under the same rule.
   */
  val MIN_ERROR = UNKNOWN_ERROR
  /**
   * Together with MIN_ERROR this gives the inclusive range 2001 to 2101, which getMin and getMax
   * return. A value inside it has a MESSAGES entry only because the codes leave no gaps.
   */
  val MAX_ERROR = CREDENTIALS_PARSE_ERROR

  /** Map of error codes to ErrorInfo for all errors in ETL
    */
  val MESSAGES: Map[Int, ErrorInfo] = Map(
    UNKNOWN_ERROR -> ErrorInfo(
      "UNKNOWN_ERROR",
      converted = true,
      List[String]()
    ),
    CLIENT_INVALID_PARAMETER -> ErrorInfo("CLIENT_INVALID_PARAMETER", converted = true, List(
      "value"
    )),
    UNSUPPORTED_DATASET_TYPE -> ErrorInfo("UNSUPPORTED_DATASET_TYPE", converted = true, List(
      "dataset_type"
    )),
    FILE_TOO_LARGE -> ErrorInfo("FILE_TOO_LARGE", converted = true, List(
      "file_name",
      "limit",
      "size"
    )),
    ETL_JOB_NOT_FOUND -> ErrorInfo("ETL_JOB_NOT_FOUND", converted = true, List("job_id")),
    TIMEOUT_ERROR -> ErrorInfo(
      "TIMEOUT_ERROR",
      converted = true,
      List[String]()
    ),
    OPERATION_FAILED -> ErrorInfo("OPERATION_FAILED", converted = true, List("operation")),
    SPARK_JAR_NOT_FOUND -> ErrorInfo(
      "SPARK_JAR_NOT_FOUND",
      converted = true,
      List[String]()
    ),
    WORKER_TYPE_NOT_FOUND -> ErrorInfo("WORKER_TYPE_NOT_FOUND", converted = true, List(
      "match_field", "match_value"
    )),
    INVALID_NODE_HANDLE_NAME -> ErrorInfo("INVALID_NODE_HANDLE_NAME", converted = true, List(
      "handle_name",
      "node_name"
    )),
    INVALID_NODE_IN_LINK -> ErrorInfo("INVALID_NODE_IN_LINK", converted = true, List("node_name")),
    INPUT_DATASET_NOT_FOUND -> ErrorInfo("INPUT_DATASET_NOT_FOUND", converted = true, List(
      "node_name"
    )),
    FILE_NOT_FOUND -> ErrorInfo("FILE_NOT_FOUND", converted = true, List("file_name")),
    INVALID_NODE_DESCRIPTOR -> ErrorInfo("INVALID_NODE_DESCRIPTOR", converted = true, List("node_name")),
    MISSING_NODE_HANDLE -> ErrorInfo("MISSING_NODE_HANDLE", converted = true, List(
      "node_name", "handle_name"
    )),
    INVALID_NUM_OF_NODE_HANDLES -> ErrorInfo("INVALID_NUM_OF_NODE_HANDLES", converted = true, List(
      "node_name",
      "handle_type",
      "num",
      "min",
      "max"
    )),
    UNEXPECTED_NODE_PARAMETER_TYPE -> ErrorInfo("UNEXPECTED_NODE_PARAMETER_TYPE", converted = true, List(
      "node_name", "actual_type", "expected_type"
    )),
    UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE -> ErrorInfo("UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE", converted = true,
      List(
        "node_name", "actual_type", "expected_type"
    )),
    INVALID_NUMERIC_NODE_PARAMETER -> ErrorInfo("INVALID_NUMERIC_NODE_PARAMETER", converted = true, List(
      "node_name",
      "parameter",
      "min",
      "max",
      "value"
    )),
    INVALID_ARRAY_NODE_PARAMETER_SIZE -> ErrorInfo("INVALID_ARRAY_NODE_PARAMETER_SIZE", converted = true,
      List(
        "node_name",
      "parameter",
      "min",
      "max",
      "num"
    )),
    UNKNOWN_NODE_TYPE -> ErrorInfo("UNKNOWN_NODE_TYPE", converted = true, List("node_type")),
    EMPTY_NODES_SECTION -> ErrorInfo(
      "EMPTY_NODES_SECTION",
      converted = true,
      List[String]()
    ),
    NODE_REGISTRY_NOT_FOUND -> ErrorInfo(
      "NODE_REGISTRY_NOT_FOUND",
      converted = true,
      List[String]()
    ),
    NODE_CLASS_IS_EMPTY -> ErrorInfo("NODE_CLASS_IS_EMPTY", converted = true, List("node_name")),
    MISSING_NODE_PARAMETER -> ErrorInfo("MISSING_NODE_PARAMETER", converted = true, List(
      "node_name", "parameter_name"
    )),
    MISSING_CHOICES -> ErrorInfo("MISSING_CHOICES", converted = true, List(
      "node_name", "parameter_name"
    )),
    INVALID_CHOICE -> ErrorInfo("INVALID_CHOICE", converted = true, List(
      "node_name", "choice", "parameter_name"
    )),
    EDA_UNEXPECTED_DATA_TYPE -> ErrorInfo("EDA_UNEXPECTED_DATA_TYPE", converted = true, List(
      "type_name", "field_index"
    )),
    MALFORMED_JOB_ID -> ErrorInfo("MALFORMED_JOB_ID", converted = true, List("job_id")),
    MISSING_SERVICE_CONFIGURATION -> ErrorInfo("MISSING_SERVICE_CONFIGURATION", converted = true, List(
      "service_name", "name"
    )),
    MISSING_ENV_VARIABLE -> ErrorInfo("MISSING_ENV_VARIABLE", converted = true, List("name")),
    MISSING_SYS_PROPERTY -> ErrorInfo("MISSING_SYS_PROPERTY", converted = true, List("name")),
    YAML_UNEXPECTED_SCALAR_TYPE -> ErrorInfo("YAML_UNEXPECTED_SCALAR_TYPE", converted = true, List(
      "type_name"
    )),
    BAD_POOL_SIZE -> ErrorInfo("BAD_POOL_SIZE", converted = true, List("pool_name", "size")),
    NON_ETL_APP_ID -> ErrorInfo("NON_ETL_APP_ID", converted = true, List("app_id")),
    INVALID_CLI_ARGUMENTS -> ErrorInfo("INVALID_CLI_ARGUMENTS", converted = true, List(
      "service_name", "arguments"
    )),
    INVALID_CHARSET -> ErrorInfo("INVALID_CHARSET", converted = true, List("charset")),
    JDBC_DRIVER_REGISTRATION_FAILED -> ErrorInfo("JDBC_DRIVER_REGISTRATION_FAILED", converted = true, List(
      "driver"
    )),
    JDBC_CONNECTION_FAILED -> ErrorInfo("JDBC_CONNECTION_FAILED", converted = true, List(
      "url", "original_message"
    )),
    JDBC_NO_CONNECTION -> ErrorInfo("JDBC_NO_CONNECTION", converted = true, List("identifier")),
    JDBC_GET_SCHEMAS_FAILED -> ErrorInfo("JDBC_GET_SCHEMAS_FAILED", converted = true, List("identifier")),
    JDBC_GET_TABLES_FAILED -> ErrorInfo("JDBC_GET_TABLES_FAILED", converted = true, List(
      "identifier", "catalog", "schema"
    )),
    JDBC_GET_PRIMARY_KEY_FAILED -> ErrorInfo("JDBC_GET_PRIMARY_KEY_FAILED", converted = true, List(
      "identifier",
      "catalog",
      "schema",
      "table"
    )),
    JDBC_GET_COLUMNS_FAILED -> ErrorInfo("JDBC_GET_COLUMNS_FAILED", converted = true, List(
      "identifier",
      "catalog",
      "schema",
      "table"
    )),
    JDBC_CLOSE_CONNECTION_FAILED -> ErrorInfo("JDBC_CLOSE_CONNECTION_FAILED", converted = true, List(
      "identifier"
    )),
    JDBC_NO_DRIVER_CLASS -> ErrorInfo("JDBC_NO_DRIVER_CLASS", converted = true, List("class_name")),
    JDBC_NO_DRIVER_FILE -> ErrorInfo("JDBC_NO_DRIVER_FILE", converted = true, List("jarfile")),
    JDBC_NOT_JAR -> ErrorInfo("JDBC_NOT_JAR", converted = true, List("jarfile")),
    INVALID_GRAPH_ERROR -> ErrorInfo("INVALID_GRAPH_ERROR", converted = true, List("graph_id", "problem")),
    CSV_DETECTION_EMPTY -> ErrorInfo("CSV_DETECTION_EMPTY", converted = true, List("path")),
    CSV_DETECTION_COLUMN_MISMATCH -> ErrorInfo("CSV_DETECTION_COLUMN_MISMATCH", converted = true, List(
      "path",
      "expected_num",
      "actual_num",
      "line_num"
    )),
    CSV_DETECTION_COLUMN_BAD_TYPE -> ErrorInfo("CSV_DETECTION_COLUMN_BAD_TYPE", converted = true, List(
      "path", "bad_type", "column_num"
    )),
    CSV_DETECTION_NOT_FOUND -> ErrorInfo("CSV_DETECTION_NOT_FOUND", converted = true, List("path")),
    DETECTION_INVALID_PATH_ERROR -> ErrorInfo("DETECTION_INVALID_PATH_ERROR", converted = true, List(
      "path"
    )),
    MUTUALLY_EXCLUSIVE_PARAMETERS -> ErrorInfo("MUTUALLY_EXCLUSIVE_PARAMETERS", converted = true, List(
      "node_name",
      "parameter_name1",
      "parameter_name2"
    )),
    XLS_DETECTION_COLUMN_MISMATCH -> ErrorInfo("XLS_DETECTION_COLUMN_MISMATCH", converted = true, List(
      "path",
      "expected_num",
      "actual_num",
      "line_num"
    )),
    XLS_DETECTION_NOT_FOUND -> ErrorInfo("XLS_DETECTION_NOT_FOUND", converted = true, List("path")),
    XLS_DETECTION_EMPTY -> ErrorInfo("XLS_DETECTION_EMPTY", converted = true, List("path")),
    EXPRESSION_SYNTAX_ERROR -> ErrorInfo("EXPRESSION_SYNTAX_ERROR", converted = true, List(
      "syntax_error_message"
    )),
    EXPRESSION_ERROR -> ErrorInfo("EXPRESSION_ERROR", converted = true, List("expression_error_message")),
    EXPRESSION_UNEXPECTED_RETURN_TYPE -> ErrorInfo("EXPRESSION_UNEXPECTED_RETURN_TYPE",
      converted = true,
      List(
        "expected_type", "unexpected_type"
      )
    ),
    HOST_RESOLUTION_ERROR -> ErrorInfo("HOST_RESOLUTION_ERROR", converted = true, List("url")),
    CLIENT_HTTP_ERROR -> ErrorInfo("CLIENT_HTTP_ERROR", converted = true, List(
      "response_code",
      "url",
      "response_data"
    )),
    HTTP_UNAUTHORIZED_ERROR -> ErrorInfo("HTTP_UNAUTHORIZED_ERROR", converted = true, List("url")),
    HTTP_NOT_FOUND_ERROR -> ErrorInfo("HTTP_NOT_FOUND_ERROR", converted = true, List("url")),
    HTTP_RETRY_ERROR -> ErrorInfo("HTTP_RETRY_ERROR", converted = true, List("url", "retry_number")),
    UNNAMED_COLUMN -> ErrorInfo("UNNAMED_COLUMN", converted = true, List("position")),
    AMBIGUOUS_COLUMN -> ErrorInfo("AMBIGUOUS_COLUMN", converted = true, List("name", "previous")),
    WORKER_NOT_FOUND -> ErrorInfo("WORKER_NOT_FOUND", converted = true, List("worker_role")),
    COLUMN_ONLY_CONTAINS_SPACES -> ErrorInfo("COLUMN_ONLY_CONTAINS_SPACES", converted = true, List(
      "position"
    )),
    DETECTION_FAILED -> ErrorInfo("DETECTION_FAILED", converted = true, List("path", "reason")),
    PERMISSION_DENIED -> ErrorInfo("PERMISSION_DENIED", converted = true, List("resource")),
    UNEXPECTED_NODE_MAP_ELEMENT_TYPE -> ErrorInfo("UNEXPECTED_NODE_MAP_ELEMENT_TYPE", converted = true, List(
      "node_name", "actual_type", "expected_type"
    )),
    INVALID_JSON_STRING -> ErrorInfo("INVALID_JSON_STRING", converted = true, List("reason")),
    UNKNOWN_SCHEMA_FIELD_NAMES -> ErrorInfo("UNKNOWN_SCHEMA_FIELD_NAMES", converted = true, List(
      "field_names"
    )),
    UNEXPECTED_NODE_PARAMETERS -> ErrorInfo("UNEXPECTED_NODE_PARAMETERS", converted = true, List(
      "node_name", "parameters"
    )),
    EXCEL_HEADER_COLUMN_IS_DATETIME -> ErrorInfo("EXCEL_HEADER_COLUMN_IS_DATETIME", converted = true,
      List(
        "position", "name"
    )),
    DATASET_TOO_SMALL -> ErrorInfo("DATASET_TOO_SMALL", converted = true, List(
      "actual_size", "expected_size"
    )),
    LOW_CARDINALITY -> ErrorInfo("LOW_CARDINALITY", converted = true, List("column_name")),
    HIGH_CARDINALITY -> ErrorInfo("HIGH_CARDINALITY", converted = true, List("column_name")),
    TARGET_NOT_SUPPORTED -> ErrorInfo("TARGET_NOT_SUPPORTED", converted = true, List("column_name")),
    HIVE_DB_NOT_FOUND -> ErrorInfo("HIVE_DB_NOT_FOUND", converted = true, List("database")),
    HIVE_TABLE_NOT_FOUND -> ErrorInfo("HIVE_TABLE_NOT_FOUND", converted = true, List("database", "table")),
    PASSWORD_DECRYPTION_ERROR -> ErrorInfo(
      "PASSWORD_DECRYPTION_ERROR",
      converted = true,
      List[String]()
    ),
    JDBC_TOO_MANY_RESULTS -> ErrorInfo("JDBC_TOO_MANY_RESULTS", converted = true, List(
      "catalog",
      "schema",
      "table",
      "maximum_number",
      "actual_number"
    )),
    JDBC_TABLE_NOT_FOUND -> ErrorInfo("JDBC_TABLE_NOT_FOUND", converted = true, List(
      "catalog", "schema", "table"
    )),
    JDBC_ERROR -> ErrorInfo("JDBC_ERROR", converted = true, List("details")),
    JDBC_ENCODING_ERROR -> ErrorInfo("JDBC_ENCODING_ERROR", converted = true, List("details")),
    JDBC_READING_ERROR -> ErrorInfo("JDBC_READING_ERROR", converted = true, List(
      "catalog", "schema", "table", "details"
    )),
    ACCUMULO_INSTANCE_NOT_FOUND -> ErrorInfo("ACCUMULO_INSTANCE_NOT_FOUND", converted = true, List(
      "instance"
    )),
    ACCUMULO_TABLE_NOT_FOUND -> ErrorInfo("ACCUMULO_TABLE_NOT_FOUND", converted = true, List(
      "instance", "table"
    )),
    ACCUMULO_ERROR -> ErrorInfo("ACCUMULO_ERROR", converted = true, List("details")),
    ACCUMULO_BAD_CREDENTIALS -> ErrorInfo(
      "ACCUMULO_BAD_CREDENTIALS",
      converted = true,
      List("user")
    ),
    JDBC_CANNOT_PARSE_URL -> ErrorInfo("JDBC_CANNOT_PARSE_URL", converted = true, List("details")),
    JDBC_CANNOT_BUILD_URL -> ErrorInfo("JDBC_CANNOT_BUILD_URL", converted = true, List("details")),
    LIVY_ERROR -> ErrorInfo("LIVY_ERROR", converted = true, List("details")),
    LIVY_ENTITY_NOT_FOUND -> ErrorInfo("LIVY_ENTITY_NOT_FOUND", converted = true, List("details")),
    BAD_CREDENTIALS -> ErrorInfo("BAD_CREDENTIALS", converted = true, List("user", "details")),
    JDBC_WRITING_ERROR -> ErrorInfo("JDBC_WRITING_ERROR", converted = true, List(
      "catalog", "schema", "table", "details"
    )),
    INVALID_CREDENTIAL_TYPE -> ErrorInfo("INVALID_CREDENTIAL_TYPE", converted = true, List(
      "provided_type",
      "expected_types"
    )),
    CREDENTIALS_PARSE_ERROR -> ErrorInfo(
      "CREDENTIALS_PARSE_ERROR",
      converted = true,
      List("details")
    ))

  /** Get the error info for this domain
    */
  def getMessage(code: Int): ErrorInfo = MESSAGES.getOrElse(
    code,
    throw new RuntimeException(s"Cannot find error code $code for domain ETL")
  )

  /** Get the name of this category
    */
  def getName: String = NAME

  /** The min value of the error code in this category
    */
  def getMin: Int = MIN_ERROR

  /** The max value of the error code in this category
    */
  def getMax: Int = MAX_ERROR

}
