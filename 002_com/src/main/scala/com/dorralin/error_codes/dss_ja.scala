/*
 * Supplies the Japanese text for the error codes as a java.util.ResourceBundle backed by an
 * immutable Scala Map. Lookups arrive through ResourceBundle's getObject or getString. Those call
 * handleGetObject with a code such as "FILE_NOT_FOUND" and get the template string back unchanged,
 * braces included. getKeys exposes the same Map's keys so the bundle can report what it holds. The
 * Map is the only state: it is built when the bundle is instantiated and never changes afterwards,
 * so lookups need no particular call order and concurrent readers share nothing mutable.
 */
package com.dorralin.error_codes

import java.util

/**
 * Resource bundle for the Japanese error messages. ResourceBundle.getBundle finds this class by
 * the "_ja" suffix for base name com.dorralin.error_codes.dss, which works only because the class
 * is public and has a no-argument constructor. Keys must match those in the other language bundles
 * of the same base name.
 */
class dss_ja extends util.ResourceBundle {
  /**
   * Maps each error code to a Japanese template whose names in braces, such as {url} or
   * {size_limit}, are returned as literal text. Nothing in this class fills them in, so whatever
   * formats the message must use exactly these names. For example, the "FILE_NOT_FOUND" value
   * keeps {file_name} verbatim. Because this is a Scala Map literal, a key written twice would
   * silently keep only its last value. With more than four entries, the Map's iteration order is
   * not the order written here. One value carries HTML anchor and line-break markup around {link},
   * and it is handed back exactly as stored.
   */
  val table = Map[String, String](
    "UNKNOWN_ERROR" -> "不明なエラー。",
    "CLIENT_HTTP_ERROR" -> "HTTP エラー {response_code}: {response_data} {url}。",
    "CLIENT_JSON_ERROR" -> "HTTP JSONエラー {response_code}: {response_data} {url}。",
    "REST_GENERIC_ERROR" -> "不明なエラー。",
    "REST_JSON_ERROR" -> "無効なJSON。",
    "REST_JSON_BODY_ERROR" -> "オブジェクトの構造が無効です。",
    "REST_OBJECT_NOT_FOUND" -> "オブジェクトが見つかりません。",
    "REST_OBJECT_ALREADY_EXISTS" -> "オブジェクトが既に存在します。",
    "REST_USER_UNAUTHORIZED" -> "ユーザーに管理者特権がないので、データセットを共有できません。",
    "TOO_MANY_COLUMNS" -> "{number_columns}個の列を含むデータセットが{columns_limit}列の列制限を超えています。",
    "DATASET_TOO_LARGE" -> "データセットのサイズ({size})が制限({size_limit})を超えています。",
    "DATASET_TOO_LARGE_NON_SEEKABLE" -> "データセットが{size_limit}のダウンロード制限を超えています。",
    "ENCODING_DETECTION" -> "エンコード検知に失敗しました。サポートされているのは、{formats}の形式だけです。",
    "MALFORMED_CSV" -> "無効なCSVファイル。{details}。",
    "HOST_RESOLUTION_ERROR" -> "{url}で指定されたホストに接続できませんでした。このアドレスにアクセスできることを確認してください。",
    "HTTP_NOT_FOUND_ERROR" -> "URLが見つかりません。有効なURLが指定されていることを確認してください。指定されたURLは、{url}です。",
    "HTTP_UNAUTHORIZED_ERROR" -> "アクセスが拒否されました。{url}にアクセスするために必要な資格情報がありません。",
    "HDFS_RESOLUTION_ERROR" -> "指定されたHDFSアドレス{address}に接続できませんでした。正しいホスト（および正しいポート）が入力されていることを確認してください。",
    "JDBC_DRIVER_TOO_LARGE" -> "JDBCドライバーjarのサイズが{size_limit}の制限を超えています。",
    "DATASET_TOO_SMALL" -> "データセットに十分な数の行が含まれていません。最小行数は、{expected_size}行です。データセットには{actual_size}行しか含まれていません。",
    "MISSING_EDA_INFO" -> "列{column_name}のEDA情報がありません。同様に、EDA1またはEDA2での日付またはその他の形式検知失敗を示しています。",
    "UNRECOGNIZED_DATE_FORMAT" -> "列{column_name}は日付列として認識されましたが、認識されない形式の値が含まれています。間違っている値は{bad_value}です。",
    "ERROR_DURING_EDA" -> "列{column_name}のEDAが失敗しました。同様に、EDA1またはEDA2でのメモリ不足エラーまたは形式検知失敗を示しています。",
    "TRANSFORMATION_TYPE_ERROR" -> "{transform_column}の無効な{transform_type}変換: {problem_description}。",
    "UNNAMED_COLUMN" -> "データセットに含めることができる名称未設定列は1つだけです。2つ目の名称未設定列がデータセットの位置{position}で見つかりました。",
    "AMBIGUOUS_COLUMN" -> "'{name}'という名前の列は、'{previous}'という名前の別の列と競合します。これは、不正な名前文字を置換した結果、データセットに同じ名前の2つの列が含まれるようになったことを示します。たとえば、（「examplesoft」と「examplesoft」）または（「example$soft」と「example.soft」）のような例が考えられます。",
    "NUMERIC_CAT_TRANSFORM" -> "{name}を変換するために整数以外の数値列をカテゴリ列に変換できません。",
    "COLUMN_ONLY_CONTAINS_SPACES" -> "データセット内の{position}の位置にある列に含まれているのはスペースだけです。",
    "EXCEL_HEADER_COLUMN_IS_DATETIME" -> "{position}の位置にある列（{name}）は日付です。Excelファイルのヘッダーに日付を含めることはできません。",
    "FILE_NOT_FOUND" -> "ファイル{file_name}が見つかりませんでした。",
    "USER_CV_PARTITION_EMPTY" -> "1つまたは複数のパーティションに欠損値のみが含まれているので、列{name}に基づくパーティション分割に失敗しました。",
    "PERMISSION_DENIED" -> "権限が拒否されました。{resource}にアクセスするために必要な資格情報がありません。",
    "MULTIPLE_FILES_IN_ARCHIVE" -> "{type}アーカイブでサポートされているのは単一ファイルだけです。",
    "TOO_MANY_ROWS" -> "データセットが{rows_limit}の行制限を超えています。",
    "DECOMPRESSION_ERROR" -> "解凍処理がエラー{error_message}で失敗しました。",
    "EXCEL_DATASET_TOO_LARGE" -> "{size}のサイズのExcelデータセットが{size_limit}のExcelダウンロード制限を超えています。ファイルをCSVに変換して再試行してください。",
    "PARTITION_TARGET_TYPE_MISMATCH" -> "パーティションターゲットタイプがデータに一致しません: {details}。",
    "INVALID_EXCEL_FILE" -> "無効なExcelファイル: {details}。",
    "ODBC_ERROR" -> "ODBCエラー: {details}。",
    "VALIDATION_ERROR" -> "検定エラー: {details}。",
    "INVALID_SAS_FILE" -> "無効なSASファイル: {details}データセットをCSVに変換してみてください。",
    "STORAGE_ERROR" -> "ストレージエラー: {details}。",
    "UNICODE_ERROR" -> "データセット内のUnicodeエラー: {details}。",
    "HTTP_TIMEOUT_ERROR" -> "HTTPリクエストタイムアウトエラー{url}。",
    "REST_BAD_REQUEST" -> "リクエストの処理に失敗しました: {details}。",
    "MISSING_CLASS" -> "{backtest}にクラス{class}がありません（開始位置{start}、終了位置{end}）。",
    "MISSING_CLASS_NO_START" -> "{backtest}にクラス{class}がありません（拡張された終了位置{end}）。",
    "PARTITION_MISSING_CLASS" -> "パーティション{type}にクラス{class}がありません。",
    "PARTITION_TOO_SMALL" -> "パーティション{type}/{class}が小さすぎます。{expected}が予期されていましたが、実際は{actual}でした。",
    "PARTITION_BAD_CV_DISTRIBUTION" -> "{class}の交差検定トレーニング分割分布の結果、いくつかの組み合わせが小さすぎます。{max_allowed}が予期されていましたが、実際は{actual}でした。",
    "INVALID_SPATIAL_FILE" -> "無効な地理空間ファイル: {details}。",
    "INVALID_URI_VARIABLE" -> "無効なURI変数置換: {key}。",
    "INVALID_IMAGE_ARCHIVE" -> "提供された画像アーカイブが無効です: {details}。",
    "INVALID_SQL_VARIABLE" -> "無効なSQL変数置換: {key}。",
    "KERBEROS_ERROR" -> "Kerberosチケットの取得エラー: {details}。",
    "INTERNAL_IP_ERROR" -> "内部リソース{url}へのアクセスがブロックされました。",
    "COLUMNS_TOO_LARGE" -> "列名に{column_size_bytes}バイト使われたデータセットが、{columns_limit_bytes}バイトの列名制限を超えています。",
    "FAILED_TO_CREATE_CHILD_DIRECTORY" -> "コネクターは、パス{path}に子ディレクトリを作成できませんでした。",
    "FAILED_TO_CREATE_ROOT_DIRECTORY" -> "ルートディレクトリが存在しないため、作成できませんでした。原因：{reason}。",
    "IMPORT_ERROR_BLOCK_MISSING" -> "ファイルのブロックがないため、アイテムをインポートできません。理由：{reason}。",
    "IMPORT_FAILURE_ERROR" -> "アイテムをインポートできません。理由：{reason}。",
    "INVALID_DIRECTORY_OPERATION" -> "ディレクトリ操作を実行しようとしましたが、パス{path}がディレクトリを指していません。",
    "S3_AUTH_ARN_EXCEPTION" -> "S3に接続するには、クロスアカウントARNを指定する必要があります。",
    "S3_AUTH_ARN_INVALID_EXCEPTION" -> "クロスアカウントARNが正しくありません。理由：{reason}。",
    "S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION" -> "S3に接続するには、アクセスキーとシークレットキーを指定する必要があります。",
    "S3_HDFS_AWS_BAD_REQUEST_EXCEPTION" -> "S3にエクスポートできませんでした。理由：{reason}。",
    "S3_HDFS_AWS_CLIENT_EXCEPTION" -> "AWSに接続できませんでした。理由：{reason}。",
    "S3_HDFS_AWS_FILE_STATUS_EXCEPTION" -> "オブジェクトのメタデータを取得できませんでした。理由：{reason}。",
    "S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION" -> "オブジェクトのメタデータを取得できませんでした。オブジェクトは、暗号化されていないか、SSE-C以外のアルゴリズムを使用して暗号化されている可能性があります。",
    "S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION" -> "AWS S3バケットに接続できませんでした。バケット領域が間違っている可能性があります。",
    "S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION" -> "AWS S3バケットに接続できませんでした。バケット名が間違っている可能性があります。",
    "S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION" -> "AWS S3バケットに接続できませんでした。コネクター設定が間違っている可能性があります。",
    "S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT" -> "SSE-KMS暗号化キーのIDが正しい形式ではありません。",
    "S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION" -> "SSE-C暗号化キーがBase64形式ではありません。理由：{reason}。",
    "S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION" -> "SSE-C暗号化キーの長さが正しくありません。",
    "S3_HDFS_AWS_WRONG_KEY_EXCEPTION" -> "オブジェクトのメタデータを取得できませんでした。オブジェクトの復号化に使用される暗号化キーが間違っている可能性があります。",
    "S3_HDFS_CONNECTION_FAILURE_EXCEPTION" -> "データソースに接続できませんでした。理由：{reason}。",
    "CONNECTOR_ALREADY_REGISTERED_EXCEPTION" -> "DR-CONNECTOR-V1ドライバーは既に登録されています。現在のIDは{connector_id}です。",
    "CONNECTOR_NOT_JAR" -> "DR-CONNECTOR-V1ドライバーがjarファイル{jarfile}ではありません。",
    "CONNECTOR_TOO_LARGE" -> "DR-CONNECTOR-V1ドライバーのjarサイズが{size_limit}の制限を超えています。",
    "CONNECTOR_FIELDS_EXCEPTION" -> "指定されたフィールドは、このDR-CONNECTOR-V1接続で想定されたフィールドと一致しません。想定されたフィールド：{field_schemas}。指定されたフィールド：{fields}。",
    "CONNECTOR_PROCESS_FAILURE" -> "基盤となるDR-CONNECTOR-V1プロセスとの通信に失敗しました。理由：{reason}。",
    "CONNECTOR_MISSING_REQUIREMENTS" -> "接続を確立するのに必要な要件がありません。理由：{reason}。",
    "FS_ADLS_GEN2_AUTH_TYPE_INCORRECT" -> "Azure Data Lake Storageの認証タイプ'{type}'が間違っています。",
    "FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED" -> "コンテナ'{container}'が存在しないか、必要なアクセス権がありません。",
    "FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND" -> "指定されたコンテナが存在しません。",
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY" -> "認証できませんでした。このクライアントにストレージアカウントへのアクセスが許可されていること、およびアクセスキーが正しいことを確認してください。",
    "FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC" -> "認証できませんでした。このクライアントにストレージアカウントへのアクセスが許可されていること、および資格情報が正しいことを確認してください。ユーザー名/パスワード認証は、組織のアカウントでのみ機能することに注意してください。個人のアカウントでは機能しません。",
    "FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC" -> "Examplesoftには、設定されたユーザーに代わってデータにアクセスする権限が付与されていません。次のリンクをクリックしてログインし、アクセスを許可してください：<br/><a href='{link}' target='_blank'>アクセス許可</a>。",
    "FS_ADLS_GEN2_FAILED_TO_GET_TOKEN" -> "Azure Active Directoryからアクセストークンを取得できませんでした。もう一度試すか、サポートに連絡してください。",
    "FS_ADLS_GEN2_INITIALIZE_EXCEPTION" -> "ADLS Gen2ストレージに接続できませんでした。理由：{reason}。",
    "FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64" -> "ストレージアカウントのアクセスキーが、有効なBase64エンコード文字列ではありません。",
    "FS_ADLS_GEN2_INVALID_ACCOUNT_NAME" -> "ストレージアカウント'{account}'に接続できません。アカウント名が正しいことを確認してください。",
    "FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME" -> "コンテナ名に無効な文字が含まれています。設定パラメーターを確認してください。",
    "FS_ADLS_GEN2_INVALID_CONTAINER_NAME" -> "コンテナ名に無効な文字が含まれています。設定パラメーターを確認してください。",
    "FS_ADLS_GEN2_INVALID_PASSWORD" -> "無効なパスワードが入力されました。",
    "FS_ADLS_GEN2_INVALID_USERNAME" -> "認証できませんでした。ユーザー名とパスワードを確認してください。",
    "FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED" -> "指定されたユーザー名にテナント識別情報が見つかりません。ユーザー名が正しいことを確認してください。",
    "FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT" -> "ユーザーアカウントが'{tenant}'ディレクトリに存在しません。このアプリケーションにサインインするには、アカウントをディレクトリに追加する必要があります。",
    "FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID" -> "ユーザー名で指定されたドメイン'{domain}'は、有効なDNS名でも、有効な外部ドメインでもありません。",
    "MISSING_FS_ADLS_GEN2_ACCESSKEY" -> "共有キーによる認証には、アカウントアクセスキーが必要です。",
    "MISSING_FS_ADLS_GEN2_ACCOUNTNAME" -> "ストレージアカウントのアクセスキーが必要です。",
    "MISSING_FS_ADLS_GEN2_AUTH_TYPE" -> "認証タイプが必要です。",
    "MISSING_FS_ADLS_GEN2_CONTAINERNAME" -> "コンテナ名が必要です。",
    "MISSING_FS_ADLS_GEN2_PASSWORD" -> "ユーザー資格情報による認証には、パスワードが必要です。",
    "MISSING_FS_ADLS_GEN2_USERNAME" -> "ユーザー資格情報による認証には、ユーザー名が必要です。",
    "MISSING_FS_ROOTDIRECTORY" -> "データストアのルートディレクトリが必要です。",
    "CONNECTOR_NO_DRIVER_FILE" -> "DR-CONNECTOR-V1ドライバーのjarファイル{jarfile}が見つかりません。",
    "ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK" -> "Examplesoftには、設定されたユーザーに代わってデータにアクセスする権限が付与されていません。データ接続をテストし、Examplesoftにログインしてアクセスを許可するためのリンクを表示してください。",
    "FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND" -> "指定されたクライアント（アプリケーション）'{client_id}'が見つかりません。クライアントIDが正しいことを確認してください。"
  )

