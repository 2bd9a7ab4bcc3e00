/*
 * Animatable Float property for a ViewGroup that stores the value in a view tag and applies it as
 * alpha to each current child.
 */
package unnamed;

import ai.brironex.R;
import android.util.Property;
import android.view.ViewGroup;

public final class ChildrenAlphaProperty extends Property
{
    public static final ChildrenAlphaProperty CHILDREN_ALPHA = new ChildrenAlphaProperty(Float.class, "childrenAlpha");

    public ChildrenAlphaProperty(Class class1, String s)
    {
        super(class1, s);
    }

    @Override
    public final Object get(Object obj)
    {
        obj = (ViewGroup)obj;
        // With the tag unset, the value reads as 1.0, fully opaque.
        Object obj1 = (Float)((ViewGroup) (obj)).getTag(R.id.children_alpha_tag);
        if(obj1 != null)
            return obj1;
        else
            return Float.valueOf(1.0F);
    }

    @Override
    public final void set(Object obj, Object obj1)
    {
        obj = (ViewGroup)obj;
        obj1 = (Float)obj1;
        float f = ((Float) (obj1)).floatValue();
        ((ViewGroup) (obj)).setTag(R.id.children_alpha_tag, ((Float) (obj1)));
        int i = 0;
        // Only the children present at the time of the call are updated; children added later keep
        // their own alpha.
        for(int j = ((ViewGroup) (obj)).getChildCount(); i < j; i++)
            ((ViewGroup) (obj)).getChildAt(i).setAlpha(f);

    }
}
