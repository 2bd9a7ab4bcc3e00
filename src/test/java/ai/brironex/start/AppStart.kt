package ai.brironex.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import stubs.server.SyncServer

/**
 * The start command (README): starts the app under Robolectric as the system does - the
 * Application from the manifest, then the activity that answers the launcher intent - prints
 * what the screen shows and writes target/start-screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val target = app.packageManager.queryIntentActivities(launch, 0).firstOrNull()
        if (target == null) {
            println("no launcher activity in the build yet")
            return
        }
        // The hub and sync origin point at this machine (README): its stand-in answers there.
        SyncServer.shared()
        launch.setClassName(app.packageName, target.activityInfo.name)
        val controller = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity::class.java), launch)
        val activity = controller.setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("launcher activity: ${activity.javaClass.name}")
        val root = activity.window.decorView
        printTree(root, 0)
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }

    private fun printTree(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), depth + 1)
    }
}
