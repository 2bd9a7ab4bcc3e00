/*
 * Scans QR codes from the camera, from a picked gallery image, or from a payload string passed in
 * the intent, and sends each decoded value to a bind, auth or token job. handleQrCodeScanned is
 * the single entry point: it parses the text, rejects codes that conflict with the recovery
 * extras, and for an accepted code sets handlingCode and turns the analyzer off before launching a
 * job on the lifecycle scope. The jobs get resumeScanning and showLoading as callbacks, so
 * resumeScanning is what clears the guard and turns the analyzer back on, or finishes the screen
 * for an intent payload. Camera setup runs only after camera permission is granted, and binds the
 * preview and analysis use cases on the main thread once the shared provider future completes.
 */
package ai.brironex.ui.scan

import ai.brironex.R
import ai.brironex.databinding.ActivityScanQrcodeBinding
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import unnamed.AppLog
import unnamed.AuthQrCodeJob
import unnamed.AuthQrPayload
import unnamed.AuthRepository
import unnamed.BindQrCodeJob
import unnamed.BindQrPayload
import unnamed.CoroutineLauncher
import unnamed.HostActivity
import unnamed.QrFrameDecoder
import unnamed.QrImageDecodeJob
import unnamed.QrPayloadParser
import unnamed.RawQrPayload
import unnamed.ScanOverlayDrawable
import unnamed.SecureStorage
import unnamed.ToastUtils
import unnamed.TokenQrCodeJob
import unnamed.Validation

/**
 * 扫码页面
 */
class  ScanQRCodeActivity : HostActivity() {

    private lateinit var binding: ActivityScanQrcodeBinding

    /**
     * Assigned in startCamera's listener; it stays null if the camera never starts, and onDestroy
     * then skips the unbind.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Created in onCreate before requestCameraPermission, because startCamera hands it to the
     * analysis use case as the frame executor; it is shut down in onDestroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Null until the camera is bound, and never created on the intent-payload path, so every
     * scanningEnabled toggle uses a safe call and does nothing before then.
     */
    @JvmField
    var qrCodeAnalyzer: QrFrameDecoder? = null
    @JvmField
    val authRepository = AuthRepository.Companion.getInstance()

    /** Guard flag: set to true as soon as a QR code is accepted, reset in resumeScanning(). */
    private var handlingCode = false

