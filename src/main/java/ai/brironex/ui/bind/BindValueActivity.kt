/*
 * Shows a guide screen that starts a scan flow for binding, logs page and click analytics tagged
 * with the entry source, and reports the outcome to the caller. onCreate reads the source from the
 * launching Intent before anything else uses it. A successful scan opens a bottom sheet, and
 * closing that sheet runs handleBindSuccess, which either just finishes or returns
 * RESULT_CONTINUE_ACTION with the source echoed back. Skip finishes without setting a result, and
 * from the sync lock entry Skip is hidden entirely.
 */
package ai.brironex.ui.bind

import ai.brironex.databinding.ActivityBindValueBinding
import ai.brironex.databinding.BottomSheetBindSuccessBinding
import ai.brironex.R
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import com.gyf.immersionbar.ImmersionBar
import unnamed.Analytics
import unnamed.BottomSheet
import unnamed.HostActivity
import unnamed.ResultContract

/**
 * 多入口（more 入口 / 录音锁 / 笔记锁 / 同步锁），结果按 source 分语义。
 */
class BindValueActivity : HostActivity() {

    /**
     * Callers pass one of the SOURCE_* values under EXTRA_SOURCE, and the same key carries the
     * source back in the result Intent so the caller can tell which blocked action to resume.
     */
    companion object {
        const val EXTRA_SOURCE = "extra_source"
        const val RESULT_CONTINUE_ACTION = 100

        const val SOURCE_DIRECT = 0
        const val SOURCE_BLOCK_MORE = 1
        const val SOURCE_BLOCK_RECORDING = 2
        const val SOURCE_BLOCK_NOTE = 3
        const val SOURCE_BLOCK_SYNC = 4
        const val SOURCE_BLOCK_CHAT = 5
        const val SOURCE_BLOCK_CONNECTORS = 6
    }

    private lateinit var binding: ActivityBindValueBinding
    private var source = SOURCE_DIRECT

    /**
     * Maps a source code to the string sent with analytics; for example 4 gives "block_sync", and
     * any value outside 0 to 6 gives "unknown".
     */
    private fun Int.analyticsValue() = when (this) {
        SOURCE_DIRECT -> "direct"
        SOURCE_BLOCK_MORE -> "block_more"
        SOURCE_BLOCK_RECORDING -> "block_recording"
        SOURCE_BLOCK_NOTE -> "block_note"
        SOURCE_BLOCK_SYNC -> "block_sync"
        SOURCE_BLOCK_CHAT -> "block_chat"
        SOURCE_BLOCK_CONNECTORS -> "block_connectors"
        else -> "unknown"
    }

    // 启动扫码页面
    private val scanLauncher = registerForActivityResult(ResultContract(10)) { result -> if (result.success) showBindSuccessDialog() }

    //绑定成功处理, source定义继续行为
    private fun handleBindSuccess() {
        // Every known blocking source gets the same continue result, while SOURCE_DIRECT and
        // unknown values finish without one, so their caller receives the platform's default
        // canceled result.
        when (source) {
            // 直接进入，绑定成功后关闭
            SOURCE_DIRECT -> finish()
            SOURCE_BLOCK_MORE, SOURCE_BLOCK_RECORDING, SOURCE_BLOCK_NOTE,
            SOURCE_BLOCK_SYNC, SOURCE_BLOCK_CHAT, SOURCE_BLOCK_CONNECTORS -> {
                setResult(RESULT_CONTINUE_ACTION, Intent().putExtra(EXTRA_SOURCE, source))
                finish()
            }
            else -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBindValueBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 从 Intent 获取来源参数
        source = intent.getIntExtra(EXTRA_SOURCE, SOURCE_DIRECT)
        Analytics.logPageView(mapOf("source" to source.analyticsValue()), "bind_guide", "library")

        initImmersionBar()
        handleStatusBarPadding()
        setupClickListeners()
    }


    private fun initImmersionBar() {
        ImmersionBar.with(this, false)
            .transparentStatusBar()
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.bind_background)
            .navigationBarDarkIcon(true)
            .init()
    }

    private fun handleStatusBarPadding() {
        // The padding is captured once and each inset pass adds to this base, so repeated
        // dispatches never stack the status bar height onto padding that was already adjusted.
        val initialPadding = binding.layoutHeader.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutHeader, OnApplyWindowInsetsListener { v, windowInsets ->
            // 只处理 Top 来适配状态栏
            v.setPadding(v.paddingLeft, initialPadding + windowInsets.getInsets(1).top, v.paddingRight, v.paddingBottom)
            // Returns the insets unchanged so other views still receive them.
            windowInsets
        })
    }

    private fun setupClickListeners() {
        binding.btnBack.setOnClickListener {
            Analytics.logClickEvent("back", mapOf("page_name" to "bind_guide"))
            onBackPressedDispatcher.onBackPressed()
        }
        binding.btnBindNow.setOnClickListener {
            Analytics.logClickEvent("bind_now", mapOf("source" to source.analyticsValue()))
            scanLauncher.launch(Unit)
        }
        // 从同步锁进入不显示 Skip
        if (source == SOURCE_BLOCK_SYNC) {
            // With Skip gone, a user arriving from the sync lock can only bind or go back.
            binding.btnSkip.visibility = View.GONE
        } else {
            binding.btnSkip.setOnClickListener {
                Analytics.logClickEvent("bind_skip", mapOf("source" to source.analyticsValue()))
                finish()
            }
        }
    }

    private fun showBindSuccessDialog() {
        // Tapping the button, swiping the hideable sheet away or any other dismissal all reach
        // onDismiss, so every way of closing the sheet ends the activity through
        // handleBindSuccess.
        BottomSheet(this, R.style.BottomSheetTheme).apply {
            onDismiss = { handleBindSuccess() }
        }.run {
            val sheetBinding = BottomSheetBindSuccessBinding.inflate(LayoutInflater.from(this@BindValueActivity))
            this.setContentView(sheetBinding.root)
            val screenHeight = resources.displayMetrics.heightPixels
            // Caps the sheet at 70% of the screen height; on a screen 2400 px tall that is 1680
            // px.
            behavior.maxHeight = (screenHeight * 0.7).toInt()
            behavior.setHideable(true)
            behavior.skipCollapsed = true
            sheetBinding.btnStartCapturing.setOnClickListener {
                dismiss()
            }
            show()
        }
    }
}
