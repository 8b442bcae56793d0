/*
 * Models share payloads. ShareMedia is the open base, ShareMixContent is one kind of it, and
 * ShareMediaContent pairs a payload with two texts.
 */
package tv.athena.share.api.model

import android.net.Uri

/** What a share carries. */
open class ShareMedia

/** A link with a title and an image. */
class ShareMixContent(val title: String, val url: Uri, val imageUrl: Uri) : ShareMedia()

class ShareMediaContent(val content: String, val msg: String, val media: ShareMedia)
