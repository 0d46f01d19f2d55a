/*
 * Holds the English text of the program's error messages as a java.util.ResourceBundle that maps
 * error-code keys to message templates. The templates keep named placeholders in braces, such as
 * {url} or {size_limit}, as literal text, and nothing here fills them in. ResourceBundle drives
 * the class: getKeys lists the codes, and handleGetObject returns the template for a single code.
 * Both read the same immutable table, which is built once per instance and never changes, so
 * lookups need no set-up step or call order.
 */
package com.dorralin.error_codes

import java.util

import scala.collection.JavaConversions

/**
 * The _en suffix is what ResourceBundle.getBundle matches for an English locale when it loads the
 * base name com.dorralin.error_codes.dss by class. getKeys turns table.keysIterator into a Java
 * Enumeration through JavaConversions, so it lists only this table's keys, in the hash order of
 * the Map rather than the order written below. handleGetObject uses getOrElse, whose default is
 * evaluated lazily, so it throws only on a miss. For example, "FILE_NOT_FOUND" returns "File
 * {file_name} was not found." An unknown code raises MissingResourceException from handleGetObject
 * itself, carrying "dss_en" as the class name and the requested code as the key.
 */
class dss_en extends util.ResourceBundle {

  /**
   * Each entry pairs an upper-case error code with its English template, and the placeholder names
   * in braces must match whatever the message's users substitute. If a code is written twice,
   * Map(...) keeps the later pair and silently drops the earlier one. Two different codes may
   * share the same text, as the two invalid-container-name entries do. Templates are plain strings
   * that can hold markup, such as the HTML anchor in the authorization message, which passes
   * through unescaped. Adding a code here makes it visible to both getKeys and handleGetObject
   * with no other registration.
   */
  val table = Map(
    "UNKNOWN_ERROR" -> "Unknown error.",
    "CLIENT_HTTP_ERROR" -> "HTTP Error {response_code}: {response_data} {url}.",
    "CLIENT_JSON_ERROR" -> "HTTP Json Error {response_code}: {response_data} {url}.",
    "REST_GENERIC_ERROR" -> "Unknown error.",
    "REST_JSON_ERROR" -> "Invalid json.",
    "REST_JSON_BODY_ERROR" -> "Invalid structure of the object.",
    "REST_OBJECT_NOT_FOUND" -> "Object not found.",
    "REST_OBJECT_ALREADY_EXISTS" -> "Object already exists.",
    "REST_USER_UNAUTHORIZED" -> "User does not have admin privileges and cannot share dataset.",
    "TOO_MANY_COLUMNS" -> "Dataset with {number_columns} columns exceeds the column limit {columns_limit}.",
    "DATASET_TOO_LARGE" -> "Dataset with size {size} exceeds the limit of {size_limit}.",
    "DATASET_TOO_LARGE_NON_SEEKABLE" -> "Dataset exceeds the download limit of {size_limit}.",
    "ENCODING_DETECTION" -> "Encoding detection failed. Please be advised we only support the following formats: {formats}.",
    "MALFORMED_CSV" -> "Invalid CSV File. {details}.",
    "HOST_RESOLUTION_ERROR" -> "Could not connect to host specified in {url}. Please make sure this address is accessible.",
    "HTTP_NOT_FOUND_ERROR" -> "URL Not Found. Please be sure you specified a valid URL. Specified URL was {url}.",
    "HTTP_UNAUTHORIZED_ERROR" -> "Access denied. User does not have necessary credentials to access {url}.",
    "HDFS_RESOLUTION_ERROR" -> "Could not connect to specified HDFS address {address}. Please make sure you have entered the correct host (and optionally the correct port).",
    "JDBC_DRIVER_TOO_LARGE" -> "JDBC driver jar size exceeds the limit of {size_limit}.",
    "DATASET_TOO_SMALL" -> "Dataset does not contain enough rows. The minimum number of rows required is {expected_size}. The dataset only contains {actual_size} rows.",
    "MISSING_EDA_INFO" -> "EDA Information for column {column_name} missing. Likely indicates date or other format detection failure during EDA1 or EDA2.",
    "UNRECOGNIZED_DATE_FORMAT" -> "Column {column_name} was recognized as a date column but contains a value with an unrecognized format. The incorrect value is {bad_value}.",
    "ERROR_DURING_EDA" -> "EDA failed for column {column_name}. Likely indicates Out of Memory error or format detection failure during EDA1 or EDA2.",
    "TRANSFORMATION_TYPE_ERROR" -> "Invalid {transform_type} Transformation for {transform_column}: {problem_description}.",
    "UNNAMED_COLUMN" -> "Datasets can only contain one unnamed column. A second unnamed column was found in position {position} in the dataset.",
    "AMBIGUOUS_COLUMN" -> "Column named '{name}' conflicts with a different column with name '{previous}'. This means that the dataset contains two columns with the same name after replacing illegal name characters. For example ('acme' and 'acme') or ('ac$me' and 'ac.me').",
    "NUMERIC_CAT_TRANSFORM" -> "Cannot convert non integer numeric column to categorical for transform {name}.",
    "COLUMN_ONLY_CONTAINS_SPACES" -> "Column in position {position} in the dataset contains only spaces.",
    "EXCEL_HEADER_COLUMN_IS_DATETIME" -> "Column named ({name}) in position {position} is a date. Excel files cannot contain any dates in the header.",
    "FILE_NOT_FOUND" -> "File {file_name} was not found.",
    "USER_CV_PARTITION_EMPTY" -> "Partitioning based on column {name} failed because one or more partitions contained only missing values.",
    "PERMISSION_DENIED" -> "Permission denied. User does not have necessary credentials to access {resource}.",
    "MULTIPLE_FILES_IN_ARCHIVE" -> "Only single files supported in {type} archive.",
    "TOO_MANY_ROWS" -> "Dataset exceeds the row limit {rows_limit}.",
    "DECOMPRESSION_ERROR" -> "Uncompressing failed with error {error_message}.",
    "EXCEL_DATASET_TOO_LARGE" -> "Excel dataset with size {size} exceeds the Excel download limit of {size_limit}. Please convert the file to CSV and try again.",
    "PARTITION_TARGET_TYPE_MISMATCH" -> "Partition target type does not match data: {details}.",
    "INVALID_EXCEL_FILE" -> "Invalid Excel file: {details}.",
    "ODBC_ERROR" -> "ODBC Error: {details}.",
    "VALIDATION_ERROR" -> "Validation Error: {details}.",
    "INVALID_SAS_FILE" -> "Invalid SAS file: {details}. Try converting the dataset to CSV.",
    "STORAGE_ERROR" -> "Storage Error: {details}.",
    "UNICODE_ERROR" -> "Unicode error in dataset: {details}.",
    "HTTP_TIMEOUT_ERROR" -> "HTTP Request Timeout Error {url}.",
    "REST_BAD_REQUEST" -> "Request failed: {details}.",
    "MISSING_CLASS" -> "Missing class {class} in {backtest} starting at {start} and ending at {end}.",
    "MISSING_CLASS_NO_START" -> "Missing class {class} in {backtest} extended total ending at {end}.",
    "PARTITION_MISSING_CLASS" -> "Partition {type} is missing class {class}.",
    "PARTITION_TOO_SMALL" -> "Partition {type}/{class} is too small: expected {expected}, actual {actual}.",
    "PARTITION_BAD_CV_DISTRIBUTION" -> "Cross validation training fold distribution for {class} results in some combinations being too small: expected {max_allowed}, actual {actual}.",
    "INVALID_SPATIAL_FILE" -> "Invalid Geospatial file: {details}.",
    "INVALID_URI_VARIABLE" -> "Invalid URI variable substitution: {key}.",
    "INVALID_IMAGE_ARCHIVE" -> "The provided image archive is invalid: {details}.",
    "INVALID_SQL_VARIABLE" -> "Invalid SQL variable substitution: {key}.",
    "KERBEROS_ERROR" -> "Error getting kerberos ticket: {details}.",
    "INTERNAL_IP_ERROR" -> "Blocked access to internal resource: {url}.",
    "COLUMNS_TOO_LARGE" -> "Dataset with column names using {column_size_bytes} bytes exceeds the column name limit of {columns_limit_bytes} bytes.",
    "FAILED_TO_CREATE_CHILD_DIRECTORY" -> "The connector failed to create a child directory at the path {path}.",
    "FAILED_TO_CREATE_ROOT_DIRECTORY" -> "The root directory does not exist and the attempt to create it failed. Cause: {reason}.",
    "IMPORT_ERROR_BLOCK_MISSING" -> "Cannot import item due to missing block for file. Reason: {reason}.",
    "IMPORT_FAILURE_ERROR" -> "Cannot import item. Reason: {reason}.",
    "INVALID_DIRECTORY_OPERATION" -> "Tried to perform a directory operation, but the path {path} does not point to a directory.",
    "S3_AUTH_ARN_EXCEPTION" -> "Cross Account ARN must be specified in order to connect to S3.",
    "S3_AUTH_ARN_INVALID_EXCEPTION" -> "Cross Account ARN is incorrect. Reason: {reason}.",
    "S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION" -> "Access key and secret must be specified in order to connect to S3.",
    "S3_HDFS_AWS_BAD_REQUEST_EXCEPTION" -> "Failed to export to S3. Reason: {reason}.",
    "S3_HDFS_AWS_CLIENT_EXCEPTION" -> "Failed to connect to AWS. Reason: {reason}.",
    "S3_HDFS_AWS_FILE_STATUS_EXCEPTION" -> "Failed to retrieve object metadata. Reason: {reason}.",
    "S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION" -> "Failed to retrieve object metadata. The object may be un-encrypted or encrypted using an algorithm other than SSE-C.",
    "S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION" -> "Failed to connect to AWS S3 Bucket. Bucket Region may be incorrect.",
    "S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION" -> "Failed to connect to AWS S3 Bucket. The Bucket Name may be incorrect.",
    "S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION" -> "Failed to connect to AWS S3 Bucket. The connector configuration may be incorrect.",
    "S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT" -> "SSE-KMS Encryption Key ID is incorrectly formatted.",
    "S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION" -> "The SSE-C Encryption key is not in Base64 format. Reason: {reason}.",
    "S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION" -> "The SSE-C Encryption key is not the correct length.",
    "S3_HDFS_AWS_WRONG_KEY_EXCEPTION" -> "Failed to retrieve object metadata. The encryption key used to decrypt the object may be incorrect.",
    "S3_HDFS_CONNECTION_FAILURE_EXCEPTION" -> "Failed to connect to Data Source. Reason: {reason}.",
    "CONNECTOR_ALREADY_REGISTERED_EXCEPTION" -> "DR-CONNECTOR-V1 driver has already been registered. Current id is: {connector_id}.",
    "CONNECTOR_NOT_JAR" -> "DR-CONNECTOR-V1 driver not jar file: {jarfile}.",
    "CONNECTOR_TOO_LARGE" -> "DR-CONNECTOR-V1 driver jar size exceeds the limit of {size_limit}.",
    "CONNECTOR_FIELDS_EXCEPTION" -> "Specified fields do not match the expected fields for this DR-CONNECTOR-V1 connection. Expected fields: {field_schemas}. Provided fields: {fields}.",
    "CONNECTOR_PROCESS_FAILURE" -> "Communication with the underlying DR-CONNECTOR-V1 process failed. Reason: {reason}.",
    "CONNECTOR_MISSING_REQUIREMENTS" -> "Missing necessary requirements to establish a connection. Reason: {reason}.",
    "FS_ADLS_GEN2_AUTH_TYPE_INCORRECT" -> "Azure Data Lake Storage Authentication Type '{type}' is incorrect.",
    "FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED" -> "The container '{container}' either doesn't exist or doesn't have necessary permission.",
    "FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND" -> "The specified Container does not exist.",
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY" -> "Failed to authenticate. Check that this client has been granted access to your storage account and that your access key is correct.",
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC" -> "Failed to authenticate. Check that this client has been granted access to your storage account and that your credentials are correct. Note that username/password authentication only works with organizational accounts. It will not work with personal accounts.",
    "FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC" -> "Acme has not been granted permission to access data on behalf of the configured user. Please click on the following link to login and grant access: <br/><a href='{link}' target='_blank'>Grant Access</a>.",
    "FS_ADLS_GEN2_FAILED_TO_GET_TOKEN" -> "Failed to get access token from Azure Active Directory. Please try again or contact support.",
    "FS_ADLS_GEN2_INITIALIZE_EXCEPTION" -> "Failed to connect to ADLS Gen2 Storage. Reason: {reason}.",
    "FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64" -> "The Storage Account Access Key is not a valid Base64-encoded string.",
    "FS_ADLS_GEN2_INVALID_ACCOUNT_NAME" -> "Unable to connect to storage account '{account}'. Check that the account name is correct.",
    "FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME" -> "The Container Name contains invalid characters. Check the configuration parameters.",
    "FS_ADLS_GEN2_INVALID_CONTAINER_NAME" -> "The Container Name contains invalid characters. Check the configuration parameters.",
    "FS_ADLS_GEN2_INVALID_PASSWORD" -> "Invalid password provided.",
    "FS_ADLS_GEN2_INVALID_USERNAME" -> "Failed to authenticate. Please check username and password.",
    "FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED" -> "No tenant-identifying information found in the provided username. Check that the username is correct.",
    "FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT" -> "The user account doesn't exist in the '{tenant}' directory. To sign into this application, the account must be added to the directory.",
    "FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID" -> "The specified domain '{domain}' in the username is neither a valid DNS name, nor a valid external domain.",
    "MISSING_FS_ADLS_GEN2_ACCESSKEY" -> "Account Access Key is required for authentication with Shared Key.",
    "MISSING_FS_ADLS_GEN2_ACCOUNTNAME" -> "Storage Account Access Key is required.",
    "MISSING_FS_ADLS_GEN2_AUTH_TYPE" -> "Authentication Type is required.",
    "MISSING_FS_ADLS_GEN2_CONTAINERNAME" -> "Container Name is required.",
    "MISSING_FS_ADLS_GEN2_PASSWORD" -> "Password is required for authentication with user credentials.",
    "MISSING_FS_ADLS_GEN2_USERNAME" -> "Username is required for authentication with user credentials.",
    "MISSING_FS_ROOTDIRECTORY" -> "Data Store Root Directory is required.",
    "CONNECTOR_NO_DRIVER_FILE" -> "DR-CONNECTOR-V1 driver jar file {jarfile} not found.",
    "ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK" -> "Acme has not been granted permission to access data on behalf of the configured user. Please test the data connection to display a link for logging in and granting access to Acme.",
    "FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND" -> "The specified client (application) '{client_id}' was not found. Check that the client id is correct."
  )

  /**
    * Returns an Enumeration over the keys in this bundle, not including any keys from the parent bundle.
    */
  def getKeys(): util.Enumeration[String] = JavaConversions.asJavaEnumeration(table.keysIterator)

  /**
    * Returns the value of a given key.
    */
  def handleGetObject(msgid: String): AnyRef = table.getOrElse(msgid, throw new java.util.MissingResourceException("Can't find message", "dss_en", msgid))
}
