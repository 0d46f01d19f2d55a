/*
 * Supplies French message templates for error ids to the Java ResourceBundle lookup, as the
 * locale-specific class that ResourceBundle.getBundle loads by name. All text lives in one
 * immutable Map built when the bundle is constructed. handleGetObject reads that map directly, and
 * getKeys enumerates its keys. Lookup therefore never falls through to another bundle. Callers
 * receive raw template strings with named {placeholders} still in place; nothing here fills them
 * in. For example, FILE_NOT_FOUND yields "Fichier {file_name} introuvable.", and an unlisted id
 * throws MissingResourceException.
 */
package com.dorralin.error_codes

import java.util.{Enumeration, MissingResourceException, ResourceBundle}

import scala.collection.JavaConversions._

/**
 * ResourceBundle.getBundle locates subclasses by class name: base name, underscore, locale suffix.
 * Renaming this class or moving its package changes which lookup finds it, so the French text
 * would silently stop loading. Its public no-arg constructor is what lets getBundle instantiate it
 * reflectively. The table is filled during construction, before any caller can look up a key.
 */
class dss_fr extends ResourceBundle {
  /**
   * Lists only this table's ids, not any parent bundle's. The Scala Iterator becomes a
   * java.util.Enumeration through the implicit conversion from the JavaConversions import;
   * removing that import stops this line compiling. Each call builds a fresh enumeration, so
   * callers can enumerate repeatedly.
   */
  override def getKeys: Enumeration[String] = table.keysIterator

  /**
   * Unknown ids throw straight from here rather than returning null. ResourceBundle.getObject
   * consults the parent bundle only when handleGetObject returns null, so a parent set on this
   * bundle is never reached. A missing id therefore surfaces as MissingResourceException, with
   * msgid as its key. The getOrElse default is by-name, so the exception is built only on a miss.
   */
  override def handleGetObject(msgid: String): AnyRef = table.getOrElse(msgid, throw new MissingResourceException("Can't find message", "dss_en", msgid))

