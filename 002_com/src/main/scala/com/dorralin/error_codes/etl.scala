/*
 * Supplies English message templates, keyed by error-code strings, as a java.util.ResourceBundle
 * that the standard getString and getObject calls read through handleGetObject. Every template
 * sits in one immutable Scala Map built when the instance is constructed. getKeys exposes that
 * map's keys as a Java Enumeration, and handleGetObject returns the template for a code or throws
 * MissingResourceException. Placeholders such as {node_name} or {file_name} are stored as literal
 * text: nothing here fills them in, so whatever reads the string must substitute the values.
 */
package com.dorralin.error_codes

import java.util
import java.util.ResourceBundle

/**
 * With no locale suffix in its name, ResourceBundle.getBundle treats this class as the base bundle
 * for com.dorralin.error_codes.etl, used when no locale-specific bundle is found.
 */
class etl extends ResourceBundle {
  /**
   * Maps each error code to its message template and is built in the constructor, so lookups work
   * as soon as the bundle exists. Placeholder names inside the braces must match the names the
   * formatting side supplies, or the values will not be substituted. For example,
   * table("FILE_NOT_FOUND") yields "File {file_name} was not found." with the braces untouched.
   * Some codes share the same wording: LIVY_ERROR and LIVY_ENTITY_NOT_FOUND both map to "Livy
   * error: {details}.", so a caller cannot tell them apart from the text alone. The field is a
   * public val, so code can also read the map directly and bypass the ResourceBundle lookup.
   */
  val table = Map(
  "UNKNOWN_ERROR" -> "Unknown error.",
  "CLIENT_INVALID_PARAMETER" -> "Invalid parameter {value}.",
  "UNSUPPORTED_DATASET_TYPE" -> "Unsupported dataset type {dataset_type}.",
  "FILE_TOO_LARGE" -> "File {file_name} is too large, the size is {size} and the limit is {limit}.",
  "ETL_JOB_NOT_FOUND" -> "Failed to find a ETL job {job_id}.",
  "TIMEOUT_ERROR" -> "Timeout occurred.",
  "OPERATION_FAILED" -> "{operation} operation failed.",
  "SPARK_JAR_NOT_FOUND" -> "The Spark JAR was not found.",
  "INVALID_NODE_HANDLE_NAME" -> "Invalid handle name {handle_name} for node {node_name}.",
  "INVALID_NODE_IN_LINK" -> "Invalid node {node_name} specified in link definition.",
  "INPUT_DATASET_NOT_FOUND" -> "Failed to find the input dataset from node {node_name}.",
  "FILE_NOT_FOUND" -> "File {file_name} was not found.",
  "INVALID_NODE_DESCRIPTOR" -> "Invalid node descriptor {node_name}.",
  "MISSING_NODE_HANDLE" -> "Node {node_name} missing {handle_name}.",
  "INVALID_NUM_OF_NODE_HANDLES" -> "Node {node_name} has {num} {handle_type}, the minimum is {min}, the maximum is {max}.",
  "UNEXPECTED_NODE_PARAMETER_TYPE" -> "Node {node_name} unexpected parameter type {actual_type}, expected type is {expected_type}.",
  "UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE" -> "Node {node_name} unexpected array element type {actual_type}, expected type is {expected_type}.",
  "INVALID_NUMERIC_NODE_PARAMETER" -> "Invalid value {value} in parameter {parameter} of node {node_name}. The minimum is {min}, the maximum is {max}.",
  "INVALID_ARRAY_NODE_PARAMETER_SIZE" -> "Array parameter {parameter} of node {node_name} has invalid size {num}. The minimum is {min}, the maximum is {max}.",
  "UNKNOWN_NODE_TYPE" -> "Unknown node {node_type}.",
  "EMPTY_NODES_SECTION" -> "No nodes were found.",
  "NODE_REGISTRY_NOT_FOUND" -> "The node registry was not found.",
  "NODE_CLASS_IS_EMPTY" -> "The node class cannot be empty for node {node_name}.",
  "MISSING_NODE_PARAMETER" -> "The required parameter {parameter_name} is missing for node {node_name}.",
  "MISSING_CHOICES" -> "Can't get choices for parameter {parameter_name} for node {node_name}.",
  "INVALID_CHOICE" -> "Invalid constrained choice {choice} for string parameter {parameter_name} for node {node_name}.",
  "EDA_UNEXPECTED_DATA_TYPE" -> "Unexpected type {type_name}, field {field_index}.",
  "MALFORMED_JOB_ID" -> "Malformed Job ID {job_id}.",
  "WORKER_TYPE_NOT_FOUND" -> "The worker type was not found by {match_field}, value {match_value}.",
  "MISSING_SERVICE_CONFIGURATION" -> "Missing configuration {name} for the service {service_name}.",
  "MISSING_ENV_VARIABLE" -> "Missing environment variable {name}.",
  "MISSING_SYS_PROPERTY" -> "Missing system property {name}.",
  "YAML_UNEXPECTED_SCALAR_TYPE" -> "Unexpected YAML scalar type {type_name}.",
  "BAD_POOL_SIZE" -> "Bad {pool_name} pool size {size}.",
  "NON_ETL_APP_ID" -> "The Application ID {app_id} doesn't belong to ETL.",
  "INVALID_CLI_ARGUMENTS" -> "Invalid CLI arguments for {service_name}: {arguments}.",
  "INVALID_CHARSET" -> "Invalid charset {charset}.",
  "JDBC_DRIVER_REGISTRATION_FAILED" -> "JDBC Driver registration failed for {driver}.",
  "JDBC_CONNECTION_FAILED" -> "JDBC connect failed for {url}. Original error: {original_message}.",
  "JDBC_NO_CONNECTION" -> "JDBC no active connection for {identifier}.",
  "JDBC_GET_SCHEMAS_FAILED" -> "JDBC get schema failed for {identifier}.",
  "JDBC_GET_TABLES_FAILED" -> "JDBC get tables failed for {identifier}: catalog = {catalog}, schema = {schema}.",
  "JDBC_GET_PRIMARY_KEY_FAILED" -> "JDBC get primary key failed for {identifier}: catalog = {catalog}, schema = {schema}, table = {table}.",
  "JDBC_GET_COLUMNS_FAILED" -> "JDBC get columns failed for {identifier}: catalog = {catalog}, schema = {schema}, table = {table}.",
  "JDBC_CLOSE_CONNECTION_FAILED" -> "JDBC close connection failed for {identifier}.",
  "JDBC_NO_DRIVER_CLASS" -> "JDBC invalid driver class {class_name}.",
  "JDBC_NO_DRIVER_FILE" -> "JDBC driver jar file {jarfile} not found.",
  "JDBC_NOT_JAR" -> "JDBC driver not jar file: {jarfile}.",
  "INVALID_GRAPH_ERROR" -> "Invalid graph with user job ID {graph_id}: {problem}.",
  "CSV_DETECTION_EMPTY" -> "Empty CSV file not allowed for file {path} when detecting CSV options.",
  "CSV_DETECTION_COLUMN_MISMATCH" -> "Row {line_num} has more columns than header ({expected_num} vs {actual_num}) for file {path} when detecting CSV options.",
  "CSV_DETECTION_COLUMN_BAD_TYPE" -> "Unexpected data type {bad_type} for column {column_num} for file {path} when detecting CSV, XLSX or XLS options.",
  "CSV_DETECTION_NOT_FOUND" -> "Can't find CSV detection info for file {path}.",
  "DETECTION_INVALID_PATH_ERROR" -> "Invalid path {path} was specified for detection.",
  "MUTUALLY_EXCLUSIVE_PARAMETERS" -> "Mutually exclusive parameters detected for node {node_name}. Choose either {parameter_name1} or {parameter_name2}.",
  "XLS_DETECTION_NOT_FOUND" -> "Can't find XLS/XLSX detection info for file {path}.",
  "XLS_DETECTION_EMPTY" -> "Empty XLS/XLSX file not allowed for file {path} when detecting options.",
  "XLS_DETECTION_COLUMN_MISMATCH" -> "Row {line_num} has more columns than header ({expected_num} vs {actual_num}) for file {path} when detecting XLS/XLSX options.",
  "EXPRESSION_SYNTAX_ERROR" -> "Expression syntax is not valid: {syntax_error_message}.",
  "EXPRESSION_ERROR" -> "Error occurred  during execution of expression: {expression_error_message}.",
  "EXPRESSION_UNEXPECTED_RETURN_TYPE" -> "Expected return type {expected_type} got instead {unexpected_type}.",
  "HOST_RESOLUTION_ERROR" -> "Could not connect to host specified in {url}. Please make sure this address is accessible.",
  "CLIENT_HTTP_ERROR" -> "HTTP Error {response_code}: {response_data} {url}.",
  "HTTP_UNAUTHORIZED_ERROR" -> "Access denied. User does not have necessary credentials to access {url}.",
  "HTTP_NOT_FOUND_ERROR" -> "URL Not Found. Please be sure you specified a valid URL. Specified URL was {url}.",
  "HTTP_RETRY_ERROR" -> "Download file for {url} failed after {retry_number}.",
  "UNNAMED_COLUMN" -> "Datasets can only contain one unnamed column. A second unnamed column was found in position {position} in the dataset.",
  "AMBIGUOUS_COLUMN" -> "Column named '{name}' conflicts with a different column with name '{previous}'. This means that the dataset contains two columns with the same name after replacing illegal name characters. For example ('samplename' and 'samplename') or ('sample$name' and 'sample.name').",
  "WORKER_NOT_FOUND" -> "The worker with role {worker_role} was not found.",
  "COLUMN_ONLY_CONTAINS_SPACES" -> "Column in position {position} in the dataset contains only spaces.",
  "DETECTION_FAILED" -> "Detection failed for file {path}: {reason}.",
  "PERMISSION_DENIED" -> "Permission denied. User does not have necessary credentials to access {resource}.",
  "UNEXPECTED_NODE_MAP_ELEMENT_TYPE" -> "Node {node_name} contains unexpected map element type {actual_type}, expected type is {expected_type}.",
  "INVALID_JSON_STRING" -> "Invalid json string supplied. Reason: '{reason}'.",
  "UNKNOWN_SCHEMA_FIELD_NAMES" -> "The required columns don't exist: [{field_names}].",
  "UNEXPECTED_NODE_PARAMETERS" -> "Unexpected parameters for node {node_name}: [{parameters}].",
  "EXCEL_HEADER_COLUMN_IS_DATETIME" -> "Column named ({name}) in position {position} is a date. Excel files cannot contain any dates in the header.",
  "DATASET_TOO_SMALL" -> "Dataset does not contain enough rows. The minimum number of rows required is {expected_size}. The dataset only contains {actual_size} rows.",
  "LOW_CARDINALITY" -> "Column {column_name} has low cardinality.",
  "HIGH_CARDINALITY" -> "Column {column_name} has high cardinality.",
  "TARGET_NOT_SUPPORTED" -> "Column {column_name} cannot be used as target.",
  "HIVE_DB_NOT_FOUND" -> "Hive database '{database}' cannot be found.",
  "HIVE_TABLE_NOT_FOUND" -> "Hive table '{table}' cannot be found in database '{database}'.",
  "PASSWORD_DECRYPTION_ERROR" -> "Cannot decrypt provided password.",
  "JDBC_TOO_MANY_RESULTS" -> "JDBC database returned too many results ({actual_number}), expected no more than {maximum_number}: catalog = {catalog}, schema = {schema}, table = {table}.",
  "JDBC_TABLE_NOT_FOUND" -> "JDBC table '{table}' cannot be found in catalog = {catalog}, schema = {schema}.",
  "JDBC_READING_ERROR" -> "JDBC error reading data from catalog = {catalog}, schema = {schema}, table = {table}: {details}.",
  "JDBC_WRITING_ERROR" -> "JDBC error writing data to catalog = {catalog}, schema = {schema}, table = {table}: {details}.",
  "JDBC_ENCODING_ERROR" -> "JDBC error encoding results when reading data: {details}.",
  "JDBC_ERROR" -> "JDBC error: {details}.",
  "ACCUMULO_ERROR" -> "Accumulo error: {details}.",
  "ACCUMULO_INSTANCE_NOT_FOUND" -> "Accumulo instance '{instance}' cannot be found.",
  "ACCUMULO_TABLE_NOT_FOUND" -> "Accumulo table '{table}' cannot be found in instance '{instance}'.",
  "ACCUMULO_BAD_CREDENTIALS" -> "Bad credentials for user: '{user}'. Username or password is invalid.",
  "JDBC_CANNOT_PARSE_URL" -> "Cannot parse JDBC url: {details}.",
  "JDBC_CANNOT_BUILD_URL" -> "Cannot build JDBC url: {details}.",
  "LIVY_ERROR" -> "Livy error: {details}.",
  "LIVY_ENTITY_NOT_FOUND" -> "Livy error: {details}.",
  "BAD_CREDENTIALS" -> "Bad credentials for user: '{user}'. Username or password is invalid: {details}.",
  "INVALID_CREDENTIAL_TYPE" -> "Invalid credential type '{provided_type}' provided. Expected one of: {expected_types}.",
  "CREDENTIALS_PARSE_ERROR" -> "Failed to parse credentials: {details}."
  )