    /**
     * Picks a QR code image and decodes it; a cancelled pick re-enables scanning.
     */
    private val pickQrImageLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? ->
        uri?.let { imageUri ->
            decodeQrCodeFromImage(imageUri)
        } ?: run {
            qrCodeAnalyzer?.isActive = true
        }
    }

    /**
     * Shows loading, then hands the activity and the URI to QrImageDecodeJob on the activity's
     * lifecycle scope.
     */
    private fun decodeQrCodeFromImage(imageUri: Uri) {
        showLoading(true)
        CoroutineLauncher.launch(lifecycleScope, null, null, QrImageDecodeJob(this, imageUri, null, 7), 3)
    }

    /**
     * Runs on the UI thread, reached via runOnUiThread from the analyzer or posted from onCreate.
     * Checks run in order: the busy guard, parsing, recovery mismatch, existing-account rejection,
     * bind, auth, then the raw JWT token.
     */
    fun handleQrCodeScanned(value: String) {
        if (handlingCode) {
            return
        }
        // A parse failure becomes null, which falls through to the token null check and resumes
        // scanning.
        val payload = runCatching { QrPayloadParser.parse(value) }.getOrNull()
        val isRecoverAccount = intent.getBooleanExtra(EXTRA_RECOVER_ACCOUNT, false)
        val recoverAuid = intent.getStringExtra(EXTRA_RECOVER_PERSONAL_AUID)
        // True only when the source extra equals "CN"; a missing extra gives false.
        val isCnSource = intent.getStringExtra(EXTRA_RECOVER_PERSONAL_SOURCE) == "CN"
        // Applies only in recovery by auid: auth payloads are always rejected, and a bind payload
        // must appear exactly when the source is CN. Example: source "CN" with a raw payload gives
        // true != false, so it is rejected; no source with a bind payload gives false != true, so
        // it is also rejected.
        if (recoverAuid != null && (payload is AuthQrPayload || isCnSource != (payload is BindQrPayload))) {
            ToastUtils.showErrorToast(this, getString(R.string.scan_other_account))
            resumeScanning()
            return
        }
        if (isRecoverAccount) {
            // In recover mode, a raw payload is refused when an account is already present.
            if (SecureStorage.getConfig().currentAccount.activeAccountId != null && payload is RawQrPayload) {
                ToastUtils.showErrorToast(this, getString(R.string.scan_bind_failed))
                resumeScanning()
                return
            }
        }
        if (payload is BindQrPayload) {
            // A bind code in recover mode needs the expected auid; without it the code shows an
            // error and resumes.
            if (isRecoverAccount && recoverAuid == null) {
                ToastUtils.showErrorToast(this, getString(R.string.scan_image_failed))
                resumeScanning()
                return
            }
            // Set before the launch so analyzer frames that arrive while the job runs return early
            // at the top.
            handlingCode = true
            qrCodeAnalyzer?.isActive = false
            // The job gets these references so that it, not this method, hides loading and ends
            // the handling state.
            val onFinished = ::resumeScanning
            val onLoading = ::showLoading
            val holder = Ref.ObjectRef<Any?>()
            val accountManager = SecureStorage.getConfig()
            val accountState = accountManager.currentAccount
            onLoading(true)
            CoroutineLauncher.launch(
                lifecycleScope, null, null,
                BindQrCodeJob(holder, onLoading, this, onFinished, accountManager, accountState, payload, recoverAuid, null), 3
            )
            return
        }
        if (payload is AuthQrPayload) {
            handlingCode = true
            qrCodeAnalyzer?.isActive = false
            val onFinished = ::resumeScanning
            val onLoading = ::showLoading
            val holder = Ref.ObjectRef<Any?>()
            val accountState = SecureStorage.getConfig().currentAccount
            onLoading(true)
            CoroutineLauncher.launch(
                lifecycleScope, null, null,
                AuthQrCodeJob(isRecoverAccount, onLoading, this, onFinished, holder, payload, accountState, null), 3
            )
            return
        }
        // Only a RawQrPayload supplies token text; any other result reaches resumeScanning.
        val token = (payload as? RawQrPayload)?.content
        if (token == null) {
            resumeScanning()
            return
        }
        // A JWT: three dot-separated parts, header starting with "eyJ"
        if (token.startsWith("eyJ")) {
            // The token must have exactly two dots: "eyJa.eyJb.sig" goes on, while "eyJa.b" falls
            // through to the silent re-enable at the end.
            if (token.count { it == '.' } == 2) {
                // A null or empty auid logs a warning and shows a toast, then turns the analyzer
                // on directly instead of calling resumeScanning, so an intent-supplied payload
                // does not finish the activity here.
                val auid = Validation.parseAuidFromToken(token)
                if (!auid.isNullOrEmpty()) {
                    // When recovering, the token's auid must equal the expected one.
                    if (recoverAuid != null && auid != recoverAuid) {
                        ToastUtils.showErrorToast(this, getString(R.string.scan_other_account))
                        resumeScanning()
                        return
                    }
                    handlingCode = true
                    qrCodeAnalyzer?.isActive = false
                    showLoading(true)
                    CoroutineLauncher.launch(lifecycleScope, null, null, TokenQrCodeJob(this, token, null, 20), 3)
                    return
                }
                AppLog.tree.w("Failed to parse auid from QR code")
                ToastUtils.showErrorToast(this, getString(R.string.scan_image_failed))
                qrCodeAnalyzer?.isActive = true
                return
            }
        }
        // Any other raw text turns scanning back on with no message, and an intent-payload screen
        // stays open.
        qrCodeAnalyzer?.isActive = true
    }

    /**
     * Intent extra keys read by onCreate, resumeScanning and handleQrCodeScanned.
     */
    companion object {
        const val EXTRA_RECOVER_ACCOUNT = "recover_account"
        const val EXTRA_LOGIN_SUCCESS = "extra_login_success"
        const val EXTRA_RECOVER_PERSONAL_AUID = "recover_personal_auid"
        const val EXTRA_RECOVER_PERSONAL_SOURCE = "recover_personal_source"

        /** Payload handled directly instead of starting the camera. */
        const val EXTRA_BINDING_PAYLOAD = "binding_payload"
    }

    /**
     * Posted so the code runs after layout, when on-screen locations and sizes are real, because
     * before layout they would give a zero-sized cutout.
     */
    private fun setupOverlay() {
        binding.viewOverlay.post {
            val viewOverlay = binding.viewOverlay
            val viewScanFrame = binding.viewScanFrame
            val layoutPreview = binding.layoutPreview
            val frameLocation = IntArray(2)
            val previewLocation = IntArray(2)
            viewScanFrame.getLocationOnScreen(frameLocation)
            layoutPreview.getLocationOnScreen(previewLocation)
            // Scan frame bounds relative to the preview
            val left = (frameLocation[0] - previewLocation[0]).toFloat()
            val top = (frameLocation[1] - previewLocation[1]).toFloat()
            // Example: the frame at screen (100, 400) and the preview at (0, 200), with a 600×600
            // frame, give the cutout left 100, top 200, right 700, bottom 800.
            val right = left + viewScanFrame.width
            val bottom = top + viewScanFrame.height
            viewOverlay.background = ScanOverlayDrawable(left, top, right, bottom, this)
        }
    }

    /**
     * The original top padding is captured once, so each insets pass adds to that base instead of
     * growing the padding every time. The insets are returned unconsumed, so other views still
     * receive them.
     */
    private fun handleStatusBarPadding() {
        val paddingTop = binding.layoutHeader.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(
            binding.layoutHeader
        ) { view, insets ->
            val top = insets.getInsets(1).top + paddingTop
            view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
            insets
        }
    }

    private fun initImmersionBar() {
        val task = ImmersionBar.with(this, false)
        task.transparentStatusBar()
        task.statusBarDarkFont(true)
        task.navigationBarColor(R.color.colorBgWhite)
        task.navigationBarDarkIcon(false)
        task.init()
    }

    /**
     * Picking turns the analyzer off so live frames cannot start a second handling while the
     * picker is open. The launcher callback turns it back on if the pick is cancelled, or decodes
     * the chosen image.
     */
    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSelectQrImage.setOnClickListener {
            qrCodeAnalyzer?.isActive = false
            val request = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
            pickQrImageLauncher.launch(request)
        }
    }

    /**
     * Starts the camera at once if permission is already granted. A denial only hides the progress
     * bar, leaving the screen with no preview.
     */
    private fun requestCameraPermission() {
        val onGranted = { startCamera() }
        val onDenied = { binding.progressLoading.visibility = View.GONE }
        if (XXPermissions.isGranted(this, "android.permission.CAMERA")) {
            onGranted.invoke()
            return
        }
        XXPermissions.with(this)
            .permission("android.permission.CAMERA").request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) = onGranted()
                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) { onDenied() }
            })
    }

    /**
     * The camera provider is the process-wide one; its future completes once the camera runtime
     * is initialised.
     */
    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor, so view access and lifecycle binding happen on
        // the UI thread.
        future.addListener(
            {
                cameraProvider = future.get()
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(binding.previewView.surfaceProvider)
                // Frames are analyzed on cameraExecutor, so each decoded code is moved to the UI
                // thread before handleQrCodeScanned reads views and handlingCode.
                qrCodeAnalyzer = QrFrameDecoder { code: String ->
                    runOnUiThread { handleQrCodeScanned(code) }
                }
                val imageAnalysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                imageAnalysis.setAnalyzer(cameraExecutor, qrCodeAnalyzer!!)
                val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
                try {
                    // Unbinding first means a repeated startCamera does not leave old use cases
                    // attached. If binding fails, the error is logged and the progress bar is
                    // hidden, leaving no preview.
                    cameraProvider?.unbindAll()
                    cameraProvider?.bindToLifecycle(this, cameraSelector, preview, imageAnalysis)
                    binding.progressLoading.visibility = View.GONE
                } catch (e: Exception) {
                    AppLog.tree.e(e, "Failed to bind camera use cases")
                    binding.progressLoading.visibility = View.GONE
                }
            },
            ContextCompat.getMainExecutor(this)
        )
    }



    /**
     * Also passed to the jobs as their loading callback.
     */
    fun showLoading(show: Boolean) {
        binding.progressLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The guard is cleared before the payload check, so even the finish path leaves handlingCode
     * false. An intent payload has no camera to resume, so the screen closes instead.
     */
    fun resumeScanning() {
        handlingCode = false
        // A payload passed in the intent finishes instead of resuming scanning
        if (intent.hasExtra(EXTRA_BINDING_PAYLOAD)) {
            finish()
            return
        }
        qrCodeAnalyzer?.isActive = true
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityScanQrcodeBinding.inflate(layoutInflater)
        binding = b
        setContentView(binding.root)
        initImmersionBar()
        handleStatusBarPadding()
        setupClickListeners()
        setupOverlay()
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Payload passed in the intent: skip the camera and handle it directly
        val deepLinkPayload = intent.getStringExtra(EXTRA_BINDING_PAYLOAD)
        if (deepLinkPayload != null) {
            // Posted so handling runs after onCreate returns and the views exist. qrCodeAnalyzer
            // stays null on this path.
            binding.root.post {
                handleQrCodeScanned(deepLinkPayload)
            }
        } else {
            requestCameraPermission()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops frames from being handled while the screen is not in front.
        qrCodeAnalyzer?.isActive = false
    }

    override fun onResume() {
        super.onResume()
        // Scanning is not turned back on while a job is still handling a code; the job's
        // resumeScanning callback does that.
        if (!handlingCode) {
            qrCodeAnalyzer?.isActive = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The executor is shut down, and use cases are unbound only if a provider was obtained.
        cameraExecutor.shutdown()
        cameraProvider?.unbindAll()
    }

}
