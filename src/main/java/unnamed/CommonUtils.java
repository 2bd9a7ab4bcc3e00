package unnamed;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.BufferOverflow;

import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

public abstract class CommonUtils {
    public static final String[] DISPLAY_PROJECTION = new String[]{"_display_name", "title"};
    public static final Object BUFFER_EMPTY = new Object();
    public static final Object BUFFER_FULL = new Object();
    public static final Object CLOSED_MARK = new Object();
    public static final Object CANCELLED_MARK = new Object();
    public static final Object RESUMED_MARK = new Object();

    public static FrameSource createChannel(int capacity, int flags, BufferOverflow onBufferOverflow) {
      BufferOverflow suspend = BufferOverflow.SUSPEND;
      BufferOverflow overflow;
      if ((flags & 2) != 0) {
         overflow = suspend;
      } else {
         overflow = onBufferOverflow;
      }

      switch (capacity) {
         case -2:
            if (overflow == suspend) {
               Object marker = FrameSource.MARKER;
               ChannelSource.KEY.getClass();
               int defaultCapacity = Keys.defaultCapacity;
               return new FrameSource(defaultCapacity);
            }

            return new OverflowChannel(1, overflow);
         case -1:
            if (overflow == suspend) {
               BufferOverflow dropOldest = BufferOverflow.DROP_OLDEST;
               return new OverflowChannel(1, dropOldest);
            } else {
               Logger2.throwIllegalArgument("CONFLATED capacity cannot be used with non-default onBufferOverflow");
               return null;
            }
         case 0:
            return (FrameSource)(overflow == suspend ? new FrameSource(0) : new OverflowChannel(1, overflow));
         case Integer.MAX_VALUE:
            return new FrameSource(Integer.MAX_VALUE);
         default:
            return (FrameSource)(overflow == suspend ? new FrameSource(capacity) : new OverflowChannel(capacity, overflow));
      }
   }

    public static final void logFine(ScheduledTask task, TaskGroup group, String message) {
      PoolConfig.logger.fine(group.name + " " + String.format("", Arrays.copyOf(new Object[]{message}, 1)) + ": " + task.name);
   }

    public static final String collectionToString(Object[] array, int offset, int length, CollectionBuilder thisCollection) {
      StringBuilder builder = new StringBuilder(length * 3 + 2);
      builder.append("[");

      int index;
      for(index = 0; index < length; ++index) {
         if (index > 0) {
            builder.append(", ");
         }

         Object element = array[offset + index];
         if (element == thisCollection) {
            builder.append("(this Collection)");
         } else {
            builder.append(element);
         }
      }

      builder.append("]");
      return builder.toString();
   }

    public static void checkInstantiable(Class cls) {
      int modifiers = cls.getModifiers();
      if (Modifier.isInterface(modifiers)) {
         TouchHelper.reject("Interface can't be instantiated! Interface name: " + cls.getName());
      } else if (!Modifier.isAbstract(modifiers)) {
         ;
      } else {
         TouchHelper.reject("Abstract class can't be instantiated! Class name: " + cls.getName());
      }
   }

    public static long[] toLongArray(Serializable value) {
      if (value instanceof int[]) {
         int[] ints = (int[])value;
         long[] longs = new long[ints.length];

         for(int index = 0; index < ints.length; ++index) {
            longs[index] = ints[index];
         }

         return longs;
      }
      if (value instanceof long[]) {
         return (long[])value;
      }

      return null;
   }

    public static final long copyStream(InputStream input, OutputStream output) throws IOException {
      input.getClass();
      byte[] buffer = new byte[8192];
      int read = input.read(buffer);

      long total;
      for(total = 0L; read >= 0; total += (long)read) {
         output.write(buffer, 0, read);
         read = input.read(buffer);
      }

      return total;
   }

