/*
 * The sync row's look for one status: its icon, text and colour resources.
 */
package unnamed;

public final class StatusStyle {
    public final Object iconRes;
    public final Object textRes;
    public final Object colorRes;

    public StatusStyle(Object iconRes, Object textRes, Object colorRes) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.colorRes = colorRes;
    }
}
