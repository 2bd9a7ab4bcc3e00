/*
 * Registers one mapper, the data binding library's baseAdapters DataBinderMapperImpl, as the only
 * entry that createMappers returns.
 */
package ai.brironex;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.BindingMapper;

public class DataBinderMapperImpl extends BindingMapper {

  static {
    new SparseIntArray(0);
  }

  @Override
  public final List createMappers(){
    ArrayList generatedObjects = new ArrayList<>(1);
    generatedObjects.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return generatedObjects;
  }
}
