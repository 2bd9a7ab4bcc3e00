/*
 * Reads and writes objects as JSON objects by matching JSON names to reflected fields through a
 * name-keyed map of FieldBinding entries. Each entry carries the field, its value adapter, and
 * whether the field takes part in reading or writing. Reading first builds an empty instance
 * through the Mapper and then fills the matching fields. Writing follows the map's insertion
 * order.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class FieldMapAdapter extends ValueAdapter {
    public final Mapper constructor;
    public final LinkedHashMap boundFields;

    public FieldMapAdapter(Mapper constructor, LinkedHashMap boundFields) {
      this.constructor = constructor;
      this.boundFields = boundFields;
   }

    @Override
    public final Object read(JsonInput input) throws MalformedURLException, UnknownHostException, ReadFailure {
      if (input.peek() == 9) {
         input.nextNull();
         return null;
      }

      Object instance = this.constructor.construct();

      try {
         input.beginObject();

         while(input.hasNext()) {
            String name = input.nextName();
            FieldBinding binding = (FieldBinding)this.boundFields.get(name);
            // Names with no binding, or with reading turned off, are skipped with skipValue. A
            // null read for a primitive field is dropped, so the field keeps the value it had
            // after construction.
            if (binding != null && binding.deserialized) {
               Object value = binding.adapter.read(input);
               if (value == null && binding.primitive) {
                  continue;
               }

               binding.field.set(instance, value);
               continue;
            }

            input.skipValue();
         }
      } catch (IllegalStateException e) {
         throw new SyntaxFailure(e);
      } catch (IllegalAccessException e) {
         Logger2.rethrow(e);
         return null;
      }

      input.endObject();
      return instance;
   }

    @Override
    public final void write(JsonOutput output, Object value) throws IOException {
      if (value == null) {
         output.nullValue();
         return;
      }

      output.beginObject();

      try {
         Iterator iterator = this.boundFields.values().iterator();

         while(iterator.hasNext()) {
            FieldBinding binding = (FieldBinding)iterator.next();
            Field field = binding.field;
            // skips fields that refer back to the object itself
            if (!binding.serialized || field.get(value) == value) {
               continue;
            }

            output.name(binding.name);
            ValueAdapter adapter = binding.adapter;
            Object fieldValue = field.get(value);
            // Without a custom adapter, the declared adapter is wrapped in a RuntimeTypeAdapter
            // built from the binding's context and declared type.
            if (!binding.customAdapter) {
               adapter = new RuntimeTypeAdapter(binding.context, adapter, binding.typeToken.type);
            }

            adapter.write(output, fieldValue);
         }
      } catch (IllegalAccessException e) {
         Logger2.rethrow(e);
         return;
      }

      output.endObject();
   }
}
