/*
 * A fragment with no state or logic that displays a fixed layout.
 */
package app.discovery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.opensource.i2pradio.R

/**
 * StationsFragment shows this when both station APIs are disabled. It only inflates a layout.
 */
class DisabledSourcesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_full_sources, container, false)
    }
}
