/*
 * Supplies Korean message templates to Java's ResourceBundle machinery, keyed by error-code
 * strings such as "DATASET_TOO_LARGE". The class holds no mutable state: the immutable table,
 * built once when the bundle is constructed, is what both overrides read. ResourceBundle's
 * getObject and getString calls reach handleGetObject, which returns the raw template for a known
 * code and throws for an unknown one. getKeys exposes the same table's keys, so enumeration and
 * lookup always agree. For example, looking up "UNKNOWN_ERROR" returns its Korean sentence
 * unchanged, and any placeholder substitution happens outside this class.
 */
package com.dorralin.error_codes

import java.util

import scala.collection.JavaConversions._

/**
 * Resource bundle of Korean message templates keyed by error code. The _ko suffix is the part that
 * ResourceBundle.getBundle matches for a Korean locale when the base name is
 * com.dorralin.error_codes.dss, so renaming the class breaks that lookup. Lookups only read the
 * immutable table, so one instance can be shared between threads.
 */
class dss_ko extends util.ResourceBundle {
  /**
   * Message text is returned exactly as written here. Placeholders such as {url} or {size_limit}
   * are not filled in by this class, so a translation must keep each brace name unchanged. Keys
   * must be unique: Map(...) adds the pairs in order, so a repeated key silently keeps only its
   * last value. A map this large is hash-based, so key order does not follow the order written
   * below.
   */
  val table = Map[String, String](
    "UNKNOWN_ERROR" -> "알 수 없는 오류입니다.",
    "CLIENT_HTTP_ERROR" -> "HTTP 오류 {response_code}: {response_data} {url}.",
    "CLIENT_JSON_ERROR" -> "HTTP Json 오류 {response_code}: {response_data} {url}.",
    "REST_GENERIC_ERROR" -> "알 수 없는 오류입니다.",
    "REST_JSON_ERROR" -> "잘못된 json입니다.",
    "REST_JSON_BODY_ERROR" -> "잘못된 객체 구조입니다.",
    "REST_OBJECT_NOT_FOUND" -> "객체를 찾을 수 없습니다.",
    "REST_OBJECT_ALREADY_EXISTS" -> "객체가 이미 존재합니다.",
    "REST_USER_UNAUTHORIZED" -> "사용자가 관리자 권한을 가지고 있지 않으며 데이터셋을 공유할 수 없습니다.",
    "TOO_MANY_COLUMNS" -> "열이 {number_columns}개인 데이터셋이 열 제한 {columns_limit}개를 초과합니다.",
    "DATASET_TOO_LARGE" -> "크기가 {size}인 데이터셋이 다운로드 제한 {size_limit}을(를) 초과합니다.",
    "DATASET_TOO_LARGE_NON_SEEKABLE" -> "데이터셋이 다운로드 제한인 {size_limit}을(를) 초과합니다.",
    "ENCODING_DETECTION" -> "인코딩 감지에 실패했습니다. 다음과 같은 형식만 지원됨에 유의하십시오: {formats}.",
    "MALFORMED_CSV" -> "잘못된 CSV 파일입니다. {details}.",
    "HOST_RESOLUTION_ERROR" -> "{url}에 지정된 호스트에 연결할 수 없습니다. 액세스 가능한 주소인지 확인하십시오.",
    "HTTP_NOT_FOUND_ERROR" -> "URL을 찾을 수 없습니다. 유효한 URL을 지정했는지 확인하십시오. 지정된 URL은 {url}입니다.",
    "HTTP_UNAUTHORIZED_ERROR" -> "액세스가 거부되었습니다. 사용자가 {url}에 액세스하기 위해 필요한 자격 증명을 가지고 있지 않습니다.",
    "HDFS_RESOLUTION_ERROR" -> "지정된 HDFS 주소 {address}에 연결할 수 없습니다. 올바른 호스트(및 선택적으로 올바른 포트)를 입력했는지 확인하십시오.",
    "JDBC_DRIVER_TOO_LARGE" -> "JDBC 드라이버 jar 크기가 제한인 {size_limit}을(를) 초과합니다.",
    "DATASET_TOO_SMALL" -> "데이터셋이 충분한 행을 가지고 있지 않습니다. 필요한 최소 행 수는 {expected_size}입니다. 데이터셋이 {actual_size}개의 행만 포함하고 있습니다.",
    "MISSING_EDA_INFO" -> "{column_name} 열에 대한 EDA 정보가 누락되었습니다. EDA1 또는 EDA2 동안 날짜 또는 기타 형식 감지 실패가 발생한 것 같습니다.",
    "UNRECOGNIZED_DATE_FORMAT" -> "{column_name} 열은 날짜 열로 인식되었지만 인식할 수 없는 형식의 값이 포함되어 있습니다. 올바르지 않은 값 {bad_value}입니다.",
    "ERROR_DURING_EDA" -> "{column_name} 열에 대해 EDA가 실패했습니다. EDA1 또는 EDA2 동안 메모리 부족 오류 또는 형식 감지 실패가 발생한 것 같습니다.",
    "TRANSFORMATION_TYPE_ERROR" -> "{transform_column}에 대해 잘못된 {transform_type} 변환: {problem_description}.",
    "UNNAMED_COLUMN" -> "데이터셋은 이름이 지정되지 않은 열을 한 개만 포함할 수 있습니다. 이름이 지정되지 않은 두 번째 열이 데이터셋의 {position} 위치에서 발견되었습니다.",
    "AMBIGUOUS_COLUMN" -> "이름이 '{name}'인 열이 이름이 '{previous}'인 다른 열과 충돌합니다. 이 경우 잘못된 이름 문자를 교체한 후 데이터셋에 같은 이름을 가진 두 열이 포함되게 됩니다. 예: ('acmecorp' 및 'acmecorp') 또는 ('acme$corp' 및 'acme.corp').",
    "NUMERIC_CAT_TRANSFORM" -> "변환 {name}에 대해 정수 아닌 숫자 열을 범주형으로 변환할 수 없습니다.",
    "COLUMN_ONLY_CONTAINS_SPACES" -> "데이터셋의 {position} 위치에 있는 열은 공백만 포함합니다.",
    "EXCEL_HEADER_COLUMN_IS_DATETIME" -> "{position} 위치에 있는 이름이 ({name})인 열은 날짜입니다. Excel 파일은 헤더에 날짜를 포함할 수 없습니다.",
    "FILE_NOT_FOUND" -> "{file_name} 파일을 찾을 수 없습니다.",
    "USER_CV_PARTITION_EMPTY" -> "하나 이상의 파티션이 누락된 값만 포함하고 있기 때문에 {name} 열에 기반한 파티셔닝이 실패했습니다.",
    "PERMISSION_DENIED" -> "권한이 거부되었습니다. 사용자가 {resource}에 액세스하기 위해 필요한 자격 증명을 가지고 있지 않습니다.",
    "MULTIPLE_FILES_IN_ARCHIVE" -> "{type} 아카이브에서 단일 파일만 지원됩니다.",
    "TOO_MANY_ROWS" -> "데이터셋이 행 제한 {rows_limit}을(를) 초과합니다.",
    "DECOMPRESSION_ERROR" -> "오류 {error_message}(으)로 인해 압축을 풀지 못했습니다.",
    "EXCEL_DATASET_TOO_LARGE" -> "크기가 {size}인 Excel 데이터셋이 Excel 다운로드 제한 {size_limit}을(를) 초과합니다. 파일을 CSV로 변환한 후 다시 시도하십시오.",
    "PARTITION_TARGET_TYPE_MISMATCH" -> "파티션 반응변수 유형이 데이터와 일치하지 않습니다: {details}.",
    "INVALID_EXCEL_FILE" -> "잘못된 Excel 파일: {details}.",
    "ODBC_ERROR" -> "ODBC 오류: {details}.",
    "VALIDATION_ERROR" -> "검정 오류: {details}.",
    "INVALID_SAS_FILE" -> "잘못된 SAS 파일: {details}. 데이터셋을 CSV로 변환해 보십시오.",
    "STORAGE_ERROR" -> "스토리지 오류: {details}.",
    "UNICODE_ERROR" -> "데이터셋의 유니코드 오류: {details}.",
    "HTTP_TIMEOUT_ERROR" -> "HTTP 요청 시간 초과 오류 {url}.",
    "REST_BAD_REQUEST" -> "요청이 실패했습니다: {details}.",
    "MISSING_CLASS" -> "{start}에서 시작하여 {end}에서 끝나는 {backtest}의 클래스 {class}이(가) 누락되었습니다.",
    "MISSING_CLASS_NO_START" -> "전체가 {end}에서 끝나는 확장된 {backtest}의 클래스 {class}이(가) 누락되었습니다.",
    "PARTITION_MISSING_CLASS" -> "파티션 {type}에 클래스 {class}이(가) 누락되었습니다.",
    "PARTITION_TOO_SMALL" -> "파티션 {type}/{class}이(가) 너무 작습니다: 예상 {expected}, 실제 {actual}.",
    "PARTITION_BAD_CV_DISTRIBUTION" -> "{class}에 대한 교차 유효성 검정 훈련 폴드 분포로 인해 일부 조합이 너무 작아집니다: 예상 {max_allowed}, 실제 {actual}.",
    "INVALID_SPATIAL_FILE" -> "잘못된 지리 공간 파일: {details}.",
    "INVALID_URI_VARIABLE" -> "잘못된 URI 변수 대체: {key}.",
    "INVALID_IMAGE_ARCHIVE" -> "제출한 아카이브가 유효하지 않음: {details}.",
    "INVALID_SQL_VARIABLE" -> "유효하지 않은 SQL 변수 대체: {key}.",
    "KERBEROS_ERROR" -> "Kerberos 티켓을 얻는 중 오류 발생: {details}.",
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
    "FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC" -> "Acmecorp has not been granted permission to access data on behalf of the configured user. Please click on the following link to login and grant access: <br/><a href='{link}' target='_blank'>Grant Access</a>.",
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
    "ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK" -> "Acmecorp has not been granted permission to access data on behalf of the configured user. Please test the data connection to display a link for logging in and granting access to Acmecorp.",
    "FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND" -> "The specified client (application) '{client_id}' was not found. Check that the client id is correct."
  )
  /**
   * Each call wraps a fresh iterator over this table's keys, so one caller running through the
   * enumeration does not use up another's. Only this table's keys are listed, in the map's own
   * order (see above), not in source order.
   */
  override def getKeys(): util.Enumeration[String] = {
      // asJavaEnumeration adapts the Scala iterator lazily, so hasMoreElements and nextElement map
      // onto hasNext and next rather than copying the keys up front. The enumeration and
      // handleGetObject both draw on the same table. ResourceBundle's default handleKeySet walks
      // this enumeration and keeps each key whose handleGetObject result is non-null. Every listed
      // key is therefore found, and that walk never reaches the throw. For example,
      // "MALFORMED_CSV" comes out of the enumeration, resolves to its template, and so appears in
      // keySet.
      return asJavaEnumeration(table.keysIterator)
    }

  /**
   * ResourceBundle.getObject calls this for each lookup. Returning null would make it go on to a
   * parent bundle. Throwing instead stops the lookup at this class, so every key requested must be
   * present in this table.
   */
  override def handleGetObject(msgid: String): Object = {
     // The throw is evaluated only on a miss, because getOrElse takes its default by name. The
     // exception carries the requested key. Its class-name field is the literal string given here,
     // not derived from this class.
     return table.getOrElse(msgid, throw new java.util.MissingResourceException("Can't find message", "dss_en", msgid))
  }

}
