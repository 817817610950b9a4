package com.zalnelia.bluestack.internal.config

import kotlinx.serialization.Serializable

/**
 * Configuration of a tracking adapter: its name, priority, adapter and parameters.
 */
@Serializable
public data class TrackingAdapterConfig(
  val name: String,
  val priority: Int = 0,
  val adapter: String,
  val params: Map<String, String>
)