  /**
   * Keys are the error ids that callers pass to getObject or getString, and values are French
   * templates whose braced names are left for the caller to substitute. The triple-quoted literals
   * are raw strings, so apostrophes, quotes and backslashes need no escaping. Some values carry
   * HTML markup, such as the anchor around {link}, and are returned verbatim. Several ids
   * deliberately share identical text. Map keeps only the later pair when a key repeats, and with
   * this many entries iteration order is hash-based, so getKeys does not list ids in the order
   * written here.
   */
  val table = Map(
    """TOO_MANY_COLUMNS""" -> """Le jeu de données avec {number_columns} colonnes dépasse la limite de colonnes {columns_limit}.""",
  """DATASET_TOO_LARGE""" -> """Le jeu de données avec la taille {size} excède la limite de téléchargement de {size_limit}.""",
  """DATASET_TOO_LARGE_NON_SEEKABLE""" -> """Le jeu de données excède la limite de téléchargement de {size_limit}.""",
  """ENCODING_DETECTION""" -> """Échec de la détection d’encodage. Veuillez noter que nous prenons uniquement en charge les formats suivants : {formats}.""",
  """MALFORMED_CSV""" -> """Fichier CSV non valide. {details}.""",
  """HOST_RESOLUTION_ERROR""" -> """Connexion impossible à l’hôte spécifié dans {url}. Veuillez vous assurer que l’adresse est accessible.""",
  """HTTP_NOT_FOUND_ERROR""" -> """URL introuvable. Veuillez vous assurer d’avoir spécifié une URL valide. L’URL spécifiée était {url}.""",
  """HTTP_UNAUTHORIZED_ERROR""" -> """Accès refusé. L’utilisateur ne dispose pas des identifiants nécessaires pour accéder à {url}.""",
  """HDFS_RESOLUTION_ERROR""" -> """Connexion impossible à l’adresse HDFS spécifiée {address}. Veuillez vous assurer d’avoir entré l’hôte correct (et le port correct - facultatif).""",
  """JDBC_DRIVER_TOO_LARGE""" -> """La taille du jar du pilote JDBC dépasse la limite de {size_limit}.""",
  """DATASET_TOO_SMALL""" -> """Le jeu de données ne contient pas assez de lignes. Le nombre minimum de lignes requis est {expected_size}. Le jeu de données contient uniquement {actual_size} lignes.""",
  """MISSING_EDA_INFO""" -> """Informations EDA pour la colonne {column_name} manquantes. Indique probablement un échec de détection de date ou d’autre format au cours de EDA1 ou EDA2.""",
  """UNRECOGNIZED_DATE_FORMAT""" -> """La colonne {column_name} a été reconnue comme une colonne de dates, mais contient une valeur avec un format non reconnu. La valeur incorrecte est {bad_value}.""",
  """ERROR_DURING_EDA""" -> """Échec de l’EDA pour colonne {column_name}. Indique probablement une erreur Mémoire insuffisante ou un échec de détection de format au cours de EDA1 ou EDA2.""",
  """TRANSFORMATION_TYPE_ERROR""" -> """Transformation {transform_type} non valide pour {transform_column} : {problem_description}.""",
  """UNNAMED_COLUMN""" -> """Les jeux de données ne peuvent contenir qu’une seule colonne anonyme. Une seconde colonne anonyme a été trouvée à la position {position} du jeu de données.""",
  """AMBIGUOUS_COLUMN""" -> """La colonne appelée '{name}' est en conflit avec une colonne différente avec le nom '{previous}'. Cela signifie que le jeu de données contient deux colonnes avec le même nom après remplacement des caractères de nom illégaux. Par exemple (« examplesoft » et « examplesoft ») ou (« example$soft » et « example.soft »).""",
  """NUMERIC_CAT_TRANSFORM""" -> """Impossible de convertir une colonne numérique de non entiers en catégorique pour transformer {name}.""",
  """COLUMN_ONLY_CONTAINS_SPACES""" -> """La colonne à la position {position} dans le jeu de données contient uniquement des espaces.""",
  """EXCEL_HEADER_COLUMN_IS_DATETIME""" -> """La colonne nommée ({name}) à la position {position} est une date. Les fichiers Excel ne peuvent contenir aucune date dans l’en-tête.""",
  """FILE_NOT_FOUND""" -> """Fichier {file_name} introuvable.""",
  """USER_CV_PARTITION_EMPTY""" -> """Échec du partitionnement basé sur la colonne {name} car une ou plusieurs partitions contiennent uniquement des valeurs manquantes.""",
  """PERMISSION_DENIED""" -> """Permission refusée. L’utilisateur ne dispose pas des identifiants nécessaires pour accéder à {resource}.""",
  """MULTIPLE_FILES_IN_ARCHIVE""" -> """Seuls les fichiers uniques sont pris en charge dans archive {type}.""",
  """TOO_MANY_ROWS""" -> """Le jeu de données dépasse la limite de lignes {rows_limit}.""",
  """DECOMPRESSION_ERROR""" -> """Échec de la décompression avec erreur {error_message}.""",
  """EXCEL_DATASET_TOO_LARGE""" -> """Le jeu de données avec la taille {size} excède la limite de téléchargement Excel de {size_limit}. Veuillez convertir le fichier au format CSV et réessayez.""",
  """PARTITION_TARGET_TYPE_MISMATCH""" -> """Le type cible de partition ne correspond pas aux données : {details}.""",
  """INVALID_EXCEL_FILE""" -> """Fichier Excel non valide : {details}.""",
  """ODBC_ERROR""" -> """Erreur ODBC : {details}.""",
  """VALIDATION_ERROR""" -> """Erreur de validation : {details}.""",
  """INVALID_SAS_FILE""" -> """Fichier SAS non valide : {details}. Essayez de convertir le jeu de données au format CSV.""",
  """STORAGE_ERROR""" -> """Erreur de stockage : {details}.""",
  """UNICODE_ERROR""" -> """Erreur unicode dans le jeu de données : {details}.""",
  """HTTP_TIMEOUT_ERROR""" -> """Erreur de délai d’attente de requête HTTP {url}.""",
  """REST_BAD_REQUEST""" -> """Requête échouée : {details}.""",
  """MISSING_CLASS""" -> """Classe manquante {class} dans {backtest} commençant à {start} et finissant à {end}.""",
  """MISSING_CLASS_NO_START""" -> """Classe manquante {class} dans {backtest}  total étendu finissant à {end}.""",
  """PARTITION_MISSING_CLASS""" -> """La partition {type} ne contient pas la classe {class}.""",
  """PARTITION_TOO_SMALL""" -> """La partition {type}/{class} est trop petite : attendu {expected}, réel {actual}.""",
  """PARTITION_BAD_CV_DISTRIBUTION""" -> """Distribution de partitions d’apprentissage de validation croisée pour {class} trop petite dans certaines combinaisons : attendu {max_allowed}, réel {actual}.""",
  """INVALID_SPATIAL_FILE""" -> """Fichier de données géospatiales non valide : {details}.""",
  """INVALID_URI_VARIABLE""" -> """Substitution de variable URI non valide : {key}.""",
  """INVALID_IMAGE_ARCHIVE""" -> """L’archive d’image fournie n’est pas valide : {details}.""",
  """INVALID_SQL_VARIABLE""" -> """Substitution de variable SQL non valide : {key}.""",
  """KERBEROS_ERROR""" -> """Erreur lors de l’obtention du ticket Kerberos : {details}.""",
  """INTERNAL_IP_ERROR""" -> """Accès bloqué à la ressource interne : {url}.""",
  """COLUMNS_TOO_LARGE""" -> """Le jeu de données dont les noms de colonne utilisent {column_size_bytes} octets dépasse la limite de noms de colonne de {columns_limit_bytes} octets.""",
  """FAILED_TO_CREATE_CHILD_DIRECTORY""" -> """Le connecteur n’a pas réussi à créer un répertoire enfant au niveau du chemin d’accès {path}.""",
  """FAILED_TO_CREATE_ROOT_DIRECTORY""" -> """Le répertoire racine n’existe pas et la tentative de création a échoué. Cause : {reason}.""",
  """IMPORT_ERROR_BLOCK_MISSING""" -> """Impossible d’importer l’élément en raison d’un bloc manquant pour le fichier. Raison : {reason}.""",
  """IMPORT_FAILURE_ERROR""" -> """Impossible d’importer l’élément. Raison : {reason}.""",
  """INVALID_DIRECTORY_OPERATION""" -> """A essayé d’effectuer une opération de répertoire, mais le chemin {path} ne pointe pas vers un répertoire.""",
  """S3_AUTH_ARN_EXCEPTION""" -> """L’ARN de compte croisé doit être spécifié pour se connecter à S3.""",
  """S3_AUTH_ARN_INVALID_EXCEPTION""" -> """L’ARN de compte croisé est incorrect. Raison : {reason}.""",
  """S3_HDFS_ACCESS_KEY_SECRET_EXCEPTION""" -> """La clé d’accès et le secret doivent être spécifiés pour se connecter à S3""",
  """S3_HDFS_AWS_BAD_REQUEST_EXCEPTION""" -> """Échec de l’exportation vers S3. Raison : {reason}.""",
  """S3_HDFS_AWS_CLIENT_EXCEPTION""" -> """Échec de la connexion à AWS. Raison : {reason}.""",
  """S3_HDFS_AWS_FILE_STATUS_EXCEPTION""" -> """Échec de récupération des métadonnées d’objet. Raison : {reason}.""",
  """S3_HDFS_AWS_INCOMPATIBLE_ENCRYPTION_EXCEPTION""" -> """Échec de récupération des métadonnées d’objet. L’objet peut être non chiffré ou chiffré à l’aide d’un algorithme autre que SSE-C.""",
  """S3_HDFS_AWS_INCORRECT_BUCKET_LOCATION_EXCEPTION""" -> """Échec de la connexion au bucket AWS S3. La région du compartiment peut être incorrecte.""",
  """S3_HDFS_AWS_INCORRECT_BUCKET_NAME_EXCEPTION""" -> """Échec de la connexion au bucket AWS S3. Le nom de bucket peut être incorrect.""",
  """S3_HDFS_AWS_INCORRECT_CONFIGURATION_EXCEPTION""" -> """Échec de la connexion au bucket AWS S3. La configuration du connecteur peut être incorrecte.""",
  """S3_HDFS_AWS_INCORRECT_KMS_KEY_FORMAT""" -> """L’ID de clé de chiffrement SSE-KMS est incorrectement formaté.""",
  """S3_HDFS_AWS_SSEC_KEY_INVALID_FORMAT_EXCEPTION""" -> """La clé de chiffrement SSE-C n’est pas au format Base64. Raison : {reason}.""",
  """S3_HDFS_AWS_SSEC_KEY_INVALID_LENGTH_EXCEPTION""" -> """La clé de chiffrement SSE-C n’est pas de la longueur correcte.""",
  """S3_HDFS_AWS_WRONG_KEY_EXCEPTION""" -> """Échec de récupération des métadonnées d’objet. La clé de chiffrement utilisée pour déchiffrer l’objet peut être incorrecte.""",
  """S3_HDFS_CONNECTION_FAILURE_EXCEPTION""" -> """Échec de la connexion à la source de données. Raison : {reason}.""",
  """CONNECTOR_ALREADY_REGISTERED_EXCEPTION""" -> """Le pilote DR-CONNECTOR-V1 a déjà été enregistré. L’ID actuel est : {connector_id}.""",
  """CONNECTOR_NOT_JAR""" -> """Pilote DR-CONNECTOR-V1 pas fichier jar : {jarfile}.""",
  """CONNECTOR_TOO_LARGE""" -> """La taille du récipient du pilote DR-CONNECTOR-V1 dépasse la limite de {size_limit}.""",
  """CONNECTOR_FIELDS_EXCEPTION""" -> """Les champs spécifiés ne correspondent pas aux champs attendus pour cette connexion DR-CONNECTOR-V1  Champs attendus : {field_schemas}. Champs fournis : {fields}.""",
  """CONNECTOR_PROCESS_FAILURE""" -> """Échec de la communication avec le processus DR-CONNECTOR-V1 sous-jacent. Raison : {reason}.""",
  """CONNECTOR_MISSING_REQUIREMENTS""" -> """Exigences nécessaires manquantes pour établir une connexion. Raison : {reason}.""",
  """FS_ADLS_GEN2_AUTH_TYPE_INCORRECT""" -> """Le type d’authentification Azure Data Lake Storage '{type}' est incorrect.""",
  """FS_ADLS_GEN2_CONTAINER_IS_NOT_AUTHORIZED""" -> """Le conteneur '{container}' n’existe pas ou n’a pas l’autorisation nécessaire.""",
  """FS_ADLS_GEN2_CONTAINER_NAME_NOT_FOUND""" -> """Le conteneur spécifié n’existe pas.""",
  """FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ACCESSKEY""" -> """Échec de l’authentification. Vérifiez que ce client a obtenu l’accès à votre compte de stockage et que votre clé d’accès est correcte.""",
  """FS_ADLS_GEN2_FAILED_TO_AUTHENTICATE_ROPC""" -> """Échec de l’authentification. Vérifiez que ce client a obtenu l’accès à votre compte de stockage et que vos informations d’identification sont correctes. Notez que l’authentification par nom d’utilisateur/mot de passe fonctionne uniquement avec les comptes organisationnels. Il ne fonctionnera pas avec les comptes personnels.""",
  """FS_ADLS_GEN2_FAILED_TO_AUTHORIZE_ROPC""" -> """Examplesoft n’a pas reçu l’autorisation d’accéder aux données pour le compte de l’utilisateur configuré. Veuillez cliquer sur le lien suivant pour vous connecter et accorder l’accès : <br/><a href='{link}' target='_blank'>Accorder l’accès</a>.""",
  """FS_ADLS_GEN2_FAILED_TO_GET_TOKEN""" -> """Échec d’obtention du jeton d’accès à partir d’Azure Active Directory. Veuillez réessayer ou contactez l’assistance.""",
  """FS_ADLS_GEN2_INITIALIZE_EXCEPTION""" -> """Échec de la connexion au stockage ADLS Gen2. Raison : {reason}.""",
  """FS_ADLS_GEN2_INVALID_ACCESSKEY_BASE64""" -> """La clé d’accès du compte de stockage n’est pas une chaîne codée en Base64 valide.""",
  """FS_ADLS_GEN2_INVALID_ACCOUNT_NAME""" -> """Impossible de se connecter au compte de stockage '{account}'. Vérifiez que le nom du compte est correct.""",
  """FS_ADLS_GEN2_INVALID_CHARACTER_IN_CONTAINER_NAME""" -> """Le nom du conteneur contient des caractères non valides. Vérifiez les paramètres de configuration.""",
  """FS_ADLS_GEN2_INVALID_CONTAINER_NAME""" -> """Le nom du conteneur contient des caractères non valides. Vérifiez les paramètres de configuration.""",
  """FS_ADLS_GEN2_INVALID_PASSWORD""" -> """Mot de passe fourni non valide.""",
  """FS_ADLS_GEN2_INVALID_USERNAME""" -> """Échec de l’authentification. Veuillez vérifier le nom d’utilisateur et le mot de passe.""",
  """FS_ADLS_GEN2_TENANT_NOT_IDENTIFIED""" -> """Aucune information d’identification de locataire trouvée dans le nom d’utilisateur fourni. Vérifiez que le nom d’utilisateur est correct.""",
  """FS_ADLS_GEN2_USER_NOT_FOUND_IN_TENANT""" -> """Le compte utilisateur n’existe pas dans l’annuaire '{tenant}'. Pour se connecter à cette application, le compte doit être ajouté à l’annuaire.""",
  """FS_ADLS_GEN2_USERNAME_DOMAIN_INVALID""" -> """Le domaine spécifié '{domain}' dans le nom d’utilisateur n’est ni un nom DNS valide, ni un domaine externe valide.""",
  """MISSING_FS_ADLS_GEN2_ACCESSKEY""" -> """La clé d’accès au compte est requise pour l’authentification avec la clé partagée.""",
  """MISSING_FS_ADLS_GEN2_ACCOUNTNAME""" -> """La clé d’accès du compte de stockage est requise.""",
  """MISSING_FS_ADLS_GEN2_AUTH_TYPE""" -> """Le type d’authentification est requis.""",
  """MISSING_FS_ADLS_GEN2_CONTAINERNAME""" -> """Le nom du conteneur est requis.""",
  """MISSING_FS_ADLS_GEN2_PASSWORD""" -> """Le mot de passe est requis pour l’authentification avec les informations d’identification de l’utilisateur.""",
  """MISSING_FS_ADLS_GEN2_USERNAME""" -> """Le nom d’utilisateur est requis pour l’authentification avec les informations d’identification de l’utilisateur.""",
  """MISSING_FS_ROOTDIRECTORY""" -> """Le répertoire racine du magasin de données est requis.""",
  """CONNECTOR_NO_DRIVER_FILE""" -> """Fichier jar du pilote DR-CONNECTOR-V1 {jarfile} introuvable.""",
  """ADLS_GEN2_FAILED_TO_AUTHORIZE_NO_LINK""" -> """Examplesoft n’a pas reçu l’autorisation d’accéder aux données pour le compte de l’utilisateur configuré. Veuillez tester la connexion de données pour afficher un lien permettant de se connecter et d’accorder l’accès à Examplesoft.""",
  """FS_ADLS_GEN2_CLIENT_ID_NOT_FOUND""" -> """Le client spécifié (application) '{client_id}' n’a pas été trouvé. Vérifiez que l’ID client est correct.""",
  """UNKNOWN_ERROR""" -> """Erreur inconnue.""",
  """CLIENT_HTTP_ERROR""" -> """Erreur HTTP {response_code} : {response_data} {url}.""",
  """CLIENT_JSON_ERROR""" -> """Erreur Json HTTP {response_code} : {response_data} {url}.""",
  """REST_GENERIC_ERROR""" -> """Erreur inconnue.""",
  """REST_JSON_ERROR""" -> """Json non valide.""",
  """REST_JSON_BODY_ERROR""" -> """Structure de l’objet non valide.""",
  """REST_OBJECT_NOT_FOUND""" -> """Objet introuvable.""",
  """REST_OBJECT_ALREADY_EXISTS""" -> """L’objet existe déjà.""",
  """REST_USER_UNAUTHORIZED""" -> """L’utilisateur ne dispose pas de privilèges administrateur et ne peut pas partager le jeu de données.""")
}
