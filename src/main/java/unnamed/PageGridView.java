/*
 * Builds a full-screen page picker: a header row with a title and a close button, above a
 * three-column RecyclerView grid whose adapter wraps this view. The constructor does all the
 * layout work, converting dp sizes with the screen density, and also creates the scope and
 * thumbnail cache fields. setBottomInset later adjusts only the grid's bottom padding.
 */
package unnamed;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ParentJob;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class PageGridView extends LinearLayout {
    public final int pageCount;
    public final CallableAdapter helper;
    public final DispatchLambda dataSource;
    public final ThumbnailLoader callbacks;
    public final int selectedPosition;
    public final RecyclerView recycler;
    public final float density;

    public final ThumbnailCache bitmapCache;

    public PageGridView(Context context, int pageCount, int selectedPage,
                 ThumbnailLoader callbacks,
                 DispatchLambda dataSource,
                 CallableAdapter helper) {
        super(context);
        this.pageCount = pageCount;
        // The grid opens scrolled to this value, which RecyclerView treats as a zero-based adapter
        // position.
        this.selectedPosition = selectedPage;
        this.callbacks = callbacks;
        this.dataSource = dataSource;
        this.helper = helper;
        this.density = getResources().getDisplayMetrics().density;

        ParentJob job = ContentLoader.newJob();
        TaskDispatcher defaultDispatcher = DispatcherRegistry.DEFAULT;
        ScopeContext loader = InsetsControllerCompat.combine(job, DispatcherHolder.main);
        this.scope = CoroutineScopeKt.CoroutineScope(loader);
        // The size limit handed to the cache is 12 * 1024 * 1024 = 12582912.
        this.bitmapCache = new ThumbnailCache(12 * 1024 * 1024);

        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // Being clickable makes this view consume touches, so taps on empty areas do not reach
        // views underneath.
        setClickable(true);

        // Header
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);

        TextView title = new TextView(context);
        title.setText(context.getString(2131755614));
        InsetsControllerCompat.setTextAppearance(title, 2131100754);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setTextColor(ColorResolver.getColor(context, 2131035122));
        // dp values scale by density. At density 2.0, the 16 dp side padding becomes 32 px, the 52
        // dp header height 104 px and the 12 dp grid padding 24 px. The int cast truncates any
        // fraction.
        int hPad = (int)(16 * density);
        title.setPadding(hPad, 0, 0, 0);
        TagStore.setHeading(
                title,
                true);
        // Width 0 with weight 1 lets the title take all the space the close button leaves, which
        // pins the button to the right edge.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT, 1.0f);
        header.addView(title, titleParams);

        TextView closeButton = new TextView(context);
        closeButton.setText(context.getString(2131755135));
        InsetsControllerCompat.setTextAppearance(closeButton, 2131100755);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextColor(ColorResolver.getColor(context, 2131034158));
        closeButton.setPadding(hPad, 0, hPad, 0);
        closeButton.setOnClickListener(new ClickHandler(this, 12));
        int headerHeight = (int)(52 * density);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, headerHeight);
        header.addView(closeButton, closeParams);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
        addView(header, headerParams);

        // Grid
        recycler = new RecyclerView(context, null);
        recycler.setLayoutManager(new GridLayoutManager(context, 3));
        // With clipping off, rows can scroll into the padding area. The padding from
        // setBottomInset then keeps the last row reachable while content still draws behind the
        // inset.
        recycler.setClipToPadding(false);
        int gridPad = (int)(12 * density);
        recycler.setPadding(gridPad, gridPad, gridPad, gridPad);
        recycler.setAdapter(new PageGridAdapter(this));
        // Height 0 with weight 1 makes the grid fill whatever height remains below the header.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1.0f);
        addView(recycler, gridParams);

        // Scroll to current page
        recycler.scrollToPosition(selectedPage);
    }

    /**
     * Rebuilds the bottom padding from the 12 dp base on each call instead of adding to the
     * current value, so repeated calls do not accumulate. At density 2.0, an inset of 48 px gives
     * 24 + 48 = 72 px.
     */
    public final void setBottomInset(int bottomInsetPx) {
        recycler.setPadding(
                recycler.getPaddingLeft(),
                recycler.getPaddingTop(),
                recycler.getPaddingRight(),
                (int)(12 * density) + bottomInsetPx);
    }

    /**
     * Assigned in the constructor even though it is declared after it. As a final field it is set
     * exactly once.
     */
    public final CoroutineScope scope;
}
