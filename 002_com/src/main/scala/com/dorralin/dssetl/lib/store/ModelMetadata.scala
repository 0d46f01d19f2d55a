/*
 * Holds one model's descriptive metadata as an immutable record of seventeen fields, which the
 * JSON protocol object reads and writes.
 */
package com.dorralin.dssetl.lib.store

/**
 * Six fields have no default and must be supplied; the rest default to "Unknown", except
 * metadataVersion ("2.1" as text), version (1.8 as a number) and modelCategory ("scaleout").
 */
case class ModelMetadata (
                         userName: String = "Unknown",
                         modelName: String = "Unknown",
                         featurelistName: String = "Unknown",
                         datasetName: String = "Unknown",
                         target: String,
                         projectName: String = "Unknown",
                         userId: String,
                         filename: String,
                         originUrl: String = "Unknown",
                         metadataVersion: String = "2.1",
                         version: Double = 1.8,
                         projectId: String,
                         digest: String = "Unknown",
                         modelId: String,
                         predictionToken: String = "Unknown",
                         modelCategory: String = "scaleout",
                         targetType: String
                         )
