// Stand-in for androidx.core's InputContentInfoCompat: the content an input method commits.
package androidx.core.view.inputmethod

import android.content.ClipDescription
import android.net.Uri

class InputContentInfoCompat(val contentUri: Uri, val description: ClipDescription, val linkUri: Uri?)