  /**
   * Overrides the abstract key listing of ResourceBundle using only this table's own keys, with no
   * parent bundle's keys merged in. ResourceBundle's default handleKeySet walks this enumeration
   * and keeps each key for which handleGetObject returns non-null. That holds for every key here,
   * since each one comes from the table itself.
   */
  override def getKeys = {
    import scala.collection.JavaConverters._
    // asJavaEnumeration wraps a fresh keysIterator on every call, so two callers each get an
    // independent enumeration and neither exhausts the other. The wrapper pulls from the iterator
    // lazily and copies no keys up front. The order it yields follows the Map's hashing, not the
    // listing above.
    table.keysIterator.asJavaEnumeration
  }

  /**
   * Returns the stored String typed as AnyRef, so ResourceBundle.getString's cast to String
   * succeeds for every key in the table. The throw sits in getOrElse's by-name default and runs
   * only when the code is absent. Because this method throws instead of returning null,
   * ResourceBundle.getObject never reaches its usual fallback to a parent bundle. A code missing
   * here, e.g. "NO_SUCH_CODE", therefore surfaces at once as a MissingResourceException whose key
   * is that code, even if a parent bundle defines it. Adding a code to the other language bundles
   * without adding it here makes Japanese lookups of that code fail this way.
   */
  override def handleGetObject(msgid: String): AnyRef = table.getOrElse(msgid, throw new java.util.MissingResourceException("Can't find message", "dss_en", msgid))
}