    public static byte[] prefixWithLength(long length, byte[] data) {
      if (1L <= length && length < 4294967296L && data.length != 0) {
         data = ByteBuffer.allocate(data.length + 4).putInt((int)length).put(data).array();
         data.getClass();
         return data;
      } else {
         Logger2.throwIllegalArgument("Failed requirement.");
         return null;
      }
   }

    public static String sanitizeFileName(String name) {
      name.getClass();
      Pattern pattern = Pattern.compile("");
      pattern.getClass();
      name = pattern.matcher((CharSequence)name).replaceAll("_");
      name.getClass();
      String shortened = StringUtils2.take(180, name);
      String result = shortened;
      if (StringUtils2.isBlank(shortened) || shortened.equals(".") || shortened.equals("..")) {
         result = null;
      }

      if (result == null) {
         result = "brironex-download";
      }

      return result;
   }

    public static final String formatCompactCount(long value) {
      String rounded = "" + (value + 500000000L) / 1000000000L + "";
      if (value <= -999500000L) {
         rounded = "" + (value - 500000000L) / 1000000000L + "";
      } else {
         if (value <= -999500L) {
            rounded = "" + (value - 500000L) / 1000000L + "";
         } else {
            if (value <= 0L) {
               rounded = "" + (value - 500L) / 1000L + "";
            } else {
               if (value < 999500L) {
                  rounded = "" + (value + 500L) / 1000L + "";
               } else {
                  if (value < 999500000L) {
                     rounded = "" + (value + 500000L) / 1000000L + "";
                  }
               }
            }
         }
      }

      return String.format("", Arrays.copyOf(new Object[]{rounded}, 1));
   }

    public static SimpleDateFormat createDateFormat(int dateStyle, int timeStyle) {
      StringBuilder builder = new StringBuilder();
      String pattern;
      switch (dateStyle) {
         case 0:
            pattern = "EEEE, MMMM d, yyyy";
            break;
         case 1:
            pattern = "";
            break;
         case 2:
            pattern = "MMM d, yyyy";
            break;
         case 3:
            pattern = "";
            break;
         default:
            Logger2.throwIllegalArgument(HashUtils.concatInt(dateStyle, "Unknown DateFormat style: "));
            return null;
      }

      StringBuilder withDate = builder.append(pattern).append(" ");
      switch (timeStyle) {
         case 0:
         case 1:
            pattern = "";
            break;
         case 2:
            pattern = "";
            break;
         case 3:
            pattern = "";
            break;
         default:
            Logger2.throwIllegalArgument(HashUtils.concatInt(timeStyle, "Unknown DateFormat style: "));
            return null;
      }

      pattern = withDate.append(pattern).toString();
      return new SimpleDateFormat(pattern, Locale.US);
   }

    public abstract boolean casNext(BuildConfig future, ChainNode expected, ChainNode update);

    public abstract boolean casState(BuildConfig future, Object expected, Object update);

    public abstract boolean casTail(BuildConfig future, WaiterNode expected, WaiterNode update);

    public static DescendantIterator buildFromFactory(Function2 factory) {
      DescendantIterator iterator = new DescendantIterator();
      iterator.setNextStep(((BaseContinuation)factory).create(iterator, iterator));
      return iterator;
   }

    public static int unpadLength(int length, int flags, int padding) {
      int remaining = length;
      if ((flags & 8) != 0) {
         remaining = length - 1;
      }

      if (padding <= remaining) {
         return remaining - padding;
      } else {
         Logger2.fail(TextConcat.join("PROTOCOL_ERROR padding ", padding, remaining, " > remaining length "));
         return 0;
      }
   }

