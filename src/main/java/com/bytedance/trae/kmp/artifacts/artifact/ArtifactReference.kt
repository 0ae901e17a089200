/*
 * Describes the fixed set of ways an artifact can be located; each variant is serializable, and
 * kotlinx.serialization tells them apart by their SerialName tag.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Being sealed, its serializer covers only these nested variants, and changing a SerialName breaks
 * decoding of data already stored under the old tag.
 */
@Serializable
public sealed interface ArtifactReference {
  @Serializable
  @SerialName("product_file")
  public data class ProductFile(
    public val path: String,
    public val environment: ArtifactEnvironment,
  ) : ArtifactReference

  @Serializable
  @SerialName("session_asset")
  public data class SessionAsset(public val path: String) : ArtifactReference

  @Serializable
  @SerialName("local_uri")
  public data class LocalUri(public val uri: String) : ArtifactReference

  @Serializable
  @SerialName("inline_image")
  public data class InlineImage(public val dataUrl: String) : ArtifactReference

  @Serializable
  @SerialName("image_resource")
  public data class ImageResource(public val id: String) : ArtifactReference

  /**
   * If input omits codecPolicy, decoding falls back to ArtifactCodecPolicy.None.
   */
  @Serializable
  @SerialName("direct_url")
  public data class DirectUrl(
    public val url: String,
    public val codecPolicy: ArtifactCodecPolicy = ArtifactCodecPolicy.None,
  ) : ArtifactReference

  @Serializable
  @SerialName("remote_resource")
  public data class RemoteResource(public val oid: String) : ArtifactReference
}
