/*
 * Static helpers for stream copying, length-prefixed byte framing, file names, compact counts and
 * window insets. Chiefly, they check a raw HTTP/1.1 request head read from a socket stream and
 * rewrite it before it is forwarded. parseViewerRequest reads and validates the head, looks
 * headers up through findHeaderValue, and returns a HeadFrame holding the rebuilt bytes and
 * whether a WebSocket upgrade was requested. setImmersiveMode uses WindowInsetsHelper2 on API 30
 * and later, and the older system UI visibility bits below that.
 */
package unnamed;
import java.nio.charset.StandardCharsets;
import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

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

    /**
     * Copies until read returns a negative count and returns the number of bytes written. A
     * zero-length read adds nothing and the loop continues, and neither stream is flushed or
     * closed here.
     */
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

    /**
     * Prepends the length as a 4-byte big-endian int. The length must lie between 1 and 2^32 - 1
     * and data must be non-empty, otherwise Logger2.throwIllegalArgument is reached. For example,
     * length 5 with 3 data bytes gives 7 bytes starting 00 00 00 05.
     */
    public static byte[] prefixWithLength(long length, byte[] data) {
      if (1L <= length && length < 4294967296L && data.length != 0) {
         // The int cast keeps the low 32 bits, so a length such as 3000000000 is written as the
         // same four bytes as its unsigned value.
         data = ByteBuffer.allocate(data.length + 4).putInt((int)length).put(data).array();
         data.getClass();
         return data;
      } else {
         Logger2.throwIllegalArgument("Failed requirement.");
         return null;
      }
   }

    /**
     * Replaces each match of the name pattern with an underscore and keeps at most 180 characters.
     * A blank result, or exactly "." or "..", is replaced by a fixed default name.
     */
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

    /**
     * Rounds half away from zero into thousands, millions or billions, then passes that number as
     * the only String.format argument. For example, 1234 gives 1734/1000 = 1, 1500000 gives
     * 2000000/1000000 = 2, -1500 gives -2000/1000 = -2, and 0 gives -500/1000 = 0 because division
     * truncates.
     */
    public static final String formatCompactCount(long value) {
      // Billions are kept for values from 999500000 up, where rounding to millions would already
      // reach 1000.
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

    public static HeadFrame parseViewerRequest(BufferedInputStream input, String viewerOrigin, String sharingOrigin) throws IOException {
      sharingOrigin.getClass();
      ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();

      // reads until the last four bytes are CR LF CR LF
      int read;
      // Shifting each byte into the int keeps only the last four bytes read, so the loop stops
      // right at the terminator and reads nothing past it.
      for(int tail = 0; tail != 218762506; tail = tail << 8 | read) {
         read = input.read();
         // A stream that ends, or a head reaching 32768 bytes before the terminator, is rejected,
         // which bounds memory.
         if (read < 0 || headerBytes.size() >= 32768) {
            Logger2.fail("Incomplete viewer headers");
            return null;
         }

         headerBytes.write(read);
      }

      // ISO-8859-1 maps each byte to one char, so dropping four chars removes exactly the
      // terminator before the head is split into lines.
      String headerText = headerBytes.toString("ISO-8859-1");
      headerText.getClass();
      List lines = StringUtils2.split(StringUtils2.dropLast(4, headerText), new String[]{"\r\n"});
      Object firstLine = CollectionUtils.first(lines);
      Iterable headerLines = CollectionUtils.drop(1, lines);
      ArrayList headers = new ArrayList(CollectionUtils.collectionSizeOrDefault(headerLines));

      // A header needs a colon, a name matching the name pattern, and a trimmed value without
      // control characters other than tab. One bad line rejects the whole request rather than
      // being skipped.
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
                     headers.add(new Pair(name, value));
                     continue headerLoop;
                  }

                  char c = value.charAt(index);
                  // This keeps a lone CR or LF, or DEL, from reaching the rebuilt head.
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
      // There must be exactly three parts: GET, then a path starting with one slash, with no
      // double slash at the start and no backslash, then HTTP/1.1. For example, "/a?b" passes,
      // while "//x" fails.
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

      // A Content-Length or Transfer-Encoding header in any letter case rejects the request, so
      // only bodiless heads are forwarded.
      if (!headers.isEmpty()) {
         for (Pair header : (ArrayList<Pair>) headers) {
            if (StringUtils.equalsIgnoreCase((String)header.getFirst(), "content-length") || StringUtils.equalsIgnoreCase((String)header.getFirst(), "transfer-encoding")) {
               Logger2.fail("Invalid viewer destination");
               return null;
            }
         }
      }

      String referer = findHeaderValue(headers, "referer");
      URI refererUri;
      // A Referer that does not parse as a URI is treated as absent.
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

      // The request is rejected when it matches neither origin, or when only the sharing Referer
      // matched but a WebSocket was requested. It is also rejected when an Origin header is
      // present and differs from viewerOrigin, even if the Referer matched.
      if (!fromViewer && (!fromSharing || webSocket) || origin != null && !origin.equals(viewerOrigin)) {
         Logger2.fail("Invalid viewer origin");
         return null;
      }

      // Incoming Connection and Origin headers are dropped because both are re-added below with
      // values set here.
      ArrayList keptHeaders = new ArrayList();
      Iterator iterator = headers.iterator();
      while(iterator.hasNext()) {
         Object item = iterator.next();
         Pair header = (Pair)item;
         if (!StringUtils.equalsIgnoreCase((String)header.getFirst(), "connection") && !StringUtils.equalsIgnoreCase((String)header.getFirst(), "origin")) {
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

      forwardedHeaders.add(new Pair("Connection", connection));
      if (origin != null) {
         String secureOrigin = StringUtils.replace(viewerOrigin, "http://", "https://");
         forwardedHeaders.add(new Pair("Origin", secureOrigin));
      }

      // sharing pages are always requested in the non-mobile layout
      if (fromSharing && StringUtils2.substringBefore(path, '?').equals("/sharing")) {
         // Empty parameters and every mobile parameter are dropped, and mobile=0 is appended as
         // the only one. For example, a kept "a=1" gives "GET /sharing?a=1&mobile=0 HTTP/1.1".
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

      // The rebuilt head is the request line, each header as "Name: value" followed by CR LF, and
      // a final CR LF, all encoded as UTF-8.
      return new HeadFrame(Objects.requireNonNull((requestLine + "\r\n" + CollectionUtils.joinToString(forwardedHeaders, "", null, null, (Function1) h -> (String) ((Pair) h).getFirst() + ": " + (String) ((Pair) h).getSecond() + "\r\n", 30) + "\r\n").getBytes(StandardCharsets.UTF_8)), webSocket);
   }

    // Returns the value only when exactly one header has the given name.
    public static final String findHeaderValue(List headers, String name) {
      // Names compare ignoring case. match ends up null both when nothing matches and when a
      // second match appears, so a repeated header counts as absent.
      Iterator iterator = headers.iterator();
      int found = 0;
      Object match = null;

      while(true) {
         if (iterator.hasNext()) {
            Object item = iterator.next();
            if (!StringUtils.equalsIgnoreCase((String)((Pair)item).getFirst(), name)) {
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

      Pair header = (Pair)match;
      if (header != null) {
         return (String)header.getSecond();
      }

      return null;
   }

    /**
     * Below API 30, a true flag clears the three layout bits from the decor view's visibility and
     * a false flag sets them. Other bits are kept.
     */
    public static void setImmersiveMode(Window window, boolean fitSystemWindows) {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsHelper2.setDecorFitsSystemWindows(window, fitSystemWindows);
        } else {
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(fitSystemWindows ? systemUiVisibility & ~(0x00000200 | 0x00000400 | 0x00000100) : systemUiVisibility | (0x00000200 | 0x00000400 | 0x00000100));
        }
    }

}
