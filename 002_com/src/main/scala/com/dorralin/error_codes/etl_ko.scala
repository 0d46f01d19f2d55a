/*
 * Serves Korean-language error message templates, keyed by upper-case error codes, through the
 * standard java.util.ResourceBundle lookup API. All text lives in one immutable Scala Map built
 * once per instance, and the two overrides expose it to ResourceBundle: getKeys lists the codes
 * and handleGetObject returns the template for one code. Callers reach the text through the
 * inherited getString or getObject, which call handleGetObject. Templates keep named placeholders
 * in braces, such as {node_name} or {url}, exactly as written. Nothing here fills them in, so
 * whatever formats a message must supply values under those same names.
 */
package com.dorralin.error_codes

import java.util

import collection.JavaConversions._

// scalastyle:off file.size.limit

class etl_ko extends util.ResourceBundle {
  /**
   * Maps each error code to its template text. Multi-line entries are joined with + when the map
   * is built, so a key such as INVALID_NUM_OF_NODE_HANDLES holds one string carrying {node_name},
   * {num}, {handle_type}, {min} and {max}. Every value is a String, which is why the inherited
   * getString can cast the result of handleGetObject without failing. The map is immutable and
   * holds no duplicate keys; if a code were written twice, the later pair would silently replace
   * the earlier one. Keys must match the callers' codes character for character, because lookup is
   * an exact string match with no case folding.
   */
  val table = Map[String, String](
    "UNKNOWN_ERROR" -> "알 수 없는 오류입니다.",
    "CLIENT_INVALID_PARAMETER" -> "잘못된 매개 변수 {value}입니다.",
    "UNSUPPORTED_DATASET_TYPE" -> "지원되지 않는 데이터 셋 유형: {dataset_type}.",
    "FILE_TOO_LARGE" -> ("File {file_name} is too large, " +
      "the size is {size} and the limit is {limit}."),
    "ETL_JOB_NOT_FOUND" -> "ETL 작업 {job_id}을(를) 찾지 못했습니다.",
    "TIMEOUT_ERROR" -> "시간 초과가 발생했습니다.",
    "OPERATION_FAILED" -> "{operation} 작업에 실패했습니다.",
    "SPARK_JAR_NOT_FOUND" -> "Spark JAR을 찾을 수 없습니다.",
    "INVALID_NODE_HANDLE_NAME" ->
      "핸들 이름 {handle_name}은(는) 노드 {node_name}에 대해 유효하지 않습니다.",
    "INVALID_NODE_IN_LINK" -> "링크 정의에서 지정한 노드 {node_name}이(가) 유효하지 않습니다.",
    "INPUT_DATASET_NOT_FOUND" -> "노드 {node_name}의 입력 데이터셋을 찾지 못했습니다.",
    "FILE_NOT_FOUND" -> "{file_name} 파일을 찾을 수 없습니다.",
    "INVALID_NODE_DESCRIPTOR" -> "잘못된 노드 설명자 {node_name}입니다.",
    "MISSING_NODE_HANDLE" -> "노드 {node_name}에 {handle_name}이(가) 누락되었습니다.",
    "INVALID_NUM_OF_NODE_HANDLES" -> (
      "노드 {node_name}에 {num} {handle_type}이(가) 있습니다. " +
      "최소는 {min}이며 최대는 {max}입니다."
    ),
    "UNEXPECTED_NODE_PARAMETER_TYPE" -> (
      "노드 {node_name}에 예상치 않은 매개 변수 유형 {actual_type}이(가) 있습니다. " +
      "예상 유형은 {expected_type}입니다."
    ),
    "UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE" -> (
      "노드 {node_name}에 예상치 않은 배열 요소 유형 {actual_type}이(가) 있습니다. " +
      "예상 유형은 {expected_type}입니다."
    ),
    "INVALID_NUMERIC_NODE_PARAMETER" -> (
      "노드 {node_name}의 매개 변수 {parameter}에서 " +
      "잘못된 값 {value}입니다. 최소는 {min}이며 최대는 {max}입니다."
    ),
    "INVALID_ARRAY_NODE_PARAMETER_SIZE" -> (
      "노드 {node_name}의 배열 매개 변수 {parameter}은(는) 잘못된 크기 {num}을(를) " +
      "가지고 있습니다. 최소는 {min}이며 최대는 {max}입니다."
    ),
    "UNKNOWN_NODE_TYPE" -> "알 수 없는 노드 {node_type}입니다.",
    "EMPTY_NODES_SECTION" -> "노드를 찾을 수 없습니다.",
    "NODE_REGISTRY_NOT_FOUND" -> "노드 레지스트리를 찾을 수 없습니다.",
    "NODE_CLASS_IS_EMPTY" -> "노드 {node_name}에 대한 노드 클래스는 비워 둘 수 없습니다.",
    "MISSING_NODE_PARAMETER" -> (
      "노드 {node_name}에 대해 필요한 매개 변수 " +
      "{parameter_name}이(가) 누락되었습니다."
    ),
    "MISSING_CHOICES" -> (
      "노드 {node_name}의 파라미터 {parameter_name}에 대한 " +
      "선택 사항을 가져올 수 없습니다."
    ),
    "INVALID_CHOICE" -> (
      "노드 {node_name}의 문자열 매개 변수 {parameter_name}에 대해 " +
      "유효하지 않은 제한된 선택 사항 {choice}입니다."
    ),
    "EDA_UNEXPECTED_DATA_TYPE" -> "예기치 않은 유형 {type_name}, 필드 {field_index}입니다.",
    "MALFORMED_JOB_ID" -> "잘못된 형식의 작업 ID {job_id}입니다.",
    "WORKER_TYPE_NOT_FOUND" -> "{match_field}, 값 {match_value}에서 워커 유형을 찾을 수 없습니다.",
    "MISSING_SERVICE_CONFIGURATION" -> (
      "서비스 {service_name}에 대한 구성 {name}이(가) 누락되었습니다."
    ),
    "MISSING_ENV_VARIABLE" -> "환경 변수 {name}이(가) 누락되었습니다.",
    "MISSING_SYS_PROPERTY" -> "시스템 속성 {name}이(가) 누락되었습니다.",
    "YAML_UNEXPECTED_SCALAR_TYPE" -> "예기치 않은 YAML 스칼라 유형 {type_name}입니다.",
    "BAD_POOL_SIZE" -> "{pool_name} 풀 크기 {size}가 잘못되었습니다.",
    "NON_ETL_APP_ID" -> "애플리케이션 ID {app_id}이(가) ETL에 속하지 않습니다.",
    "INVALID_CLI_ARGUMENTS" -> (
      "{service_name}에 대해 잘못된 " +
      "CLI 인수입니다: {arguments}."
    ),
    "INVALID_CHARSET" -> "잘못된 문자셋 {charset}입니다.",
    "JDBC_DRIVER_REGISTRATION_FAILED" ->
      "{driver}에 대해 JDBC 드라이버 등록이 실패했습니다.",
    "JDBC_CONNECTION_FAILED" ->
      ("{url}에 대해 JDBC 연결이 실패했습니다. " +
      "원래 오류: {original_message}."),
    "JDBC_NO_CONNECTION" ->
      "JDBC에 {identifier}에 대한 활성 연결이 없습니다.",
    "JDBC_GET_SCHEMAS_FAILED" ->
      "JDBC가 {identifier}에 대한 스키마를 가져오지 못했습니다.",
    "JDBC_GET_TABLES_FAILED" ->
      ("JDBC가 {identifier}에 대한 테이블을 가져오지 못했습니다: " +
      "카탈로그 = {catalog}, 스키마 = {schema}."),
    "JDBC_GET_PRIMARY_KEY_FAILED" ->
      ("JDBC가 {identifier}에 대한 주요 키를 가져오지 못했습니다: " +
      "카탈로그 = {catalog}, 스키마 = {schema}, 테이블 = {table}."),
    "JDBC_GET_COLUMNS_FAILED" ->
      ("JDBC가 {identifier}에 대한 테이블을 가져오지 못했습니다: " +
      "카탈로그 = {catalog}, 스키마 = {schema}, 테이블 = {table}."),
    "JDBC_CLOSE_CONNECTION_FAILED" ->
      "{identifier}에 대해 JDBC 연결 닫기가 실패했습니다.",
    "JDBC_NO_DRIVER_CLASS" ->
      "JDBC 잘못된 드라이버 클래스 {class_name}입니다.",
    "JDBC_NO_DRIVER_FILE" ->
      "JDBC 드라이버 jar 파일 {jarfile}을(를) 찾을 수 없습니다.",
    "JDBC_NOT_JAR" ->
      "JDBC 드라이버는 jar 파일이 아닙니다: {jarfile}.",

    "INVALID_GRAPH_ERROR" ->
      "사용자 ID {graph_id}을(를) 가진 잘못된 그래프입니다: {problem}.",

    "CSV_DETECTION_EMPTY" ->
      "CSV 옵션을 탐지할 때 빈 CSV 파일은 {path} 파일에 대해 허용되지 않습니다.",
    "CSV_DETECTION_COLUMN_MISMATCH" ->
      ("CSV 옵션을 탐지할 때 {line_num} 행은 파일 {path}에 대한 헤더" +
      "({expected_num} 대 {actual_num})보다 더 많은 열을 가집니다."),
    "CSV_DETECTION_COLUMN_BAD_TYPE" ->
      ("CSV, XLSX 또는 XLS 옵션을 탐지할 때 파일 {path}의 " +
      "{column_num} 열에 대한 예기치 않은 데이터 유형 {bad_type}입니다."),
    "CSV_DETECTION_NOT_FOUND" ->
      "파일 {path}에 대해 CSV 탐지 정보를 찾을 수 없습니다.",

    "DETECTION_INVALID_PATH_ERROR" ->
      "탐지에 대해 잘못된 경로 {path}이(가) 지정되었습니다.",


    "MUTUALLY_EXCLUSIVE_PARAMETERS" -> (
      "노드 {node_name}에 대해 상호 배타적인 매개 변수가 감지되었습니다. " +
      "{parameter_name1} 또는 {parameter_name2}을(를) 선택하십시오."
    ),

    "XLS_DETECTION_NOT_FOUND" ->
      "파일 {path}에 대해 XLS/XLSX 탐지 정보를 찾을 수 없습니다.",
    "XLS_DETECTION_EMPTY" ->
      "옵션을 탐색할 때 빈 XLS/XLSX 파일은 파일 {path}에 대해 허용되지 않습니다.",
    "XLS_DETECTION_COLUMN_MISMATCH" ->
      ("XLS/XLSX 옵션을 탐지할 때 {line_num} 행은 파일 {path}에 대한 헤더" +
      "({expected_num} 대 {actual_num})보다 더 많은 열을 가집니다."),

    "EXPRESSION_SYNTAX_ERROR" ->
      "표현식 구문이 유효하지 않습니다: {syntax_error_message}.",
    "EXPRESSION_ERROR" ->
      "표현식을 실행하는 동안 오류가 발생했습니다: {expression_error_message}.",
    "EXPRESSION_UNEXPECTED_RETURN_TYPE" ->
      "{unexpected_type} 대신 예상된 반환형 {expected_type}을(를) 받았습니다.",

    "HOST_RESOLUTION_ERROR" ->
      ("{url}에 지정된 호스트에 연결할 수 없습니다. " +
      "액세스 가능한 주소인지 확인하십시오."),

    "CLIENT_HTTP_ERROR" -> "HTTP 오류 {response_code}: {response_data} {url}.",
    "HTTP_UNAUTHORIZED_ERROR" -> (
      "액세스가 거부되었습니다. 사용자가 {url}에 액세스하기 위해 필요한 " +
      "자격 증명을 가지고 있지 않습니다."
    ),
    "HTTP_NOT_FOUND_ERROR" ->
      ("URL을 찾을 수 없습니다. 유효한 URL을 지정했는지 확인하십시오. " +
      "지정된 URL은 {url}입니다."),
    "HTTP_RETRY_ERROR" ->
      "{retry_number} 이후 {url}에 대한 파일을 다운로드하지 못했습니다.",

    "UNNAMED_COLUMN" ->
      ("데이터셋은 이름이 지정되지 않은 열을 한 개만 포함할 수 있습니다. " +
       "이름이 지정되지 않은 두 번째 열이 데이터셋의 {position} " +
       "위치에서 발견되었습니다."),

    "AMBIGUOUS_COLUMN" ->
      ("이름이 '{name}'인 열이 이름이 '{previous}'인 다른 열과 " +
      "충돌합니다. 이 경우 잘못된 이름 문자를 교체한 후 " +
      "데이터셋에 같은 이름을 가진 두 열이 포함되게 됩니다. " +
      "예: ('foobar' 및 'foobar') 또는 ('foo$bar' 및 " +
      "'foo.bar')."),

    "WORKER_NOT_FOUND" -> "역할 {worker_role}을(를) 가진 워커를 찾을 수 없습니다.",
    "COLUMN_ONLY_CONTAINS_SPACES" -> "데이터셋의 {position} 위치에 있는 열은 공백만 포함합니다.",
    "DETECTION_FAILED" -> "파일 {path}에 대한 탐지가 실패했습니다: {reason}.",
    "PERMISSION_DENIED" -> (
      "권한이 거부되었습니다. 사용자가 {resource}에 액세스하기 위해 필요한 자격 증명을 " +
      "가지고 있지 않습니다."
    ),
    "UNEXPECTED_NODE_MAP_ELEMENT_TYPE" -> (
      "노드 {node_name}에 예상치 않은 배열 맵 유형 {actual_type}이(가) 있습니다. " +
      "예상 유형은 {expected_type}입니다."
      ),
    "INVALID_JSON_STRING" -> "잘못된 json 문자열이 제공되었습니다. 이유: '{reason}'.",
    "UNKNOWN_SCHEMA_FIELD_NAMES" -> "필요한 열이 존재하지 않습니다: [{field_names}].",
    "UNEXPECTED_NODE_PARAMETERS" ->
      "노드 {node_name}에 대해 예상치 않은 매개 변수입니다: [{parameters}].",
    "EXCEL_HEADER_COLUMN_IS_DATETIME" ->
      ("{position} 위치에 있는 이름이 ({name})인 열은 날짜입니다. Excel 파일은 헤더에 날짜를" +
      " 포함할 수 없습니다."),
    "DATASET_TOO_SMALL" ->
      ("데이터셋이 충분한 행을 가지고 있지 않습니다. 필요한 최소 행 수는 {expected_size}입니다. " +
      "데이터셋이 {actual_size}개의 행만 포함하고 있습니다."),
    "LOW_CARDINALITY" -> "{column_name} 열은 낮은 카디날리티를 가집니다.",
    "HIGH_CARDINALITY" -> "{column_name} 열은 높은 카디날리티를 가집니다.",
    "TARGET_NOT_SUPPORTED" -> "{column_name} 열은 반응변수로 사용될 수 없습니다.",
    "HIVE_DB_NOT_FOUND" -> "Hive 데이터베이스 '{database}'을(를) 찾을 수 없습니다.",
    "HIVE_TABLE_NOT_FOUND" ->
      "Hive 테이블 '{table}'을(를) 데이터베이스 '{database}'에서 찾을 수 없습니다.",
    "PASSWORD_DECRYPTION_ERROR" -> "제공된 비밀번호를 해독할 수 없습니다.",
    "JDBC_TOO_MANY_RESULTS" ->
        ("JDBC 데이터베이스가 너무 많은 결과({actual_number})를 반환했습니다. 예상되는 " +
        "결과는 {maximum_number}: 카탈로그 = {catalog}, 스키마 = {schema}, " +
        "테이블 = {table}을(를) 넘지 않아야 합니다."),
    "JDBC_TABLE_NOT_FOUND" ->
        ("JDBC 테이블 '{table}'을(를) 카탈로그 = {catalog}, 스키마 = {schema}에서 " +
        "찾을 수 없습니다."),
    "JDBC_READING_ERROR" ->
        ("카탈로그 = {catalog}, 스키마 = {schema}, " +
        "테이블 = {table}의 JDBC 데이터 읽기 오류입니다: {details}."),
    "JDBC_ENCODING_ERROR" ->
        "데이터를 읽을 때 JDBC 오류 인코딩 결과입니다: {details}.",
    "JDBC_ERROR" -> "JDBC 오류: {details}.",
    "ACCUMULO_ERROR" -> "Accumulo 오류: {details}.",
    "ACCUMULO_INSTANCE_NOT_FOUND" ->
        "Accumulo 인스턴스 '{instance}'을(를) 찾을 수 없습니다.",
    "ACCUMULO_TABLE_NOT_FOUND" ->
        "Accumulo 테이블 '{table}'을(를) 인스턴스 '{instance}'에서 찾을 수 없습니다.",
    "ACCUMULO_BAD_CREDENTIALS" ->
        "사용자 권한 오류: '{user}'. 사용자명 또는 비밀번호가 유효하지 않습니다.",
    "JDBC_CANNOT_PARSE_URL" -> "JDBC url 구문 분석 불가: {details}.",
    "JDBC_CANNOT_BUILD_URL" -> "JDBC url 빌드 불가: {details}.",
    "LIVY_ERROR" -> "Livy 오류: {details}.",
    "LIVY_ENTITY_NOT_FOUND" -> "Livy 오류: {details}.",
    "BAD_CREDENTIALS" ->
        "사용자 권한 오류: '{user}'. 사용자명 또는 비밀번호가 유효하지 않음: {details}.",
    "JDBC_WRITING_ERROR" ->
        "JDBC error writing data to catalog = {catalog}, schema = {schema}, table = {table}: {details}.",
    "INVALID_CREDENTIAL_TYPE" -> "Invalid credential type '{provided_type}' provided. Expected one of: {expected_types}.",
    "CREDENTIALS_PARSE_ERROR" -> "Failed to parse credentials: {details}."
  )