    public static HeadFrame parseViewerRequest(BufferedInputStream input, String viewerOrigin, String sharingOrigin) throws IOException {
      sharingOrigin.getClass();
      ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();

      // reads until the last four bytes are CR LF CR LF
      int read;
      for(int tail = 0; tail != 218762506; tail = tail << 8 | read) {
         read = input.read();
         if (read < 0 || headerBytes.size() >= 32768) {
            Logger2.fail("Incomplete viewer headers");
            return null;
         }

         headerBytes.write(read);
      }

      String headerText = headerBytes.toString("ISO-8859-1");
      headerText.getClass();
      List lines = StringUtils2.split(StringUtils2.dropLast(4, headerText), new String[]{"\r\n"});
      Object firstLine = CollectionUtils.first(lines);
      Iterable headerLines = CollectionUtils.drop(1, lines);
      ArrayList headers = new ArrayList(CollectionUtils2.collectionSizeOrDefault(headerLines));

      headerLoop:
      for (String line : (Iterable<String>) headerLines) {
         String name = StringUtils2.substringBefore(line, ':');
         String value = StringUtils2.trim(StringUtils2.substringAfter(line, ':', "")).toString();
         if (StringUtils2.contains(line, ':')) {
            Pattern namePattern = Pattern.compile("");
            namePattern.getClass();
            if (namePattern.matcher((CharSequence)name).matches()) {
               int index = 0;

               while(true) {
                  if (index >= value.length()) {
                     headers.add(new ConnectionKey(name, value));
                     continue headerLoop;
                  }

                  char c = value.charAt(index);
                  if ((c < ' ' && c != '\t') || c == 127) {
                     break;
                  }

                  ++index;
               }
            }
         }

         Logger2.fail("Invalid viewer header");
         return null;
      }

      String requestLine = (String)firstLine;
      List parts = StringUtils2.splitChars(requestLine, new char[0]);
      String path = (String)CollectionUtils.getOrNull(1, parts);
      if (path == null) {
         path = "";
      }

      boolean validRequest;
      if (parts.size() == 3 && ObjectUtils.equal(parts.get(0), "GET") && ObjectUtils.equal(parts.get(2), "HTTP/1.1") && StringUtils.startsWith(path, "/", false) && !StringUtils.startsWith(path, "//", false) && !StringUtils2.contains(path, '\\')) {
         validRequest = true;
      } else {
         validRequest = false;
      }

      if (!validRequest) {
         Logger2.fail("Invalid viewer request");
         return null;
      }
      if (!ObjectUtils.equal(findHeaderValue(headers, "host"), StringUtils2.removePrefix(viewerOrigin, "http://"))) {
         Logger2.fail("Invalid viewer destination");
         return null;
      }

      if (!headers.isEmpty()) {
         for (ConnectionKey header : (ArrayList<ConnectionKey>) headers) {
            if (StringUtils.equalsIgnoreCase((String)header.name, "content-length") || StringUtils.equalsIgnoreCase((String)header.name, "transfer-encoding")) {
               Logger2.fail("Invalid viewer destination");
               return null;
            }
         }
      }

      String referer = findHeaderValue(headers, "referer");
      URI refererUri;
      if (referer != null) {
         Object parsed;
         try {
            parsed = new URI(referer);
         } catch (Throwable e) {
            parsed = new Failure(e);
         }
         refererUri = (URI)(parsed instanceof Failure ? null : parsed);
      } else {
         refererUri = null;
      }

      String origin = findHeaderValue(headers, "origin");
      String upgrade = findHeaderValue(headers, "upgrade");
      boolean webSocket;
      if (upgrade != null && upgrade.equalsIgnoreCase("websocket")) {
         webSocket = true;
      } else {
         webSocket = false;
      }

      boolean fromViewer;
      if (!ObjectUtils.equal(origin, viewerOrigin) && (refererUri == null || !(refererUri.getScheme() + "://" + refererUri.getRawAuthority()).equals(viewerOrigin))) {
         fromViewer = false;
      } else {
         fromViewer = true;
      }

      boolean fromSharing;
      if (refererUri != null && (refererUri.getScheme() + "://" + refererUri.getRawAuthority()).equals(sharingOrigin)) {
         fromSharing = true;
      } else {
         fromSharing = false;
      }

      if (!fromViewer && (!fromSharing || webSocket) || origin != null && !origin.equals(viewerOrigin)) {
         Logger2.fail("Invalid viewer origin");
         return null;
      }

      ArrayList keptHeaders = new ArrayList();
      Iterator iterator = headers.iterator();
      while(iterator.hasNext()) {
         Object item = iterator.next();
         ConnectionKey header = (ConnectionKey)item;
         if (!StringUtils.equalsIgnoreCase((String)header.name, "connection") && !StringUtils.equalsIgnoreCase((String)header.name, "origin")) {
            keptHeaders.add(item);
         }
      }

      ArrayList forwardedHeaders = new ArrayList(keptHeaders);
      String connection;
      if (webSocket) {
         connection = "Upgrade";
      } else {
         connection = "close";
      }

      forwardedHeaders.add(new ConnectionKey("Connection", connection));
      if (origin != null) {
         String secureOrigin = StringUtils.replace(viewerOrigin, "http://", "https://");
         forwardedHeaders.add(new ConnectionKey("Origin", secureOrigin));
      }

      // sharing pages are always requested in the non-mobile layout
      if (fromSharing && StringUtils2.substringBefore(path, '?').equals("/sharing")) {
         Iterable params = StringUtils2.splitChars(StringUtils2.substringAfter(path, '?', ""), new char[0]);
         ArrayList keptParams = new ArrayList();

         for (Object item : params) {
            String param = (String)item;
            if (param.length() > 0 && !StringUtils2.substringBefore(param, '=').equals("mobile")) {
               keptParams.add(item);
            }
         }

         requestLine = HashUtils.concat("GET /sharing?", CollectionUtils.joinToString(CollectionUtils.plus(keptParams, "mobile=0"), "&", null, null, null, 62), " HTTP/1.1");
      }

      return new HeadFrame(Objects.requireNonNull((requestLine + "\r\n" + CollectionUtils.joinToString(forwardedHeaders, "", null, null, new MultiActionFunction(10), 30) + "\r\n").getBytes(TextCharsets.DEFAULT)), webSocket);
   }

