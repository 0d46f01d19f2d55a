/*
 * Supplies Japanese error message templates through Java's ResourceBundle interface, keyed by
 * upper-case error identifiers. All text lives in one immutable Scala map. getKeys exposes the
 * map's keys as a Java Enumeration, and handleGetObject looks up a single template. Under
 * ResourceBundle's naming convention, the _ja suffix makes this class the candidate for
 * Japanese-locale lookups of the base name etl; getBundle can build it because it has the implicit
 * public no-argument constructor. The templates carry named placeholders in braces, such as
 * {node_name}. Nothing here fills them in, so every lookup returns the text with its placeholders
 * intact.
 */
package com.dorralin.error_codes

import java.util._

import scala.collection.JavaConversions._
import scala.collection.immutable.Map

// scalastyle:off file.size.limit

class etl_ja extends ResourceBundle {

  /**
   * Message id to template. Keys are matched exactly and are case sensitive, so "file_not_found"
   * would miss the "FILE_NOT_FOUND" entry. If the same key appears twice in this literal, the
   * later pair silently replaces the earlier one without any error, so a new id must not duplicate
   * an existing one. Two keys may share the same text, as LIVY_ERROR and LIVY_ENTITY_NOT_FOUND do
   * here. Placeholder names in braces are plain text to this class, and the code that substitutes
   * values must use the same names. For example, JDBC_GET_TABLES_FAILED expects {identifier},
   * {catalog} and {schema}. Because the map has far more than four entries, Scala stores it as a
   * hash map, so its iteration order is not the order written here. The map is immutable and is
   * built once per instance, so concurrent lookups read shared data without locking.
   */
  protected val table = Map[String, String](
    "UNKNOWN_ERROR"                             -> "不明なエラー。",
    "CLIENT_INVALID_PARAMETER"                  -> "無効なパラメーター{value}。",
    "UNSUPPORTED_DATASET_TYPE"                  -> "サポートされていないストレージタイプ:{dataset_type}.",
    "FILE_TOO_LARGE"                            -> "{file_name}は大きすぎます。ファイルサイズの上限は{limit}で、今のファイルサイズは{size}です.",
    "ETL_JOB_NOT_FOUND"                         -> "ETLジョブ{job_id}が見つかりませんでした。",
    "TIMEOUT_ERROR"                             -> "タイムアウトが発生しました。",
    "OPERATION_FAILED"                          -> "{operation}の操作に失敗しました。",
    "SPARK_JAR_NOT_FOUND"                       -> "Spark JARが見つかりませんでした。",
    "INVALID_NODE_HANDLE_NAME"                  -> "ノード{node_name}のハンドル名{handle_name}が無効です。",
    "INVALID_NODE_IN_LINK"                      -> "リンク定義で無効なノード{node_name}が指定されました。",
    "INPUT_DATASET_NOT_FOUND"                   -> "ノード{node_name}からの入力データセットが見つかりませんでした。",
    "FILE_NOT_FOUND"                            -> "ファイル{file_name}が見つかりませんでした。",
    "INVALID_NODE_DESCRIPTOR"                   -> "無効なノード記述子{node_name}。",
    "MISSING_NODE_HANDLE"                       -> "ノード{node_name}に{handle_name}がありません。",
    "INVALID_NUM_OF_NODE_HANDLES"               -> "ノード{node_name}に{num}個の{handle_type}があります。最小値は{min}で、最大値は{max}です。",
    "UNEXPECTED_NODE_PARAMETER_TYPE"            -> "ノード{node_name}に予期されていないパラメータータイプ{actual_type}があります。予期されたタイプは{expected_type}です。",
    "UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE"        -> "ノード{node_name}に予期されていない配列要素タイプ{actual_type}があります。予期されたタイプは{expected_type}です。",
    "INVALID_NUMERIC_NODE_PARAMETER"            -> "ノード{node_name}のパラメーター{parameter}の値{value}が無効です。最小値は{min}で、最大値は{max}です。",
    "INVALID_ARRAY_NODE_PARAMETER_SIZE"         -> "ノード{node_name}の配列パラメーター{parameter}のサイズ{num}が無効です。最小値は{min}で、最大値は{max}です。",
    "UNKNOWN_NODE_TYPE"                         -> "不明なノード{node_type}。",
    "EMPTY_NODES_SECTION"                       -> "ノードが見つかりませんでした。",
    "NODE_REGISTRY_NOT_FOUND"                   -> "ノードレジストリが見つかりませんでした。",
    "NODE_CLASS_IS_EMPTY"                       -> "ノード{node_name}のノードクラスを空にすることはできません。",
    "MISSING_NODE_PARAMETER"                    -> "必須パラメーター{parameter_name}がノード{node_name}にありません。",
    "MISSING_CHOICES"                           -> "ノード{node_name}のパラメーター{parameter_name}のオプションを取得できません。",
    "INVALID_CHOICE"                            -> "ノード{node_name}の文字列パラメーター{parameter_name}の無効な制約付きオプション{choice}。",
    "EDA_UNEXPECTED_DATA_TYPE"                  -> "予期されていないタイプ{type_name}、フィールド{field_index}。",
    "MALFORMED_JOB_ID"                          -> "不適切な形式のジョブID {job_id}。",
    "WORKER_TYPE_NOT_FOUND"                     -> "ワーカータイプが{match_field}（値{match_value}）で見つかりませんでした。",
    "MISSING_SERVICE_CONFIGURATION"             -> "サービス{service_name}の設定{name}がありません。",
    "MISSING_ENV_VARIABLE"                      -> "環境変数{name}がありません。",
    "MISSING_SYS_PROPERTY"                      -> "システムプロパティ{name}がありません。",
    "YAML_UNEXPECTED_SCALAR_TYPE"               -> "予期されていないYAMLスケーラータイプ{type_name}。",
    "BAD_POOL_SIZE"                             -> "不正な{pool_name}プールサイズ{size}。",
    "NON_ETL_APP_ID"                            -> "アプリケーションID {app_id}はETLに属していません。",
    "INVALID_CLI_ARGUMENTS"                     -> "{service_name}に対する無効なCLI引数: {arguments}。",
    "INVALID_CHARSET"                           -> "無効な文字セット{charset}。",
    "JDBC_DRIVER_REGISTRATION_FAILED"           -> "{driver}のJDBCドライバー登録に失敗しました。",
    "JDBC_CONNECTION_FAILED"                    -> "{url}のJDBC接続に失敗しました。元のエラー: {original_message}。",
    "JDBC_NO_CONNECTION"                        -> "{identifier}のアクティブなJDBC接続がありません。",
    "JDBC_GET_SCHEMAS_FAILED"                   -> "{identifier}のJDBCスキーマ取得に失敗しました。",
    "JDBC_GET_TABLES_FAILED"                    -> "{identifier}のJDBCテーブル取得に失敗しました（カタログ = {catalog}、スキーマ = {schema}）。",
    "JDBC_GET_PRIMARY_KEY_FAILED"               -> "{identifier}のJDBCプライマリキー取得に失敗しました（カタログ = {catalog}、スキーマ = {schema}、テーブル = {table}）。",
    "JDBC_GET_COLUMNS_FAILED"                   -> "{identifier}のJDBCテーブル取得に失敗しました（カタログ = {catalog}、スキーマ = {schema}、テーブル = {table}）。",
    "JDBC_CLOSE_CONNECTION_FAILED"              -> "{identifier}のJDBC接続終了に失敗しました。",
    "JDBC_NO_DRIVER_CLASS"                      -> "JDBCの無効なドライバークラス{class_name}。",
    "JDBC_NO_DRIVER_FILE"                       -> "JDBCドライバーjarファイル{jarfile}が見つかりません。",
    "JDBC_NOT_JAR"                              -> "JDBCドライバーがjarファイル（{jarfile}）ではありません。",
    "INVALID_GRAPH_ERROR"                       -> "ユーザージョブID {graph_id}の無効なグラフ: {problem}。",
    "CSV_DETECTION_EMPTY"                       -> "CSVオプションを検出する際、ファイル{path}に空のCSVファイルを使用することはできません。",
    "CSV_DETECTION_COLUMN_MISMATCH"             -> "CSVオプションを検出する際、ファイル{path}の行{line_num}にはヘッダーよりも多くの列が含まれます（{expected_num}対{actual_num}）。",
    "CSV_DETECTION_COLUMN_BAD_TYPE"             -> "CSV、XLSX、またはXLSオプションを検出する際、ファイル{path}の列{column_num}の予測されていないデータ型{bad_type}。",
    "CSV_DETECTION_NOT_FOUND"                   -> "ファイル{path}のCSV検出情報が見つかりません。",
    "DETECTION_INVALID_PATH_ERROR"              -> "検出に無効なパス{path}が指定されました。",
    "MUTUALLY_EXCLUSIVE_PARAMETERS"             -> "ノード{node_name}に対して相互に排他的な複数のパラメーターが検出されました。{parameter_name1}または{parameter_name2}を選択してください。",
    "XLS_DETECTION_NOT_FOUND"                   -> "ファイル{path}のXLS/XLSX検出情報が見つかりません。",
    "XLS_DETECTION_EMPTY"                       -> "オプションを検出する際、ファイル{path}に空のXLS/XLSXファイルを使用することはできません。",
    "XLS_DETECTION_COLUMN_MISMATCH"             -> "XLS/XLSXオプションを検出する際、ファイル{path}の行{line_num}にはヘッダーよりも多くの列が含まれます（{expected_num}対{actual_num}）。",
    "EXPRESSION_SYNTAX_ERROR"                   -> "式の構文が有効ではありません: {syntax_error_message}。",
    "EXPRESSION_ERROR"                          -> "式の実行中にエラーが発生しました: {expression_error_message}。",
    "EXPRESSION_UNEXPECTED_RETURN_TYPE"         -> "戻り値タイプ{unexpected_type}が予期されていましたが、{expected_type}が返されました。",
    "HOST_RESOLUTION_ERROR"                     -> "{url}で指定されたホストに接続できませんでした。このアドレスにアクセスできることを確認してください。",
    "CLIENT_HTTP_ERROR"                         -> "HTTP エラー {response_code}: {response_data} {url}。",
    "HTTP_UNAUTHORIZED_ERROR"                   -> "アクセスが拒否されました。{url}にアクセスするために必要な資格情報がありません。",
    "HTTP_NOT_FOUND_ERROR"                      -> "URLが見つかりません。有効なURLが指定されていることを確認してください。指定されたURLは、{url}です。",
    "HTTP_RETRY_ERROR"                          -> "{retry_number}の後、{url}のファイルダウンロードに失敗しました。",
    "UNNAMED_COLUMN"                            -> "データセットに含めることができる名称未設定列は1つだけです。2つ目の名称未設定列がデータセットの位置{position}で見つかりました。",
    "AMBIGUOUS_COLUMN"                          -> "'{name}'という名前の列は、'{previous}'という名前の別の列と競合します。これは、不正な名前文字を置換した結果、データセットに同じ名前の2つの列が含まれるようになったことを示します。たとえば、（「samplecol」と「samplecol」）または（「sample$col」と「sample.col」）などです。",
    "WORKER_NOT_FOUND"                          -> "役割{worker_role}のワーカーが見つかりませんでした。",
    "COLUMN_ONLY_CONTAINS_SPACES"               -> "データセット内の{position}の位置にある列に含まれているのはスペースだけです。",
    "DETECTION_FAILED"                          -> "ファイル{path}の検出に失敗しました: {reason}。",
    "PERMISSION_DENIED"                         -> "権限が拒否されました。{resource}にアクセスするために必要な資格情報がありません。",
    "UNEXPECTED_NODE_MAP_ELEMENT_TYPE"          -> "ノード{node_name}に予期されていないマップ要素タイプ{actual_type}があります。予期されたタイプは{expected_type}です。",
    "INVALID_JSON_STRING"                       -> "無効なJSON文字列が指定されました。理由: '{reason}'。",
    "UNKNOWN_SCHEMA_FIELD_NAMES"                -> "必須の列が存在しません: [{field_names}]。",
    "UNEXPECTED_NODE_PARAMETERS"                -> "ノード{node_name}で予期されていないパラメーター: [{parameters}]。",
    "EXCEL_HEADER_COLUMN_IS_DATETIME"           -> "{position}の位置にある列（{name}）は日付です。Excelファイルのヘッダーに日付を含めることはできません。",
    "DATASET_TOO_SMALL"                         -> "データセットに十分な数の行が含まれていません。必要とされる最小行数は、{expected_size}行です。データセットには{actual_size}行しか含まれていません。",
    "LOW_CARDINALITY"                           -> "列{column_name}のカーディナリティは低いです。",
    "HIGH_CARDINALITY"                          -> "列{column_name}のカーディナリティは高いです。",
    "TARGET_NOT_SUPPORTED"                      -> "列{column_name}はターゲットとして使用できません。",
    "HIVE_DB_NOT_FOUND"                         -> "Hiveデータベース'{database}'が見つかりません。",
    "HIVE_TABLE_NOT_FOUND"                      -> "Hiveテーブル'{table}'がデータベース'{database}'で見つかりません。",
    "PASSWORD_DECRYPTION_ERROR"                 -> "入力されたパスワードを復号できません。",
    "JDBC_TOO_MANY_RESULTS"                     -> "JDBCデータベースから返された結果が多すぎます（{actual_number}）。{maximum_number}以上の結果は予期されていません（カタログ = {catalog}、スキーマ = {schema}、テーブル = {table}）。",
    "JDBC_TABLE_NOT_FOUND"                      -> "JDBCテーブル'{table}'がカタログ = {catalog}、スキーマ = {schema}で見つかりません。",
    "JDBC_READING_ERROR"                        -> "カタログ = {catalog}、スキーマ = {schema}、テーブル = {table}からデータの読み取り中にJDBCエラーが発生しました: {details}。",
    "JDBC_ENCODING_ERROR"                       -> "データの読み取り時にJDBCエンコーディングエラーが発生しました: {details}。",
    "JDBC_ERROR"                                -> "JDBCエラー: {details}。",
    "ACCUMULO_ERROR"                            -> "Accumuloエラー: {details}。",
    "ACCUMULO_INSTANCE_NOT_FOUND"               -> "Accumuloインスタンス '{instance}'が見つかりません。",
    "ACCUMULO_TABLE_NOT_FOUND"                  -> "Accumuloテーブル'{table}'がインスタンス'{instance}'で見つかりません。",
    "ACCUMULO_BAD_CREDENTIALS"                  -> "次のユーザーの認証情報が正しくありません: '{user}'ユーザー名またはパスワードが無効です。",
    "JDBC_CANNOT_PARSE_URL"                     -> "次のJDBC URLを解析できません: {details}。",
    "JDBC_CANNOT_BUILD_URL"                     -> "次のJDBC URLを作成できません: {details}。",
    "LIVY_ERROR"                                -> "Livyエラー: {details}。",
    "LIVY_ENTITY_NOT_FOUND"                     -> "Livyエラー: {details}。",
    "BAD_CREDENTIALS"                           -> "次のユーザーの認証情報が正しくありません: '{user}'次のユーザー名またはパスワードが無効です: {details}。",
    "JDBC_WRITING_ERROR"                        -> "カタログ={catalog}、スキーマ={schema}、テーブル={table}へのデータの書き込み中にJDBCエラーが発生しました：{details}。",
    "INVALID_CREDENTIAL_TYPE"                   -> "Invalid credential type '{provided_type}' provided. Expected one of: {expected_types}.",
    "CREDENTIALS_PARSE_ERROR"                   -> "Failed to parse credentials: {details}."
  )

