/* Stand-in for the ad network: no ads are served. The banner shows "Ad"; full-screen ads load at once and close when shown. */
package stub.ads

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun loadAd() = setText("Ad")
}

object FullScreenAd {
    fun load(context: Context, onLoaded: () -> Unit) = onLoaded()

    fun show(activity: Activity, onClosed: () -> Unit) = onClosed()
}
