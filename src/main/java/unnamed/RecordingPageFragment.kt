/*
 * Hosts a NoteEditorHost page inside a fragment and forwards lifecycle, configuration and
 * page-update callbacks to it. The page is built in onCreate from the fragment arguments and
 * supplies the root view. Closing the page pops this fragment off the back stack.
 */
package unnamed

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class RecordingPageFragment : Fragment(), PageUpdateListener {
    /**
     * This is set in onCreate, so any callback that runs before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var page: NoteEditorHost

    override fun onPageUpdate() {
        page.refreshPage()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        page.notifyLanguageChanged()
        page.updateWebModal()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        val bundle = Intent().putExtras(requireArguments())
        page = NoteEditorHost(requireActivity() as BaseActivity, bundle, this, this, true) {
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return page.createRootView(savedInstanceState)
    }

    override fun onDestroyView() {
        page.releaseResources()
        super.onDestroyView()
    }

    override fun onPause() {
        page.pauseSession()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        page.resumeSession()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val recordingPlayer = page.mediaController
        val recordingFile = recordingPlayer.pendingExport
        // The recording path is saved only when a recording file exists, and it goes under the key
        // recording_export.
        if (recordingFile != null) {
            outState.putString("recording_export", recordingFile.path)
        }
        super.onSaveInstanceState(outState)
    }
}
