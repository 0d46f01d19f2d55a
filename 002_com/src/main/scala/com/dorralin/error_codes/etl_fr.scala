/*
 * Supplies French message templates for error codes through Java's ResourceBundle lookup, with a
 * Map from code to text and the two abstract ResourceBundle methods. Callers reach it through
 * getBundle and then getString or getObject, which pass the key to handleGetObject, and that
 * method reads the Map directly. getKeys walks the same Map, so the enumerated keys and the
 * resolvable keys are always the same set. The table is built once when getBundle creates the
 * instance and is never changed afterward, so lookups share no mutable state and need no
 * particular call order.
 */
package com.dorralin.error_codes

import java.util.{Enumeration, ResourceBundle, MissingResourceException}

/**
 * The class name ends in "_fr" so that ResourceBundle.getBundle, which looks for a class named
 * after the base name plus the locale suffix, selects it for French locales. Renaming it breaks
 * that lookup. The Scala class also provides the public no-argument constructor that getBundle
 * needs to instantiate it.
 */
class etl_fr extends ResourceBundle {
  val table = Map(
    "UNKNOWN_ERROR"                      -> "Erreur inconnue.",
    "CLIENT_INVALID_PARAMETER"           -> "Paramètre non valide {value}.",
    "UNSUPPORTED_DATASET_TYPE"           -> "Type d'ensemble de données non pris en charge {dataset_type}.",
    "FILE_TOO_LARGE"                     -> "Le fichier {file_name} est trop volumineux, la taille est {size} et la limite est {limit}.",
    "ETL_JOB_NOT_FOUND"                  -> "Impossible de trouver une tâche ETL {job_id}.",
    "TIMEOUT_ERROR"                      -> "Expiration du délai d’attente.",
    "OPERATION_FAILED"                   -> "Opération\u00a0{operation} échouée.",
    "SPARK_JAR_NOT_FOUND"                -> "Le JAR Spark n’a pas été trouvé.",
    "INVALID_NODE_HANDLE_NAME"           -> "Nom de descripteur non valide {handle_name} pour nœud\u00a0{node_name}.",
    "INVALID_NODE_IN_LINK"               -> "Nœud non valide {node_name} spécifié dans la définition de lien.",
    "INPUT_DATASET_NOT_FOUND"            -> "Impossible de trouver le jeu de données d’entrée dans nœud\u00a0{node_name}.",
    "FILE_NOT_FOUND"                     -> "Fichier\u00a0{file_name} introuvable.",
    "INVALID_NODE_DESCRIPTOR"            -> "Descripteur de nœud non valide {node_name}.",
    "MISSING_NODE_HANDLE"                -> "Nœud\u00a0{node_name} manquant {handle_name}.",
    "INVALID_NUM_OF_NODE_HANDLES"        -> "Le nœud\u00a0{node_name} a {num} {handle_type}, le minimum est {min}, le maximum est {max}.",
    "UNEXPECTED_NODE_PARAMETER_TYPE"     -> "Type de paramètre inattendu {actual_type} du nœud\u00a0{node_name}, le type attendu est {expected_type}.",
    "UNEXPECTED_NODE_ARRAY_ELEMENT_TYPE" -> "Type d’élément de tableau inattendu {actual_type} du nœud\u00a0{node_name}, le type attendu est {expected_type}.",
    "INVALID_NUMERIC_NODE_PARAMETER"     -> "Valeur non valide {value} dans paramètre {parameter} du nœud\u00a0{node_name}. Le minimum est {min}, le maximum est {max}.",
    "INVALID_ARRAY_NODE_PARAMETER_SIZE"  -> "Le paramètre de tableau {parameter} du nœud\u00a0{node_name} a une taille non valide {num}. Le minimum est {min}, le maximum est {max}.",
    "UNKNOWN_NODE_TYPE"                  -> "Nœud inconnu {node_type}.",
    "EMPTY_NODES_SECTION"                -> "Aucun nœud trouvé.",
    "NODE_REGISTRY_NOT_FOUND"            -> "Le registre du nœud n’a pas été trouvé.",
    "NODE_CLASS_IS_EMPTY"                -> "La classe de nœud ne peut être vide pour le nœud\u00a0{node_name}.",
    "MISSING_NODE_PARAMETER"             -> "Le paramètre requis {parameter_name} est manquant pour le nœud\u00a0{node_name}.",
    "MISSING_CHOICES"                    -> "Impossible d’obtenir des choix pour le paramètre {parameter_name} pour le nœud\u00a0{node_name}.",
    "INVALID_CHOICE"                     -> "Choix contraint non valide {choice} pour le paramètre de chaîne {parameter_name} pour le nœud\u00a0{node_name}.",
    "EDA_UNEXPECTED_DATA_TYPE"           -> "Type de fichier inattendu {type_name}, champ\u00a0{field_index}.",
    "MALFORMED_JOB_ID"                   -> "ID tâche mal formée {job_id}.",
    "WORKER_TYPE_NOT_FOUND"              -> "Le type de worker n’a pas été trouvé par {match_field}, valeur {match_value}.",
    "MISSING_SERVICE_CONFIGURATION"      -> "Configuration manquante {name} pour le service\u00a0{service_name}.",
    "MISSING_ENV_VARIABLE"               -> "Variable d’environnement manquante {name}.",
    "MISSING_SYS_PROPERTY"               -> "Propriété système manquante {name}.",
    "YAML_UNEXPECTED_SCALAR_TYPE"        -> "Type scalaire YAML inattendu {type_name}.",
    "BAD_POOL_SIZE"                      -> "Mauvaise taille {size} de regroupement {pool_name}.",
    "NON_ETL_APP_ID"                     -> "L’ID d’application {app_id} n’appartient pas à ETL.",
    "INVALID_CLI_ARGUMENTS"              -> "Arguments CLI non valides pour {service_name}\u00a0: {arguments}.",
    "INVALID_CHARSET"                    -> "Jeu de caractères non valide {charset}.",
    "JDBC_DRIVER_REGISTRATION_FAILED"    -> "Échec enregistrement de pilote JDBC pour {driver}.",
    "JDBC_CONNECTION_FAILED"             -> "Échec connexion JDBC pour {url}. Erreur originale\u00a0: {original_message}.",
    "JDBC_NO_CONNECTION"                 -> "Aucune connexion active JDBC pour {identifier}.",
    "JDBC_GET_SCHEMAS_FAILED"            -> "Échec obtenir schéma JDBC pour {identifier}.",
    "JDBC_GET_TABLES_FAILED"             -> "Échec obtenir les tables JDBC pour {identifier}\u00a0: catalogue = {catalog}, schéma = {schema}.",
    "JDBC_GET_PRIMARY_KEY_FAILED"        -> "Échec obtenir la clé principale JDBC pour {identifier}\u00a0: catalogue = {catalog}, schéma = {schema}, table = {table}.",
    "JDBC_GET_COLUMNS_FAILED"            -> "Échec obtenir les tables JDBC pour {identifier}\u00a0: catalogue = {catalog}, schéma = {schema}, table = {table}.",
    "JDBC_CLOSE_CONNECTION_FAILED"       -> "Échec fermer connexion JDBC pour {identifier}.",
    "JDBC_NO_DRIVER_CLASS"               -> "Classe de pilote non valide JDBC pour {class_name}.",
    "JDBC_NO_DRIVER_FILE"                -> "Fichier jar de pilote JDBC {jarfile} introuvable.",
    "JDBC_NOT_JAR"                       -> "Fichier de pilote JDBC non jar\u00a0: {jarfile}.",
    "INVALID_GRAPH_ERROR"                -> "Graphique non valide avec ID tâche utilisateur {graph_id}\u00a0: {problem}.",
    "CSV_DETECTION_EMPTY"                -> "Fichier CSV vide non permis pour le fichier {path} lors de la détection des options CSV.",
    "CSV_DETECTION_COLUMN_MISMATCH"      -> "La ligne\u00a0{line_num} contient plus de colonnes que l’en-tête ({expected_num} vs {actual_num}) pour le fichier\u00a0{path} lors de la détection des options CSV.",
    "CSV_DETECTION_COLUMN_BAD_TYPE"      -> "Type de données inattendu {bad_type} pour la colonne\u00a0{column_num} pour le fichier\u00a0{path} lors de la détection des options CSV, XLSX ou XLS.",
    "CSV_DETECTION_NOT_FOUND"            -> "Impossible de trouver les informations de détection CSV pour fichier\u00a0{path}.",
    "DETECTION_INVALID_PATH_ERROR"       -> "Chemin non valide {path} spécifié pour la détection.",
    "MUTUALLY_EXCLUSIVE_PARAMETERS"      -> "Paramètres incompatibles détectés pour nœud\u00a0{node_name}. Choisissez {parameter_name1} ou {parameter_name2}.",
    "XLS_DETECTION_NOT_FOUND"            -> "Impossible de trouver les informations de détection XLS/XLSX pour fichier\u00a0{path}.",
    "XLS_DETECTION_EMPTY"                -> "Fichier XLS/XLSX vide non permis pour le fichier\u00a0{path} lors de la détection des options.",
    "XLS_DETECTION_COLUMN_MISMATCH"      -> "La ligne\u00a0{line_num} contient plus de colonnes que l’en-tête ({expected_num} vs {actual_num}) pour le fichier\u00a0{path} lors de la détection des options XLS/XLSX.",
    "EXPRESSION_SYNTAX_ERROR"            -> "La syntaxe de l’expression n’est pas valide\u00a0: {syntax_error_message}.",
    "EXPRESSION_ERROR"                   -> "Une erreur est survenue lors de l’exécution de l’expression\u00a0: {expression_error_message}.",
    "EXPRESSION_UNEXPECTED_RETURN_TYPE"  -> "Type de retour attendu {expected_type}, reçu {unexpected_type} à la place.",
    "HOST_RESOLUTION_ERROR"              -> "Connexion impossible à l’hôte spécifié dans {url}. Veuillez vous assurer que l’adresse est accessible.",
    "CLIENT_HTTP_ERROR"                  -> "Erreur HTTP {response_code}\u00a0: {response_data} {url}.",
    "HTTP_UNAUTHORIZED_ERROR"            -> "Accès refusé. L’utilisateur ne dispose pas des identifiants nécessaires pour accéder à {url}.",
    "HTTP_NOT_FOUND_ERROR"               -> "URL introuvable. Veuillez vous assurer d’avoir spécifié une URL valide. L’URL spécifiée était {url}.",
    "HTTP_RETRY_ERROR"                   -> "Échec du téléchargement de fichier pour\u00a0{url} après {retry_number}.",
    "UNNAMED_COLUMN"                     -> "Les jeux de données ne peuvent contenir qu’une seule colonne anonyme. Une seconde colonne anonyme a été trouvée à la position\u00a0{position} du jeu de données.",
    "AMBIGUOUS_COLUMN"                   -> "La colonne appelée '{name}' est en conflit avec une colonne différente avec le nom '{previous}'. Cela signifie que le jeu de données contient deux colonnes avec le même nom après remplacement des caractères de nom illégaux. Par exemple («\u2009foobar\u2009» et «\u2009foobar\u2009») ou («\u2009foo$bar\u2009» et «\u2009foo.bar\u2009»).",
    "WORKER_NOT_FOUND"                   -> "Le worker avec le rôle\u00a0{worker_role} n’a pas été trouvé.",
    "COLUMN_ONLY_CONTAINS_SPACES"        -> "La colonne à la position\u00a0{position} dans le jeu de données contient uniquement des espaces.",
    "DETECTION_FAILED"                   -> "Échec de la détection pour le fichier\u00a0{path}\u00a0: {reason}.",
    "PERMISSION_DENIED"                  -> "Permission refusée. L’utilisateur ne dispose pas des identifiants nécessaires pour accéder à {resource}.",
    "UNEXPECTED_NODE_MAP_ELEMENT_TYPE"   -> "Le nœud\u00a0{node_name} contient un type d’élément de carte inattendu {actual_type}, le type attendu est {expected_type}.",
    "INVALID_JSON_STRING"                -> "Chaîne json non valide fournie. Raison\u00a0: '{reason}'.",
    "UNKNOWN_SCHEMA_FIELD_NAMES"         -> "Les colonnes requises n’existent pas\u00a0: [{field_names}].",
    "UNEXPECTED_NODE_PARAMETERS"         -> "Paramètres inattendus pour le nœud\u00a0{node_name}\u00a0: [{parameters}].",
    "EXCEL_HEADER_COLUMN_IS_DATETIME"    -> "La colonne nommée ({name}) à la position\u00a0{position} est une date. Les fichiers Excel ne peuvent contenir aucune date dans l’en-tête.",
    "DATASET_TOO_SMALL"                  -> "Le jeu de données ne contient pas assez de lignes. Le nombre minimum de lignes requis est {expected_size}. Le jeu de données contient uniquement {actual_size}\u00a0lignes.",
    "LOW_CARDINALITY"                    -> "La colonne\u00a0{column_name} a une cardinalité faible.",
    "HIGH_CARDINALITY"                   -> "La colonne\u00a0{column_name} a une cardinalité élevée.",
    "TARGET_NOT_SUPPORTED"               -> "La colonne\u00a0{column_name} ne peut être utilisée comme cible.",
    "HIVE_DB_NOT_FOUND"                  -> "Base de données des ruches\u00a0'{database}' introuvable.",
    "HIVE_TABLE_NOT_FOUND"               -> "Table des ruches\u00a0'{table}' introuvable dans la base de données\u00a0'{database}'.",
    "PASSWORD_DECRYPTION_ERROR"          -> "Impossible de décrypter le mot de passe fourni.",
    "JDBC_TOO_MANY_RESULTS"              -> "La base de données JDBC affiche trop de résultats ({actual_number}), attendu pas plus de {maximum_number}\u00a0: catalogue = {catalog}, schéma = {schema}, table = {table}.",
    "JDBC_TABLE_NOT_FOUND"               -> "Table JDBC '{table}' introuvable dans catalogue = {catalog}, schéma = {schema}.",
    "JDBC_READING_ERROR"                 -> "Erreur JDBC au cours de la lecture des données de catalogue = {catalog}, schéma = {schema}, table = {table}\u00a0: {details}.",
    "JDBC_ENCODING_ERROR"                -> "Erreur JDBC d’encodage des résultats pendant la lecture des données\u00a0: {details}.",
    "JDBC_ERROR"                         -> "Erreur JDBC\u00a0: {details}.",
    "ACCUMULO_ERROR"                     -> "Erreur Accumulo\u00a0: {details}.",
    "ACCUMULO_INSTANCE_NOT_FOUND"        -> "L’instance Accumulo\u00a0'{instance}' est introuvable.",
    "ACCUMULO_TABLE_NOT_FOUND"           -> "La table Accumulo\u00a0'{table}' est introuvable dans l’instance\u00a0'{instance}'.",
    "ACCUMULO_BAD_CREDENTIALS"           -> "Informations d’identification erronées pour l’utilisateur\u00a0: '{user}'. Le nom d’utilisateur ou le mot de passe n’est pas valide.",
    "JDBC_CANNOT_PARSE_URL"              -> "Impossible d’analyser l’URL JDBC\u00a0: {details}.",
    "JDBC_CANNOT_BUILD_URL"              -> "Impossible de créer l’URL JDBC\u00a0: {details}.",
    "LIVY_ERROR"                         -> "Erreur Livy\u00a0: {details}.",
    "LIVY_ENTITY_NOT_FOUND"              -> "Erreur Livy\u00a0: {details}.",
    "BAD_CREDENTIALS"                    -> "Informations d’identification erronées pour l’utilisateur\u00a0: '{user}'. Nom d’utilisateur ou mot de passe non valide\u00a0: {details}.",
    "JDBC_WRITING_ERROR"                 -> "Erreur JDBC d’écriture de données dans le catalogue = {catalog}, schéma = {schema}, tableau = {table}\u00a0: {details}.",
    "INVALID_CREDENTIAL_TYPE"            -> "Invalid credential type '{provided_type}' provided. Expected one of: {expected_types}.",
    "CREDENTIALS_PARSE_ERROR"            -> "Failed to parse credentials: {details}."
  )

  /**
   * Lists only this table's keys, in hash order rather than source order. Each call starts a new
   * iterator, so separate enumerations do not affect each other.
   */
  override def getKeys: Enumeration[String] = {
    import scala.collection.JavaConversions._
    // The import brings in an implicit conversion that wraps the Scala Iterator as the
    // java.util.Enumeration this override must return.
    table.keysIterator
  }

  /**
   * ResourceBundle.getObject and getString call this for every lookup. The base contract allows
   * returning null so that lookup continues in a parent bundle. This version never returns null
   * for a missing key.
   */
  override def handleGetObject(msgid: String): AnyRef = {
    // An unknown key throws here instead of returning null. The exception therefore propagates out
    // of getObject, and no parent bundle is consulted. A caller asking for a key that is not in
    // the table gets MissingResourceException with the requested key attached, not a fallback
    // message.
    table.getOrElse(msgid, throw new MissingResourceException("Can't find message", "dss_en", msgid))
  }
}