  /**
   * Wraps a fresh iterator over the map's keys on each call, so repeated enumerations do not share
   * state. Key order follows the immutable Map's own hash-based layout for a map this size, not
   * the order of the literal above. Callers that need a stable order must sort the keys
   * themselves. The enumeration contains only this bundle's own codes.
   */
  override def getKeys: util.Enumeration[String] = scala.collection.JavaConversions.asJavaEnumeration(this.table.keysIterator)

  /**
   * Returns the template String for msgid, typed as AnyRef to match the ResourceBundle contract. A
   * successful lookup returns the stored text exactly as written in table, placeholders included,
   * and never returns null.
   */
  override protected def handleGetObject(msgid: String): AnyRef = {
    // getOrElse takes its default by name, so the block containing the throw runs only when msgid
    // has no entry. A known code returns its template without reaching it.
    table.getOrElse(msgid, {
      // Throws instead of returning null. ResourceBundle.getObject only looks in a parent bundle
      // when this method returns null, so that parent search never happens for this class. The
      // exception propagates straight out of getString or getObject. For example,
      // getString("NO_SUCH_CODE") throws with getKey() equal to "NO_SUCH_CODE". getClassName()
      // reports the fixed string passed here rather than this class's name, which matters to any
      // handler that inspects it.
      throw new java.util.MissingResourceException("Can't find message", "dss_en", msgid)
    })
  }
}