  /**
   * Returns a fresh iterator over the map's keys on each call. The JavaConversions import supplies
   * an implicit conversion that wraps that Scala Iterator as the java.util.Enumeration
   * ResourceBundle requires, so removing the import breaks compilation here. The order is the
   * map's internal hash order, not the order of the entries above, so callers must not rely on
   * codes appearing in declaration order. ResourceBundle's default handleKeySet walks this
   * enumeration and calls handleGetObject for each key, which succeeds because every key it yields
   * is present in the map.
   */
  override def getKeys: util.Enumeration[String] = table.keysIterator
  /**
   * Looks up the template for msgid; the throw sits in getOrElse's by-name default, so it runs
   * only when the code is absent. For example, "TIMEOUT_ERROR" returns its Korean sentence, while
   * an unknown code like "NO_SUCH_CODE" raises MissingResourceException with "Can't find message",
   * class name "dss_en" and key "NO_SUCH_CODE". Because this throws instead of returning null,
   * ResourceBundle.getObject never reaches its own null check and never consults a parent bundle.
   * The exception reaches the caller of getString or getObject directly, so callers probing for
   * optional codes should check containsKey first or catch the exception.
   */
  override def handleGetObject(msgid: String): Object = table.getOrElse(msgid,
    throw new util.MissingResourceException("Can't find message", "dss_en", msgid))
}