    // Returns the value only when exactly one header has the given name.
    public static final String findHeaderValue(List headers, String name) {
      Iterator iterator = headers.iterator();
      int found = 0;
      Object match = null;

      while(true) {
         if (iterator.hasNext()) {
            Object item = iterator.next();
            if (!StringUtils.equalsIgnoreCase((String)((ConnectionKey)item).name, name)) {
               continue;
            }

            if (found == 0) {
               found = 1;
               match = item;
               continue;
            }
         } else if (found != 0) {
            break;
         }

         match = null;
         break;
      }

      ConnectionKey header = (ConnectionKey)match;
      if (header != null) {
         return (String)header.value;
      }

      return null;
   }

    public static final void clearRange(Object[] array, int from, int to) {
      array.getClass();

      for(; from < to; ++from) {
         array[from] = null;
      }

   }

    public static void setMenuItemDescription(MenuItem menuItem, CharSequence charSequence) {
        if (menuItem instanceof CompatMenuItem) {
            ((CompatMenuItem) menuItem).setContentDescriptionCompat(charSequence);
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                MenuItemApi26.setContentDescription(menuItem, charSequence);
            }
        }
    }

    public static void setImmersiveMode(Window window, boolean fitSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper2.setDecorFitsSystemWindows(window, fitSystemWindows);
        } else {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(fitSystemWindows ? systemUiVisibility & ~(0x00000200 | 0x00000400 | 0x00000100) : systemUiVisibility | (0x00000200 | 0x00000400 | 0x00000100));
        }
    }

    public abstract Object newUnsafeInstance(Class clazz) throws IllegalAccessException, InvocationTargetException;

    public abstract void linkNode(WaiterNode currentNode, WaiterNode nextNode);

    public abstract void unparkWaiter(WaiterNode currentNode, Thread targetThread);
}
