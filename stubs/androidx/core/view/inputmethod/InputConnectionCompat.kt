// Stand-in for androidx.core's InputConnectionCompat: `a` hands committed content to the view's
// receive-content listener and tells whether it was consumed.
package androidx.core.view.inputmethod

import android.content.ClipData
import android.os.Bundle
import android.view.ContentInfo
import android.view.View

object InputConnectionCompat {
    fun interface OnCommitContentListener {
        fun onCommitContent(inputContentInfo: InputContentInfoCompat, flags: Int, bundle: Bundle?): Boolean
    }

    @JvmStatic
    fun a(view: View, inputContentInfo: InputContentInfoCompat, flags: Int, bundle: Bundle?): Boolean {
        val clip = ClipData(inputContentInfo.description, ClipData.Item(inputContentInfo.contentUri))
        val payload = ContentInfo.Builder(clip, ContentInfo.SOURCE_INPUT_METHOD)
            .setLinkUri(inputContentInfo.linkUri).setExtras(bundle).build()
        return view.performReceiveContent(payload) == null
    }
}