  /**
   * Wraps the map's key iterator as a java.util.Enumeration with the implicit JavaConversions
   * helper, so ResourceBundle's keySet and containsKey machinery can walk the ids. The keys come
   * back in hash order rather than source order, and each key is listed exactly once. Only this
   * bundle's own keys are listed; keys from any parent bundle are not merged in here. Each call
   * creates a fresh iterator over the same immutable map, so callers may enumerate repeatedly and
   * concurrently.
   */
  def getKeys: Enumeration[String] = asJavaEnumeration(table.keysIterator)
  /**
   * ResourceBundle.getObject and getString call this method with the requested id. On a hit, the
   * stored template is returned as an Object. For example, "FILE_NOT_FOUND" yields the text ending
   * in 見つかりませんでした。, with {file_name} still inside it. On a miss, getOrElse evaluates its by-name
   * default only then, so the throw runs just for unknown ids, and the MissingResourceException
   * carries the requested id as its key. Because the method throws instead of returning null,
   * ResourceBundle.getObject never reaches its usual fallback to a parent bundle. An unknown id
   * therefore fails here even if a parent bundle defines it. A null id is simply looked up in the
   * map, finds no entry and takes the same exception path, because the Scala map accepts null as a
   * lookup key. Callers that want a default text must catch the exception themselves.
   */
  def handleGetObject(msgid: String): Object = table.getOrElse(msgid, throw new MissingResourceException("Can't find message", "dss_en", msgid))
}
