package ai.brironex.res

import ai.brironex.R
import android.graphics.RectF
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.color.MaterialColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's theme with the libraries' resources: aapt merged the AARs' res/ into the app's
 * resource apk, and the library R classes carry the ids that apk holds. Resources that the code
 * names by number keep those numbers (values/public.xml).
 */
@RunWith(RobolectricTestRunner::class)
class AppThemeTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Brironex)

    @Test
    fun materialAndAppCompatViewsTakeTheirStyleFromTheAppTheme() {
        // MaterialButton refuses a theme that is not a Material one; its tint is the theme's primary.
        val button = MaterialButton(context)
        val primary = MaterialColors.getColor(context, androidx.appcompat.R.attr.colorPrimary, "no colorPrimary")
        assertEquals(primary, button.backgroundTintList!!.defaultColor)
        // The Material 3 button shape is a fully rounded corner, given as a fraction (50%).
        val corner = button.shapeAppearanceModel.topLeftCornerSize
        assertEquals(20f, corner.getCornerSize(RectF(0f, 0f, 100f, 40f)), 0.01f)

        val toolbar = Toolbar(context)
        toolbar.title = "Notes"
        assertEquals("Notes", toolbar.title)
    }

    @Test
    fun cardsTakeTheirColourFromTheAppTheme() {
        // The bottom bar's card is AndroidX's CardView, which reads its colour through the R class
        // written from the cardview AAR's R.txt; the Material 3 card style gives colorSurface.
        val card = LayoutInflater.from(context).inflate(R.layout.fragment_bottom_bar, null) as MaterialCardView
        val surface = MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, "no colorSurface")
        assertEquals(surface, card.cardBackgroundColor.defaultColor)
    }

    @Test
    fun resourcesTheCodeNamesByNumberKeepTheirIds() {
        // ClickHandler2 inflates the library-types sheet as 2131427493 and finds its chips as
        // 2131231097; MainActivity's about dialog takes its title from 2131755038.
        val sheet = LayoutInflater.from(context).inflate(2131427493, null)
        assertTrue(sheet.findViewById<View>(2131231097) is ChipGroup)
        assertEquals(context.getString(R.string.about_title), context.getString(2131755038))
    }
}
