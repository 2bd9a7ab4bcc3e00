// Bind guide job tests (job 1 from "Bind now"), for ScanJobsTest (ai.brironex.ui.scan) once
// BindValueActivity joins the build with Analytics; they use ScanJobsTest's helpers (open, pick,
// qrImage, server) and need the imports ai.brironex.ui.bind.BindValueActivity and
// org.robolectric.shadows.ShadowDialog. Both passed against a build with Analytics present.

    @Test
    fun bindNowScansACodeAndTheBoundPhoneContinuesTheBlockedAction() {
        val guide = Robolectric.buildActivity(BindValueActivity::class.java, Intent(app, BindValueActivity::class.java)
            .putExtra(BindValueActivity.EXTRA_SOURCE, BindValueActivity.SOURCE_BLOCK_RECORDING)).setup().get()
        guide.findViewById<View>(R.id.btn_bind_now)!!.performClick()
        val scan = shadowOf(guide).nextStartedActivityForResult
        val scanner = open(scan.intent)
        pick(scanner, qrImage(server.issueScanToken(208)))
        shadowOf(guide).receiveResult(scan.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("208", SecureStorage.resolveAccount()!!.accountId)
        // The success sheet's button closes it, and the guide hands the blocked action back.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnStartCapturing)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(guide.isFinishing)
        assertEquals(BindValueActivity.RESULT_CONTINUE_ACTION, shadowOf(guide).resultCode)
        assertEquals(BindValueActivity.SOURCE_BLOCK_RECORDING, shadowOf(guide).resultIntent.getIntExtra(BindValueActivity.EXTRA_SOURCE, -1))
    }

    @Test
    fun theGuideFromTheSyncLockCannotBeSkippedAndAnUnboundScanShowsNoSheet() {
        val fromSync = Robolectric.buildActivity(BindValueActivity::class.java, Intent(app, BindValueActivity::class.java)
            .putExtra(BindValueActivity.EXTRA_SOURCE, BindValueActivity.SOURCE_BLOCK_SYNC)).setup().get()
        assertEquals(View.GONE, fromSync.findViewById<View>(R.id.btn_skip)!!.visibility)
        val direct = Robolectric.buildActivity(BindValueActivity::class.java).setup().get()
        direct.findViewById<View>(R.id.btn_bind_now)!!.performClick()
        val scan = shadowOf(direct).nextStartedActivityForResult
        shadowOf(direct).receiveResult(scan.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(direct.isFinishing)
        direct.findViewById<View>(R.id.btn_skip)!!.performClick()
        assertTrue(direct.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(direct).resultCode)
    }
