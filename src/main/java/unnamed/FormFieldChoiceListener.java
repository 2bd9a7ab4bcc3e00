/*
 * Turns the checked flags of a multi-choice dialog into a list of selected option indices. It
 * submits them as a form edit for one widget on one page, launching the edit as a task in the view
 * model's scope, and then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.pdf.models.FormEditInfo;
import androidx.pdf.models.FormWidgetInfo;

import java.util.ArrayList;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.IntRange;
import java.util.Iterator;

/**
 * Submits the checked choices of a multi-select form field when the dialog is confirmed.
 */
public final class FormFieldChoiceListener
    implements DialogInterface.OnClickListener {
    public final RelayClient viewModel;
    public final int pageNumber;
    public final FormWidgetInfo widgetInfo;
    public final boolean[] checkedItems;

    public FormFieldChoiceListener(RelayClient viewModel, int pageNumber, FormWidgetInfo widgetInfo, boolean[] checkedItems) {
        this.viewModel = viewModel;
        this.pageNumber = pageNumber;
        this.widgetInfo = widgetInfo;
        this.checkedItems = checkedItems;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The range 0..length-1 covers every option, and an empty array gives an empty range.
        // Example: flags true, false, true collect indices 0 and 2.
        IntProgression indices = new IntRange(0, checkedItems.length - 1);
        ArrayList destination = new ArrayList();
        Iterator iterator = indices.iterator();
        while (((IntProgressionIterator) iterator).hasNext()) {
            Object index = ((IntProgressionIterator) iterator).next();
            if (checkedItems[((Number) index).intValue()]) {
                destination.add(index);
            }
        }
        int widgetIndex = widgetInfo.getWidgetIndex();
        int[] selected = CollectionUtils.toIntArray(destination);
        FormEditInfo info = new FormEditInfo(pageNumber, widgetIndex, 1, null, null, selected, 24);
        RelayClient client = this.viewModel;
        CoroutineLauncher.launch((kotlinx.coroutines.CoroutineScope) client.scope, null, null, new ClientTask(client, info, null, 17), 3);
        dialogInterface.dismiss();
    }
}
